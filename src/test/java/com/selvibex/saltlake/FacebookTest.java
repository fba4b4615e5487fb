/*
 * Exercises Facebook sign-in, the friends list and the Settings connect button from the app's
 * start. The friends and settings screens are built as ActivityControllers, so the tests can
 * replay by hand the pause, result and resume that follow the connect screen. login() hands the
 * dialog its token through the Facebook.TOKEN_PROPERTY system property, setting or clearing it.
 * Each login with a token records its button in loggedIn, and the @After method clicks those
 * buttons again. User data is seeded and read through AppManager's UserDataManager, whose values
 * carry from one call to the next within a test.
 */
package com.selvibex.saltlake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.selvibex.core.AppManager;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.entities.UserItem;
import com.selvibex.facebook.SessionStore;
import com.selvibex.saltlake.views.FacebookConnectView;
import com.selvibex.saltlake.views.FacebookFriendsView;
import com.selvibex.saltlake.views.settings.SettingsView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook connect, friends and Settings, from the app's start against the stand-ins. Ann Parker
 * (stubs/data) has the token ann-token and the brand credentials ann-key.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Token for a sign-in that succeeds; one test also saves it straight into a session, skipping
     * the dialog.
     */
    private static final String ANN = "ann-token";

    /**
     * The friend rows as rows() renders them, a name, a space, then the online-time text, joined
     * by List.toString: newest time first, and a friend with no known time last.
     */
    private static final String ANN_FRIENDS = "[Cara Lund Mar 5 02:07 PM, Ben Ortiz Mar 1 09:15 AM, "
            + "Eve Hale Feb 20 08:30 PM, Dan Moss Unknown date]";

    /**
     * JUnit makes a new instance for each test, so this list holds only the buttons clicked with a
     * token in the current test.
     */
    private final List<View> loggedIn = new ArrayList<>();

    // SessionEvents keeps the listener of each connect screen until it is destroyed, which the others here
    // are not. Logged out here, their Facebook sessions have no token, so a later test's login makes their
    // Graph requests fail.
    @After
    public void logOut() {
        // Clicked in login order; logins made without a token were never added, so nothing is
        // clicked for them.
        for (View button : loggedIn) {
            button.performClick();
        }
    }

    @Test
    public void connectSignsInAndListsFriendsNewestOnlineFirst() throws Exception {
        // openFacebook returns the friends controller; the connect screen that the friends screen
        // starts is then picked up with AppStart.follow.
        ActivityController<FacebookFriendsView> friends = openFacebook(start());
        Activity connect = AppStart.follow();
        login(connect, ANN);
        assertEquals("Signed in with Facebook", ShadowToast.getTextOfLatestToast());
        // The server answers this token with the credentials ann-key, which end up on the stored
        // user.
        assertEquals("ann-key", user().getUserCredentials());
        assertTrue(user().isLoggedInFacebook());
        // The friends rows are read only after back() has passed on the connect result and resumed
        // the screen.
        back(friends, connect);
        assertEquals(ANN_FRIENDS, rows(friends.get()));
    }

    @Test
    public void cancelClosesTheFriendsScreen() throws Exception {
        ActivityController<FacebookFriendsView> friends = openFacebook(start());
        Activity connect = AppStart.follow();
        // Cancel ends the connect screen with result code 1, which back() then hands to the
        // friends screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals(1, shadowOf(connect).getResultCode());
        back(friends, connect);
        assertTrue(friends.get().isFinishing());
    }

    @Test
    public void loginWithoutTokenOrRefusedShowsAuthenticationError() throws Exception {
        Activity list = start();
        openFacebook(list);
        // The first login clears the token property, so the dialog gets no token at all.
        login(AppStart.follow(), null);
        assertEquals("Signing in with Facebook failed", ShadowToast.getTextOfLatestToast());
        // Credentials the brand server does not know: it refuses them.
        storeUser("gone-key", null, null);
        // Cleared so the second assertion cannot pass on the first toast, which has the same text.
        ShadowToast.reset();
        // A second connect screen from the same list, now given a token but with stored
        // credentials the server refuses.
        openFacebook(list);
        login(AppStart.follow(), ANN);
        assertEquals("Signing in with Facebook failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDestroyedConnectScreenNoLongerHearsLogins() throws Exception {
        Activity list = start();
        openFacebook(list);
        // Destroyed without finishing, as a rotation does.
        Activity old = Robolectric.buildActivity(FacebookConnectView.class, nextIntent()).setup().destroy().get();
        openFacebook(list);
        // A null token is enough to fire a login here and keeps this login out of loggedIn.
        login(AppStart.follow(), null);
        assertFalse(old.isFinishing());
    }

    @Test
    public void refusedFriendsRequestShowsError() throws Exception {
        Activity list = start();
        // A session with the token is saved and the user marked as logged in, so the friends
        // screen loads at once without the connect dialog.
        Facebook session = new Facebook();
        session.setAccessToken(ANN);
        SessionStore.save(session, list);
        storeUser("gone-key", null, null);
        user().setLoggedInFacebook(true);
        openFacebook(list);
        // Waits for exactly this text, so a toast with any other text does not end the wait.
        AppStart.idleUntil(() -> "Your friends could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsConnectsShowsAndDisconnects() throws Exception {
        select(start(), R.id.menu_item_settings);
        // The settings intent queued by the menu is built into a controller, so pause and resume
        // can be driven later.
        ActivityController<SettingsView> settings = Robolectric.buildActivity(SettingsView.class, nextIntent()).setup();
        assertEquals("Not connected to Facebook / Connect with Facebook", state(settings.get()));
        settings.get().findViewById(R.id.settings_facebook_button).performClick();
        login(AppStart.follow(), ANN);
        // Pause then resume replays the return from the connect screen, after which the state and
        // button texts are expected to show the connection.
        settings.pause().resume();
        assertEquals("Connected to Facebook as Ann Parker / Disconnect from Facebook", state(settings.get()));
        // Connected, Facebook lists the friends at once.
        select(settings.get(), R.id.menu_item_facebook);
        assertEquals(ANN_FRIENDS, rows(AppStart.follow()));
        // Clicking the same button again disconnects, and the texts change at once with no resume.
        settings.get().findViewById(R.id.settings_facebook_button).performClick();
        assertEquals("Not connected to Facebook / Connect with Facebook", state(settings.get()));
        select(settings.get(), R.id.menu_item_facebook);
        // Once disconnected, the Facebook menu item leads to the connect screen instead of the
        // friends list.
        assertTrue(AppStart.follow() instanceof FacebookConnectView);
    }

    @Test
    public void storedCredentialsUpdateTheUserInsteadOfSigningIn() throws Exception {
        Activity list = start();
        // With these credentials already stored, the login keeps this name and email, as the
        // assertions below check.
        storeUser("ann-key", "Ann P.", "ann.p@example.com");
        openFacebook(list);
        login(AppStart.follow(), ANN);
        // A sign-in would have answered the server's name and email.
        assertEquals("Ann P.", user().getName());
        assertEquals("ann.p@example.com", user().getEmail());
    }

    private static Activity start() throws Exception {
        AppStart.launch();
        return AppStart.follow();
    }

    private static UserDataManager user() {
        return AppManager.instance().user();
    }

    /**
     * Only the credentials vary in meaning between calls; name and email may be null, and the
     * Facebook id is always 1001.
     */
    private static void storeUser(String credentials, String name, String email) {
        UserItem user = new UserItem();
        user.setUserCredentials(credentials);
        user.setName(name);
        user.setEmail(email);
        user.setFacebookUId("1001");
        user().storeUserData(user);
    }

    /**
     * Leaves the started intent queued, to be taken by nextIntent() or AppStart.follow.
     */
    private static void select(Activity screen, int item) {
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        screen.onMenuItemSelected(0, menu.findItem(item));
    }

    private static Intent nextIntent() {
        // Takes the next queued start from the application's shadow, so each call uses up one
        // intent; with none queued it returns null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // The friends screen is driven here, so it can be paused and resumed around the connect screen.
    private static ActivityController<FacebookFriendsView> openFacebook(Activity screen) {
        select(screen, R.id.menu_item_facebook);
        return Robolectric.buildActivity(FacebookFriendsView.class, nextIntent()).setup();
    }

    // Clicks the connect dialog's login button with the run's token (null: none) and waits until
    // the connect screen finishes.
    private void login(Activity connect, String token) throws InterruptedException {
        // Clearing the property rather than leaving it keeps a token from an earlier test out of
        // this login.
        if (token == null) {
            System.clearProperty(Facebook.TOKEN_PROPERTY);
        } else {
            System.setProperty(Facebook.TOKEN_PROPERTY, token);
        }
        View button = ShadowDialog.getLatestDialog().findViewById(R.id.facebook_authenticate_button);
        button.performClick();
        if (token != null) {
            // Only logins with a token are recorded, since only they leave a session for the
            // @After method to log out.
            loggedIn.add(button);
        }
        AppStart.idleUntil(connect::isFinishing);
    }

    // As Android does when the connect screen has finished: its result, then the friends screen resumes.
    private static void back(ActivityController<FacebookFriendsView> friends, Activity connect) {
        friends.pause();
        // Request code 1 is passed on with the connect screen's own result code and no data
        // Intent.
        shadowOf(friends.get()).callOnActivityResult(1, shadowOf(connect).getResultCode(), null);
        friends.resume();
    }

    private static String rows(Activity friends) throws InterruptedException {
        // Each row gives its name and online-time text joined by a space; the list is returned
        // through toString so it compares with ANN_FRIENDS.
        ListView list = friends.findViewById(R.id.friends_list_view);
        AppStart.idleUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.friend_item_name) + " " + text(row, R.id.friend_item_online_time));
        }
        return rows.toString();
    }

    private static String state(Activity settings) {
        // Texts are looked up from the decor view, so they are found wherever they sit in the
        // window.
        View root = settings.getWindow().getDecorView();
        return text(root, R.id.settings_facebook_state) + " / " + text(root, R.id.settings_facebook_button);
    }

    private static CharSequence text(View parent, int id) {
        // Throws if the id is missing from the parent or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText();
    }
}
