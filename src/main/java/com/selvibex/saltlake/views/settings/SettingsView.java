package com.selvibex.saltlake.views.settings;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.views.CommonView;
import com.selvibex.facebook.SessionStore;
import com.selvibex.saltlake.R;
import com.selvibex.saltlake.views.FacebookConnectView;

/**
 * The account's settings: its Facebook connection. Connected, it shows the Facebook name and a
 * button that disconnects; not connected, a button that opens FacebookConnectView.
 */
public class SettingsView extends CommonView {

    private TextView facebookState;
    private Button facebookButton;

    @Override
    protected int getLayoutId() {
        return R.layout.settings;
    }

    @Override
    protected void init() {
        super.init();
        facebookState = (TextView) findViewById(R.id.settings_facebook_state);
        facebookButton = (Button) findViewById(R.id.settings_facebook_button);
        facebookButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                UserDataManager user = AppManager.instance().user();
                if (user.isLoggedInFacebook()) {
                    // Disconnecting forgets the saved session and the connected flag.
                    SessionStore.clear(SettingsView.this);
                    user.setLoggedInFacebook(false);
                    showFacebookState();
                } else {
                    startActivity(new Intent(SettingsView.this, FacebookConnectView.class));
                }
            }
        });
    }

    // Also run when the connect screen closes, so a new connection shows.
    @Override
    protected void onResume() {
        super.onResume();
        showFacebookState();
    }

    private void showFacebookState() {
        UserDataManager user = AppManager.instance().user();
        if (user.isLoggedInFacebook()) {
            facebookState.setText(getString(R.string.settings_facebook_connected, user.getFacebookName()));
            facebookButton.setText(R.string.settings_facebook_disconnect);
        } else {
            facebookState.setText(R.string.settings_facebook_not_connected);
            facebookButton.setText(R.string.facebook_connect);
        }
    }

    @Override
    protected String getActivityName() {
        return "Settings";
    }
}
