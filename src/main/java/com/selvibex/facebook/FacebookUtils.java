package com.selvibex.facebook;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.facebook.android.Facebook;

/**
 * Facebook helpers for the screens.
 */
public class FacebookUtils {

    /**
     * A button whose click logs the saved session out and forgets it.
     */
    public static Button getLogInOutButton(final Activity activity) {
        Button button = new Button(activity);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Facebook facebook = new Facebook();
                SessionStore.restore(facebook, activity);
                facebook.logout(activity);
                SessionStore.clear(activity);
            }
        });
        return button;
    }
}
