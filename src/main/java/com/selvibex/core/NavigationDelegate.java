package com.selvibex.core;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Handles a screen's options menu. Each screen creates its own delegate and sets itself as the
 * context; a brand subclass adds its items and routes the selections.
 */
public class NavigationDelegate {

    protected Activity context;

    public void setContext(Activity context) {
        this.context = context;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Returns true when the selection was handled.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    public void goToView(Class<?> view) {
        context.startActivity(new Intent(context, view));
    }
}
