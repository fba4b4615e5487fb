package com.selvibex.core.city.views;

import com.selvibex.core.views.CommonView;

/**
 * News topics and their stories.
 */
public class CityNewsView extends CommonView {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected String getActivityName() {
        return "News";
    }
}
