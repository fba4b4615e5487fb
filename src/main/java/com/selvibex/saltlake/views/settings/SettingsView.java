package com.selvibex.saltlake.views.settings;

import com.selvibex.core.views.CommonView;

/**
 * The account's settings.
 */
public class SettingsView extends CommonView {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected String getActivityName() {
        return "Settings";
    }
}
