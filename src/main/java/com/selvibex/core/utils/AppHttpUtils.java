package com.selvibex.core.utils;

import android.util.Log;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP requests to the brand server and the other services. The wrapped requests run off the main
 * thread and hand the body, or the failure, to their callback on the main thread.
 */
public class AppHttpUtils {

    private static final String TAG = "AppHttpUtils";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Map<String, String> getEmptyParams() {
        return new LinkedHashMap<String, String>();
    }

    /**
     * True when every value holds more than white space.
     */
    public static boolean isNotEmpty(String... values) {
        for (String value : values) {
            if (!ValidUtils.isNotEmptyString(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * URL-encodes the value as UTF-8; null stays null.
     */
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Signs in at the brand server with the Facebook id and token; the reply describes the user.
     */
    public static void authenticateUsingFacebookData(AsyncCallback<?> callback, String facebookUid,
            String accessToken) {
        Map<String, String> params = getEmptyParams();
        params.put("facebook_uid", facebookUid);
        params.put("facebook_access_token", accessToken);
        executeWrappedPostRequest(getBrandUrl("/users/facebook_sign_in.json"), params, callback);
    }

    /**
     * Updates the user that the credentials name. Empty values are left out.
     */
    public static void updateUserInfo(AsyncCallback<?> callback, String credentials, String email,
            String password, String name, String facebookUid, String accessToken, String oauthToken,
            String oauthSecret, String twitterUserName) {
        Map<String, String> params = getEmptyParams();
        params.put("single_access_token", credentials);
        putIfNotEmpty(params, "email", email);
        putIfNotEmpty(params, "password", password);
        putIfNotEmpty(params, "name", name);
        putIfNotEmpty(params, "facebook_uid", facebookUid);
        putIfNotEmpty(params, "facebook_access_token", accessToken);
        putIfNotEmpty(params, "oauth_token", oauthToken);
        putIfNotEmpty(params, "oauth_secret", oauthSecret);
        putIfNotEmpty(params, "twitter_username", twitterUserName);
        executeWrappedPostRequest(getBrandUrl("/users/update.json"), params, callback);
    }

    /**
     * Sends the user's Facebook friends, a JSON array of {"uid", "name"}; the reply holds those of
     * them that use the app.
     */
    public static void getFriendsAssociate(AsyncCallback<?> callback, String credentials,
            String facebookUid, String name, String friendsJson) {
        Map<String, String> params = getEmptyParams();
        params.put("single_access_token", credentials);
        params.put("facebook_uid", facebookUid);
        params.put("name", name);
        params.put("friends", friendsJson);
        executeWrappedPostRequest(getBrandUrl("/users/friends.json"), params, callback);
    }

    /**
     * Sends a mail through the brand server and waits for the reply, so it must be called off the
     * main thread. The image is attached only when there are bytes. Returns the reply's body, or
     * null when the request fails.
     */
    public static String sendEmail(String credentials, String to, String from, String subject,
            String body, String imageName, String mimeType, byte[] image) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            String[][] fields = { { "single_access_token", credentials }, { "to", to },
                    { "from", from }, { "subject", subject }, { "body", body } };
            for (String[] field : fields) {
                if (field[1] != null) {
                    entity.addPart(field[0], new StringBody(field[1], utf8));
                }
            }
            if (image != null) {
                entity.addPart("attachment", new ByteArrayBody(image, mimeType, imageName));
            }
            HttpPost post = new HttpPost(getBrandUrl("/emails.json"));
            post.setEntity(entity);
            return execute(post);
        } catch (Exception e) {
            Log.e(TAG, "sending email: " + e);
            return null;
        }
    }

    public static void executeWrappedGetRequest(String url, Map<String, String> params,
            AsyncCallback<?> callback) {
        if (params != null && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(toPairs(params), "UTF-8");
        }
        executeWrapped(new HttpGet(url), callback);
    }

    public static void executeWrappedPostRequest(String url, Map<String, String> params,
            AsyncCallback<?> callback) {
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(toPairs(params), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there.
        }
        executeWrapped(post, callback);
    }

    /**
     * Runs the request on a worker thread. A body with a 2xx status goes to onResult(String); an
     * I/O error or any other status goes to onError, both on the main thread.
     */
    @SuppressWarnings("unchecked")
    private static void executeWrapped(final HttpUriRequest request, AsyncCallback<?> callback) {
        final AsyncCallback<String> stringCallback = (AsyncCallback<String>) callback;
        EXECUTOR.execute(new Runnable() {

            public void run() {
                Runnable outcome;
                try {
                    final String body = execute(request);
                    outcome = new Runnable() {

                        public void run() {
                            stringCallback.onResult(body);
                        }
                    };
                } catch (final Exception e) {
                    Log.e(TAG, request.getURI() + ": " + e);
                    outcome = new Runnable() {

                        public void run() {
                            stringCallback.onError(e.getMessage(), e);
                        }
                    };
                }
                ContextHandler.instance().get().post(outcome);
            }
        });
    }

    private static String execute(HttpUriRequest request) throws IOException {
        HttpResponse response = new DefaultHttpClient().execute(request);
        String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        int status = response.getStatusLine().getStatusCode();
        if (status < 200 || status > 299) {
            throw new IOException("The server answered " + status + " for " + request.getURI());
        }
        return body;
    }

    private static List<NameValuePair> toPairs(Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
        }
        return pairs;
    }

    private static void putIfNotEmpty(Map<String, String> params, String key, String value) {
        if (isNotEmpty(value)) {
            params.put(key, value);
        }
    }

    private static String getBrandUrl(String path) {
        return AppConfig.instance().getBrandHostUrl() + path;
    }
}
