/*
 * Stand-in for the Facebook Android SDK's Facebook class, written for this project; it is not
 * Facebook's code. There is no Facebook app or login dialog here: authorize takes the account's
 * access token from the system property facebook.access_token of the run and fails without one.
 * Graph requests go through AsyncFacebookRunner to the stand-in server (stubs/server).
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {

    public static final String TOKEN_PROPERTY = "facebook.access_token";

    private String accessToken;

    private long accessExpires;

    /**
     * Told of the outcome of authorize.
     */
    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(Exception error);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Milliseconds since the epoch; 0 means the token does not expire.
     */
    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long accessExpires) {
        this.accessExpires = accessExpires;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /**
     * Logs in with the run's access token, which does not expire, and hands it on in the values
     * as "access_token".
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        String token = System.getProperty(TOKEN_PROPERTY);
        if (token == null || token.length() == 0) {
            listener.onFacebookError(new Exception("No Facebook account is signed in on this device"));
            return;
        }
        setAccessToken(token);
        setAccessExpires(0);
        Bundle values = new Bundle();
        values.putString("access_token", token);
        listener.onComplete(values);
    }

    public void logout(Context context) {
        accessToken = null;
        accessExpires = 0;
    }
}
