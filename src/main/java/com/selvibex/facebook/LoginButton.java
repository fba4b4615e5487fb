package com.selvibex.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.Facebook;

/**
 * A button that logs in to Facebook when there is no valid session, and logs out otherwise. A
 * login saves the session and tells SessionEvents; so does a failed one.
 */
public class LoginButton extends Button {

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final Facebook facebook, final String[] permissions) {
        setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (facebook.isSessionValid()) {
                    facebook.logout(getContext());
                    SessionStore.clear(getContext());
                } else {
                    facebook.authorize((Activity) getContext(), permissions, new Facebook.DialogListener() {

                        public void onComplete(Bundle values) {
                            SessionStore.save(facebook, getContext());
                            SessionEvents.onLoginSuccess();
                        }

                        public void onFacebookError(Exception error) {
                            SessionEvents.onLoginError(error.getMessage());
                        }
                    });
                }
            }
        });
    }
}
