/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner, written for this project; it is not
 * Facebook's code. request GETs https://graph.facebook.com<path>?access_token=<token> on a new
 * thread (the hosts file of the run points that name at the stand-in server) and hands the body
 * to the listener on that thread.
 */
package com.facebook.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class AsyncFacebookRunner {

    private static final String GRAPH_URL = "https://graph.facebook.com";

    private final Facebook facebook;

    /**
     * Told of a Graph request's reply, or of its failure (an I/O error or a status that is not
     * 2xx).
     */
    public interface RequestListener {

        void onComplete(String response);

        void onError(Exception error);
    }

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void request(final String graphPath, final RequestListener listener) {
        new Thread() {

            @Override
            public void run() {
                String response;
                try {
                    String token = facebook.getAccessToken() == null ? "" : facebook.getAccessToken();
                    URL url = new URL(GRAPH_URL + graphPath + "?access_token=" + URLEncoder.encode(token, "UTF-8"));
                    InputStream in = url.openStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0;) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    response = body.toString("UTF-8");
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
                listener.onComplete(response);
            }
        }.start();
    }
}
