package com.selvibex.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work to the main thread.
 */
public class ContextHandler {

    private static ContextHandler instance;

    public static ContextHandler instance() {
        if (instance == null) {
            instance = new ContextHandler();
        }
        return instance;
    }

    private ContextHandler() {
    }

    /**
     * A Handler on the main looper.
     */
    public Handler get() {
        return new Handler(Looper.getMainLooper());
    }
}
