/*
 * Adds an options-menu entry for each category tab held by AppManager and sends menu selections
 * either to a fixed view or to the category list. Each category entry uses the hashCode of its tab
 * name as its menu item id. goToCategory passes that id on as the "Category_Tab_Id" extra, and
 * CategoryListView matches it back against the hashes of the tab names. Dining and shopping tabs
 * get fixed orders 1 and 2 plus an icon, and every other tab gets order 10.
 */
package com.selvibex.saltlake.navigation;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.selvibex.core.AppManager;
import com.selvibex.core.NavigationDelegate;
import com.selvibex.core.city.entities.CategoryTab;
import com.selvibex.core.city.views.CityNewsView;
import com.selvibex.core.city.views.CityTwitterView;
import com.selvibex.saltlake.R;
import com.selvibex.saltlake.views.CalendarView;
import com.selvibex.saltlake.views.CategoryListView;
import com.selvibex.saltlake.views.FacebookFriendsView;
import com.selvibex.saltlake.views.ReportView;
import com.selvibex.saltlake.views.settings.SettingsView;

import java.util.List;

public class BrandNavigationDelegate extends NavigationDelegate {
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String diningTabName = context.getResources().getString(R.string.tab_menu_dining_text);
		String shoppingTabName = context.getResources().getString(R.string.tab_menu_shopping_text);
		
		if (AppManager.instance().getCategoryTabs() != null) {
			List<CategoryTab> tabs =  AppManager.instance().getCategoryTabs();
			for (CategoryTab tab : tabs) {
				// The id lookup stops repeated calls from adding the same tab twice, since an item
				// whose id is this name's hash already exists after the first pass.
				if (menu.findItem(tab.getName().hashCode()) == null) {
					int order = 10;
					
					if (tab.getName().equals(diningTabName)) {
						order = 1;
						// Here the tab name equals diningTabName, so the id is the same name hash
						// the final branch would give. Only the order and the icon differ.
						menu.add(0, diningTabName.hashCode(),  order, tab.getName()).setIcon(R.drawable.tab_menu_dining_off);
					} else if (tab.getName().equals(shoppingTabName)) {
						order = 2;
						menu.add(0, shoppingTabName.hashCode(),  order, tab.getName()).setIcon(R.drawable.tab_menu_shopping_off);
					} else {
						menu.add(0, tab.getName().hashCode(),  order, tab.getName());
					}
				}
			}
		}		
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		
		// Ids from the menu resources are matched first. Any other id is taken to be a tab-name
		// hash added in onPrepareOptionsMenu.
		switch (id) {
			case R.id.menu_item_news:
				goToView(CityNewsView.class);
				break;
			case R.id.menu_item_events:
				goToView(CalendarView.class);
				break;
			case R.id.menu_item_facebook:
				goToView(FacebookFriendsView.class);
				break;
			case R.id.menu_item_twitter:
				goToView(CityTwitterView.class);
				break;
			case R.id.menu_item_service_requests:
				ReportView.restartGpsWorkingTime();
				goToView(ReportView.class);
				break;
			case R.id.menu_item_settings:
				goToView(SettingsView.class);
				break;
			default:
				goToCategory(id);
				break;
		}
		
		// Returns true for every id, including ids that match no tab; those still reach
		// goToCategory.
		return true;
	}

	/**
	 * The "Category_Tab_Id" key must match the key CategoryListView.findCategoryTab reads, or
	 * every category opens its first-tab fallback.
	 */
	private void goToCategory(int id) {
		Intent intent = new Intent(context, CategoryListView.class);	
		intent.putExtra("Category_Tab_Id", id);
		
		context.startActivity(intent);
	}
}
