package com.selvibex.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session's access token and expiry in SharedPreferences.
 */
public class SessionStore {

    private static final String KEY = "facebook-session";

    private static final String TOKEN = "access_token";

    private static final String EXPIRES = "expires_in";

    public static boolean save(Facebook session, Context context) {
        return preferences(context).edit().putString(TOKEN, session.getAccessToken())
                .putLong(EXPIRES, session.getAccessExpires()).commit();
    }

    /**
     * Sets the saved token and expiry on the session; true when that makes a valid session.
     */
    public static boolean restore(Facebook session, Context context) {
        SharedPreferences preferences = preferences(context);
        session.setAccessToken(preferences.getString(TOKEN, null));
        session.setAccessExpires(preferences.getLong(EXPIRES, 0));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }
}
