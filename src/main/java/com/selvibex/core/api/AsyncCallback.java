package com.selvibex.core.api;

/**
 * Receives the outcome of an asynchronous request on the main thread. Every method does nothing
 * by default, so callers override only what they need.
 */
public abstract class AsyncCallback<T>
{
    public void onResult(T result)
    {
    }

    /**
     * Called when the work is done but has no value to hand on.
     */
    public void onResult()
    {
    }

    public void onError(String message, Throwable th)
    {
    }
}
