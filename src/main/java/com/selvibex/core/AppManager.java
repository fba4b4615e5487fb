package com.selvibex.core;

import com.selvibex.core.city.entities.CategoryTab;

import java.util.List;

/**
 * Process-wide state shared by the screens: the navigation delegate's class name, the category
 * tabs, the last used Twitter tag and the user's data.
 */
public class AppManager {

    private static AppManager instance;

    private String navigationDelegate;

    private List<CategoryTab> categoryTabs;

    private String lastUsedTag;

    private UserDataManager user;

    public static AppManager instance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private AppManager() {
    }

    public String getNavigationDelegate() {
        return navigationDelegate;
    }

    /**
     * Takes the class name of a NavigationDelegate; every screen created afterwards makes its own
     * instance of it.
     */
    public void setNavigationDelegate(String navigationDelegate) {
        this.navigationDelegate = navigationDelegate;
    }

    /**
     * Null until tabs are set.
     */
    public List<CategoryTab> getCategoryTabs() {
        return categoryTabs;
    }

    public void setCategoryTabs(List<CategoryTab> categoryTabs) {
        this.categoryTabs = categoryTabs;
    }

    public String getLastUsedTag() {
        return lastUsedTag;
    }

    public void setLastUsedTag(String lastUsedTag) {
        this.lastUsedTag = lastUsedTag;
    }

    public UserDataManager user() {
        if (user == null) {
            user = new UserDataManager();
        }
        return user;
    }
}
