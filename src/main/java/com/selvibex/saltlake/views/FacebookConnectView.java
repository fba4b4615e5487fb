/*
 * Shows a non-cancelable dialog for logging in to Facebook, then sends the Facebook user id and
 * access token to the app's server. onCreate loads the layout, initViews builds the dialog,
 * restores the saved session and registers CustomAuthListener with SessionEvents, and onDestroy
 * removes that listener again. When auth succeeds, the listener shows the progress dialog and
 * requests "/me". It stores the name and passes the uid and token to
 * authenticateUsingFacebookData, which updates an existing account or logs in fresh, depending on
 * whether credentials are stored. Cancelling sets result code 1 and finishes, and the
 * authenticationWasCanceled flag makes late server replies do nothing.
 */
package com.selvibex.saltlake.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.selvibex.core.AppManager;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ContextHandler;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.facebook.AsyncRequestListener;
import com.selvibex.facebook.FacebookUtils;
import com.selvibex.facebook.LoginButton;
import com.selvibex.facebook.SessionEvents;
import com.selvibex.facebook.SessionStore;
import com.selvibex.saltlake.R;

import org.json.JSONObject;

public class FacebookConnectView extends Activity {

    /**
     * Permission names handed to LoginButton.init together with the Facebook instance.
     */
    private static final String[] PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access"};

    private ProgressDialog progress;
    private Button cancelButton;
    private LoginButton mLoginButton;
    private Facebook mFacebook;
    private Dialog dialog;
    private View root;
    private CustomAuthListener authListener;
    /**
     * Set only by the progress dialog's cancel listener; both server callbacks check it, so a
     * reply that arrives after the user backed out shows no toast and closes nothing.
     */
    private boolean authenticationWasCanceled = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must exist before initViews wraps it in the dialog and looks up the buttons
        // inside it, and initListeners needs those buttons, so these calls must stay in this
        // order.
        root = ViewUtils.loadLayout(this, R.layout.connect_facebook_dialog);
        initViews();
        initListeners();
        dialog.show();
    }

    private void initViews() {
        dialog = new Dialog(this, R.style.Theme_CustomTheme);
        dialog.setContentView(root);
        // The back key will not close the dialog; it goes away through the cancel button, a
        // progress cancel, or an auth outcome calling closeAllViews.
        dialog.setCancelable(false);

        progress = ViewUtils.getProgressDialog(this, R.string.authentication, true);

        cancelButton = (Button) root.findViewById(R.id.cancel_button);
        mLoginButton = (LoginButton) root.findViewById(R.id.facebook_authenticate_button);
        mFacebook = new Facebook();
        // Any saved session is loaded into the new Facebook instance before the login button is
        // initialized with it.
        SessionStore.restore(mFacebook, this);
        authListener = new CustomAuthListener();
        // The listener is registered globally; onDestroy removes this same instance so a finished
        // activity stops receiving auth events.
        SessionEvents.addAuthListener(authListener);
        mLoginButton.init(mFacebook, PERMISSIONS);
    }

    @Override protected void onDestroy() {
        SessionEvents.removeAuthListener(authListener);
        super.onDestroy();
    }

    private void initListeners() {
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                authenticationWasCanceled = true;
                // Clicks the log-in/out button that FacebookUtils returns for this activity, then
                // closes the same way the cancel button does.
                FacebookUtils.getLogInOutButton(FacebookConnectView.this).performClick();
                cancelFacebookConnect();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                cancelFacebookConnect();
            }
        });
    }

    private void cancelFacebookConnect() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Result code 1 is the value FacebookFriendsView.onActivityResult treats as cancelled, and
        // it finishes when it sees it.
        setResult(1);
        finish();
    }

    private class CustomAuthListener implements SessionEvents.AuthListener {

        /**
         * Called through SessionEvents; showing the progress dialog goes through runOnUiThread so
         * it works whatever thread fires the event.
         */
        public void onAuthSucceed() {

            // show progress dialog
            runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        if (progress != null) {
                            // Any failure while showing, for example when the window is already
                            // gone, is swallowed so the "/me" request still starts.
                            progress.show();
                        }
                    } catch (Throwable e) {

                    }
                }
            });

            // here we get data from Facebook (uid, access_token)
            new AsyncFacebookRunner(mFacebook).request("/me", new AsyncRequestListener() {

                public void onComplete(JSONObject obj) {
                    // optString returns an empty string for a missing key, so a reply without "id"
                    // reaches the emptiness check instead of throwing.
                    String uid = obj.optString("id");
                    String name = obj.optString("name");
                    AppManager.instance().user().setFacebookName(name);

                    String access_token = mFacebook.getAccessToken();

                    // check for empty "uid" and "access_token" fields
                    if (ValidUtils.checkTextFieldsOnEmpty(uid, access_token)) {
                        // If either the uid or the token is empty, no server call is made.
                        return;
                    }

                    // do authenticate
                    authenticateUsingFacebookData(uid, access_token);
                }
            });
        }

        /**
         * The dialog and activity close without a result code, unlike cancelFacebookConnect, so
         * the caller does not treat this as a cancel.
         */
        public void onAuthFail(String error) {
            ViewUtils.showShortToast(FacebookConnectView.this, R.string.authentication_error);
            closeAllViews();
        }

    }

    /**
     * Authenticate at server side using obtained from Facebook user data
     * 
     * @param uid
     *            user id
     * @param access_token
     *            user access token
     */
    private void authenticateUsingFacebookData(String uid, String access_token) {
        // onResult dismisses progress, then parses a non-blank reply into a UserItem; a blank
        // reply or one that parses to null gives the error toast.
        AsyncCallback<String> callback = new AsyncCallback<String>() {

            public void onResult(String result) {
                if (!FacebookConnectView.this.authenticationWasCanceled) {
                    // authentication request was successful
                    if (progress != null) {
                        progress.dismiss();
                    }

                    // For example, a reply of "  " trims to length 0 and takes the error branch
                    // below.
                    if (result != null && result.trim().length() != 0) {
                        UserItem user = JSONParserUtils.instance().getUserData(result);
                        if (user == null) {
                            closeAllViews();
                            ViewUtils.showShortToast(FacebookConnectView.this,
                                    R.string.authentication_error);
                        } else {
                            AppManager.instance().user().storeUserData(user);
                            // This flag is what FacebookFriendsView checks before loading friends.
                            AppManager.instance().user().setLoggedInFacebook(true);
                            closeAllViews();
                            ViewUtils.showShortToast(FacebookConnectView.this,
                                    R.string.successful_authentication);
                        }
                    } else {
                        closeAllViews();
                        ViewUtils.showShortToast(FacebookConnectView.this,
                                R.string.authentication_error);
                    }
                }
            }

            public void onError(String message, Throwable th) {
                // some troubles
                ContextHandler.instance().get().post(new Runnable() {

                    public void run() {
                        if (!FacebookConnectView.this.authenticationWasCanceled) {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            ViewUtils.showShortToast(FacebookConnectView.this,
                                    R.string.authentication_error);
                            closeAllViews();
                        }
                    }
                });
            }

        };

        UserDataManager manager = AppManager.instance().user();
        // if user data is set
        if (manager.getUserCredentials() != null) {
            // When credentials are stored, the existing account is updated with the Facebook uid
            // and token, resending the stored email, password and name. Otherwise a login is made
            // with only the Facebook data.
            AppHttpUtils.updateUserInfo(callback, manager.getUserCredentials(), manager.getEmail(),
                    manager.getPassword(), manager.getName(), uid, access_token, null, null, null);
        } else {
            AppHttpUtils.authenticateUsingFacebookData(callback, uid, access_token);
        }
    }

    /**
     * Closes the dialog and activity without setting a result code.
     */
    private void closeAllViews() {
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }

}
