/*
 * Startup activity that sets the navigation delegate and makes sure category tabs exist. It sets
 * the default Twitter tag, then opens CategoryListView on the "Parks" tab and finishes. When no
 * tabs are loaded yet, the bundled categories.json is parsed at once, and a network request later
 * replaces those tabs with the server's list.
 */
package com.selvibex.saltlake.views;

import android.content.Intent;

import com.selvibex.core.AppManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.CategoryTab;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.views.CityMainView;
import com.selvibex.saltlake.navigation.BrandNavigationDelegate;

import java.util.List;

public class SetupView extends CityMainView {

    private static String TWITTER_DEFAULT_FEED = "Draper Schools";
    public static String LISTDEV_URL = "https://listdev.example/api/categories";

    @Override
    protected void initNavigationDelegate() {
        // The delegate is registered by class name before the superclass initialization runs.
        AppManager.instance().setNavigationDelegate(
                BrandNavigationDelegate.class.getCanonicalName());

        super.initNavigationDelegate();
    }

    @Override
    protected void init() {
        super.init();
        if (AppManager.instance().getCategoryTabs() == null) {
            String json = AppConfig.instance().assetAsString("categories.json");
            // The bundled asset gives usable tabs right away; initCategories' async result
            // overwrites them when it arrives.
            parseAndSetCategories(json);
            initCategories();
        }

        AppManager.instance().setLastUsedTag(TWITTER_DEFAULT_FEED);

        goToStartingTab();
    }

    private void goToStartingTab() {
        final String startingTab = "Parks";
        Intent launchingIntent = new Intent(getApplicationContext(), CategoryListView.class);
        // The tab id extra is the String hashCode of the tab name, not a list index.
        launchingIntent.putExtra("Category_Tab_Id", startingTab.hashCode());
        startActivity(launchingIntent);
        finish();
    }

    private void initCategories() {
        AsyncCallback<String> callback = new AsyncCallback<String>() {

            @Override
            public void onResult(String result) {
                parseAndSetCategories(result);
            }
        };
        CityHttpUtils.getAllCategories(callback, AppConfig.instance().getListingApiKey(),
                LISTDEV_URL);
    }

    private void parseAndSetCategories(String json) {
        List<CategoryTab> categories = CityJSONParser.getCategories(json);
        AppManager.instance().setCategoryTabs(categories);
    }
}
