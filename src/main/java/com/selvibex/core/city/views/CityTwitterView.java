package com.selvibex.core.city.views;

import com.selvibex.core.views.CommonView;

/**
 * Twitter searches of the brand's tags.
 */
public class CityTwitterView extends CommonView {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected String getActivityName() {
        return "Twitter";
    }
}
