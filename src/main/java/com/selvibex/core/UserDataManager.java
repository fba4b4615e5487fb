/*
 * Saves and reads the user's profile, credentials and Facebook state as entries of one private
 * preferences file. No value is held in the object: each accessor opens the file again through
 * preferences(), so any instance sees what another has written. Each write commits before
 * returning, so a read right after it sees the new value.
 */
package com.selvibex.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.entities.UserItem;

/**
 * The signed-in user's data, kept in SharedPreferences through the AppConfig context. Values never
 * stored read as null.
 */
public class UserDataManager {

    /**
     * Every key below lives in this one file, so renaming it leaves values stored earlier out of
     * reach.
     */
    private static final String PREFERENCES = "user_data";

    private static final String NAME = "name";

    private static final String EMAIL = "email";

    private static final String PASSWORD = "password";

    /**
     * Credentials are read and written under this key string; changing it makes credentials saved
     * earlier unreadable.
     */
    private static final String CREDENTIALS = "single_access_token";

    private static final String FACEBOOK_UID = "facebook_uid";

    private static final String FACEBOOK_NAME = "facebook_name";

    private static final String FACEBOOK_FRIENDS = "facebook_friends";

    private static final String LOGGED_IN_FACEBOOK = "logged_in_facebook";

    /**
     * The file is looked up on each call and not cached, so AppConfig must have a context whenever
     * any accessor runs.
     */
    private SharedPreferences preferences() {
        return AppConfig.instance().getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        preferences().edit().putString(key, value).commit();
    }

    /**
     * Keeps what the brand server said of the user: name, email, credentials and Facebook id.
     */
    public void storeUserData(UserItem user) {
        // One editor carries all four values, so they are committed together. A null field from
        // the user clears its key, which then reads back as null.
        preferences().edit().putString(NAME, user.getName()).putString(EMAIL, user.getEmail())
                .putString(CREDENTIALS, user.getUserCredentials())
                .putString(FACEBOOK_UID, user.getFacebookUId()).commit();
    }

    public boolean isLoggedInFacebook() {
        // Reads false until setLoggedInFacebook(true) has been committed.
        return preferences().getBoolean(LOGGED_IN_FACEBOOK, false);
    }

    public void setLoggedInFacebook(boolean loggedIn) {
        preferences().edit().putBoolean(LOGGED_IN_FACEBOOK, loggedIn).commit();
    }

    public String getFacebookName() {
        return preferences().getString(FACEBOOK_NAME, null);
    }

    public void setFacebookName(String name) {
        put(FACEBOOK_NAME, name);
    }

    /**
     * The friends stay the raw JSON string they were given as; nothing here parses them.
     */
    public void setFacebookFriends(String friendsJson) {
        put(FACEBOOK_FRIENDS, friendsJson);
    }

    public String getUserCredentials() {
        return preferences().getString(CREDENTIALS, null);
    }

    public String getFacebookUID() {
        return preferences().getString(FACEBOOK_UID, null);
    }

    public String getName() {
        return preferences().getString(NAME, null);
    }

    public String getEmail() {
        return preferences().getString(EMAIL, null);
    }

    public String getPassword() {
        return preferences().getString(PASSWORD, null);
    }
}
