package com.selvibex.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph request listener that hands the reply on parsed. A failed request or a reply that is
 * not a JSON object is only logged.
 */
public abstract class AsyncRequestListener implements AsyncFacebookRunner.RequestListener {

    private static final String TAG = "AsyncRequestListener";

    public abstract void onComplete(JSONObject obj);

    public void onComplete(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, "reading Graph reply: " + e);
            return;
        }
        onComplete(obj);
    }

    public void onError(Exception error) {
        Log.e(TAG, "Graph request failed: " + error);
    }
}
