package com.selvibex.core.utils;

import com.selvibex.core.api.AppConfig;

/**
 * App-wide values built from the configuration.
 */
public class AppUtils {

    private static AppUtils instance;

    public static AppUtils instance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    private AppUtils() {
    }

    /**
     * The brand server's ad banner page shown beside Twitter and friends lists.
     */
    public String getTwitterAdsUrl() {
        return AppConfig.instance().getBrandHostUrl() + "/ads/twitter";
    }
}
