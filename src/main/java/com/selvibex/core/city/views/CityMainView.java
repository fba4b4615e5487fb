package com.selvibex.core.city.views;

import com.selvibex.core.views.CommonView;

/**
 * The start screen's base. It has no layout of its own.
 */
public class CityMainView extends CommonView {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected String getActivityName() {
        return "Main";
    }
}
