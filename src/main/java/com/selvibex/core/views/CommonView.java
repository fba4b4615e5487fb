package com.selvibex.core.views;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.selvibex.core.AppManager;
import com.selvibex.core.NavigationDelegate;
import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.utils.ViewUtils;

/**
 * Base of the app's screens: sets the config's context, creates the navigation delegate that
 * AppManager names, shows the layout of getLayoutId and hands the options menu to the delegate.
 */
public abstract class CommonView extends Activity {

    private static final String TAG = "Analytics";

    private NavigationDelegate navigationDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.instance().setContext(getApplicationContext());
        initNavigationDelegate();
        init();
    }

    /**
     * Creates the delegate named by AppManager with this screen as its context. Without a name the
     * screen has only the menu resource's items.
     */
    protected void initNavigationDelegate() {
        String className = AppManager.instance().getNavigationDelegate();
        if (className != null) {
            try {
                navigationDelegate = (NavigationDelegate) Class.forName(className).newInstance();
                navigationDelegate.setContext(this);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "creating navigation delegate: " + e);
            }
        }
    }

    /**
     * Shows the layout; a screen without one (id 0) shows nothing.
     */
    protected void init() {
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
    }

    protected abstract int getLayoutId();

    protected abstract String getActivityName();

    protected boolean shouldHaveAds() {
        return false;
    }

    protected boolean shouldUseRadio() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (navigationDelegate != null) {
            return navigationDelegate.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (navigationDelegate != null && navigationDelegate.onMenuItemSelected(featureId, item)) {
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    // Analytics is not part of this build: events go to the log.
    protected void registerCustomGroupEvent(String group, String param, String value) {
        Log.i(TAG, group + ": " + param + " = " + value);
    }

    protected void registerCustomEvent(String event) {
        Log.i(TAG, event);
    }

    protected void registerErrorEvent(String error) {
        Log.e(TAG, error);
    }

    protected void showLoadErrorMessage() {
        ViewUtils.showShortToast(this, R.string.load_error);
    }
}
