package com.selvibex.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners of Facebook logins that succeeded or failed.
 */
public class SessionEvents {

    private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();

    public interface AuthListener {

        void onAuthSucceed();

        void onAuthFail(String error);
    }

    public static synchronized void addAuthListener(AuthListener listener) {
        authListeners.add(listener);
    }

    public static synchronized void removeAuthListener(AuthListener listener) {
        authListeners.remove(listener);
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : listeners()) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : listeners()) {
            listener.onAuthFail(error);
        }
    }

    // A copy, so a listener may register another while being told.
    private static synchronized List<AuthListener> listeners() {
        return new ArrayList<AuthListener>(authListeners);
    }
}
