/*
 * Shows the listings of one category tab, picked through the "Category_Tab_Id" extra (a tab-name
 * hash), with the first tab used when no tab matches. The tab's feeds fill the spinner. A search
 * fetches listings, sorts them by name and groups them under the section names of the selected
 * feed. When that feed has no sections, the listings appear as one plain section. Tapping a
 * listing opens DetailView with the entity as an extra. categoryToShow must be set by
 * findCategoryTab before any method that reads it runs.
 */
package com.selvibex.saltlake.views;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.CategoryFeed;
import com.selvibex.core.city.entities.CategorySection;
import com.selvibex.core.city.entities.CategoryTab;
import com.selvibex.core.city.entities.ListingEntity;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.city.utils.SeparatedListAdapter;
import com.selvibex.core.city.views.CityListView;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.saltlake.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CategoryListView extends CityListView {
	
	/**
	 * The label starts with a space. It is used both as a spinner entry and as the search item
	 * returned by getSearchItemAll.
	 */
	private static final String ALL = " All";
	
	/**
	 * Compared with the tab name in getView: listings in a tab with this name never show their
	 * address line.
	 */
	private String CITY_DIRECTORY = "City Directory";
	
	//tab that we will show
	private CategoryTab categoryToShow;
	private boolean tabWasFound;

	@Override
	protected void init() {
		// finish() does not return from init, so super.init() still runs after a failed lookup.
		tabWasFound = findCategoryTab();
		if(!tabWasFound) finish();
		super.init();
		
		// Categories loaded here are only stored in AppManager. findCategoryTab has already run,
		// so this instance does not read them again.
		if(AppManager.instance().getCategoryTabs() == null) loadCategories();
	}
	
	private void loadCategories() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			public void onResult(final String result) {
				parseAndSetCategories(result);
			}
		};
		CityHttpUtils.getAllCategories(callback, AppConfig.instance().getListingApiKey (), SetupView.LISTDEV_URL);
	}
	
	private void parseAndSetCategories(String result) {
		List<CategoryTab> categories = CityJSONParser.getCategories(result);
		AppManager.instance().setCategoryTabs(categories);
	}

	/**
	 * Find category tab if getIntent() contains needed info
	 * @return true if founded, false - otherwise
	 */
	private boolean findCategoryTab() {
		boolean result = false;
		List<CategoryTab> tabs = AppManager.instance().getCategoryTabs();
		// getInt returns 0 when the key is absent, so 0 means no tab was requested.
		if(getIntent().getExtras() != null && getIntent().getExtras().getInt("Category_Tab_Id") != 0) {
			int categoryTabId = getIntent().getExtras().getInt("Category_Tab_Id");
			
			if(tabs!= null) {
				for(CategoryTab tab: tabs) {
					// Matches the id that BrandNavigationDelegate built from the same name's
					// hashCode; the first tab with an equal hash wins.
					if(tab.getName().hashCode() == categoryTabId) {
						categoryToShow = tab;
						result = true;
						
						registerCustomGroupEvent("Categories feed", "Categories feed param", getActivityName());
						break;
					}
				}
			}
		}
		
		//If we dont find category we should show frist tab (or tabs are null)
		if(!result) {
			// Fallback: with a non-empty tab list, the first tab is shown and true is returned.
			if(tabs != null && !tabs.isEmpty()) {
				result = true;
				categoryToShow = tabs.get(0);
			} else {
				// With no tabs the activity finishes and false is returned, leaving categoryToShow
				// null.
				finish();
			}
		}
		
		return result;
	}
	
	protected void doSearch(final String searchKey, String filterKey) {
		super.doSearch(searchKey, filterKey);
		
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			public void onResult(final String result) {
				// Parsing and sorting run on the callback's thread; only the adapter update is
				// posted to the UI thread.
				final List<ListingEntity> items = CityJSONParser.getListingData(result);
				
				Collections.sort(items, new ListingsSortByName());
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewUtils.switchViewsVisibility(cityList, listProgressBar);
						CategoryListView.this.setDataToListView(items, searchKey);
					}
				});
				
			}
		
			public void onError(final String msg, final Throwable exc) {
				runOnUiThread(new Runnable() {
					public void run() {
						ViewUtils.switchViewsVisibility(cityList, listProgressBar);
						ViewUtils.showShortToast(CategoryListView.this, msg);
					}
				});
			}
		};
		// Picking the tab's default feed queries by the tab's own query string, for example with a
		// default feed "Parks" and searchKey "Parks". Any other key, including the All label,
		// queries by tab name plus that key.
		String defaultFeed = categoryToShow.getDefaultFeed();
		if(defaultFeed != null && defaultFeed.equals(searchKey)) {
			CityHttpUtils.getCategoryData(callback, AppConfig.instance().getListingApiKey(), categoryToShow.getQuery(), filterKey);
		} else {
			CityHttpUtils.getCategoryData(callback, AppConfig.instance().getListingApiKey(), categoryToShow.getName(), searchKey, filterKey);
		}
	}
	
	@Override
	protected String getFilterViewName() {
		return categoryToShow.getName();
	}
 	
	@Override
	protected void gettingSubtypes(final AsyncCallback<String> asyncCallback) {
		// The callback is notified before the spinner items are built.
		asyncCallback.onResult();
		// Spinner order is the All label (only when hasAllFeed), then the default feed, then each
		// feed name in list order.
		List<SearchItem> searchList = new ArrayList<SearchItem>();
		if(categoryToShow.hasAllFeed()) {
			searchList.add(new SearchItem(ALL));
		}
		if(categoryToShow.getDefaultFeed() != null) {
			searchList.add(new SearchItem(categoryToShow.getDefaultFeed()));
		}
		List<CategoryFeed> feeds = categoryToShow.getFeeds();
		
		// getFeeds() must not return null here, or the loop throws.
		for(CategoryFeed feed: feeds)  {
			searchList.add(new SearchItem(feed.getName()));
		}
		plugSpinnerView(searchList);
	}
	
	protected void plugListView() {
		cityList.setItemsCanFocus(false);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long l) {
        		try {
	        		// Any exception here, such as a failed cast of the clicked item, is caught and
	        		// logged as an error event, so a bad row does not crash the list.
	        		ListingEntity item = (ListingEntity)cityList.getItemAtPosition(i);
	        		registerCustomEvent(item.getName());
					Intent intent = new Intent(getApplicationContext(), DetailView.class);
					intent.putExtra(ListingEntity.class.getCanonicalName(), item);
					startActivity(intent);
        		} catch (Exception e) {
        			String errorMessage = "Error while going to single city item" + (e != null ? e.getMessage() : " ");
        			
        			registerErrorEvent(errorMessage);
        		}
			}
		});

	}
	
	/**
	 * feedName is the spinner key. Only a feed with exactly that name supplies sections; the All
	 * label or the default feed usually matches none, so the list stays flat.
	 */
	private void setDataToListView(List<ListingEntity> items, String feedName) {
		SeparatedListAdapter adapter = new SeparatedListAdapter(this);
		List<CategorySection> sections = null;
		
		if(feedName != null) {
			for(CategoryFeed feed: categoryToShow.getFeeds()) {
				if(feedName.equals(feed.getName())){
					//here we have founded feed with needed name, so we ill use it
					sections = feed.getSections();
					break;
				}
			}
		}
		// With sections, each listing goes under a heading. Without sections, or when sections is
		// empty, all items go into one headerless section in their sorted order.
		if(sections != null && sections.size() > 0) {
			// The TreeMap orders headings alphabetically by section name, not in the feed's
			// section order.
			Map<String, ArrayList<ListingEntity>> separatedList = new TreeMap<String, ArrayList<ListingEntity>>();
			for(ListingEntity item: items) {
				String value = null;
				
				String itemCategory = item.getCategory();
				// The first section whose name is a substring of the listing's category wins. With
				// sections "Park" then "Parking", a category "Parking Lot" lands under "Park".
				for(CategorySection section: sections) {
					String text = section.getName();
					if(itemCategory.contains(text)) {
						value = text;
						break;
					}
				}
				// Listings whose category contains no section name are left out of the sectioned
				// list.
				if(value != null) {
					if(separatedList.containsKey(value)) {
						ArrayList<ListingEntity> tempList = separatedList.get(value);
						tempList.add(item);
						separatedList.put(value, tempList);
					} else {
						ArrayList<ListingEntity> tempList = new ArrayList<ListingEntity>();
						tempList.add(item);
						separatedList.put(value, tempList);
					}
				}
			}
			for(String key: separatedList.keySet()) {
				if(separatedList.get(key) != null && separatedList.get(key).size() != 0)
					adapter.addSection(key, getCustomAdapter(separatedList.get(key)));
			}
		} else {
			//using default list
			adapter.addSection(null, getCustomAdapter(items));
		}
		
		cityList.setAdapter(adapter);
	}
	
	//custom adapter creator
	private ArrayAdapter<ListingEntity> getCustomAdapter(final List <ListingEntity> items) {
		// getCount and getItem read the captured items list, so each section reports exactly the
		// listings passed in.
		return new ArrayAdapter<ListingEntity>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {

			private LayoutInflater mInflater = LayoutInflater.from(CategoryListView.this);
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public ListingEntity getItem(int i) {
				return items.get(i);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder.CityListItem holder;
				
				// A new row is inflated only when no recycled view is given. The holder stored in
				// the tag saves repeated findViewById calls.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.city_list_item, null);
					holder = new ViewHolder.CityListItem();
					holder.setUpperLabel((TextView) convertView.findViewById(R.id.city_upper_text));
					holder.setLowerLabel((TextView) convertView.findViewById(R.id.city_lower_text));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder.CityListItem) convertView.getTag();
				}

				ListingEntity item = items.get(position);
				
				if (item != null) {
					holder.getUpperLabel().setText(items.get(position).getName());
					String address = items.get(position).getAddress();
				
					// The address line is shown only when the address is non-empty and the tab is
					// not the one named CITY_DIRECTORY; otherwise it is GONE.
					if (!ValidUtils.isEmptyString(address) && !CITY_DIRECTORY.equals(categoryToShow.getName())) {
						holder.getLowerLabel().setVisibility(View.VISIBLE);
						holder.getLowerLabel().setText(address);
					} else {
						holder.getLowerLabel().setVisibility(View.GONE);
					}
				}
				
				return convertView;
			}
		};
	}
	
	@Override
	protected String getActivityName() {
		return categoryToShow.getName();
	}
	
	@Override
	protected SearchItem getSearchItemAll() {
		// Returns null when the tab has no All feed, matching gettingSubtypes, which then leaves
		// the All entry out of the spinner.
		if(categoryToShow.hasAllFeed())
			return new SearchItem(ALL);
		else 
			return null;
	}
	
	/**
	 * Sorts by name ascending, with null entities or null names placed last. For example ["b",
	 * null, "a"] sorts to ["a", "b", null], and two null-named items compare equal.
	 */
	private class ListingsSortByName implements Comparator<ListingEntity> {

		@Override
		public int compare(ListingEntity o1, ListingEntity o2) {
			int result = 0;
			
			if ((o1 == null || o1.getName() == null) && (o2 == null || o2.getName() == null)) {
				result = 0;
			} else if (o1 == null || o1.getName() == null) {
				result = 1;
			} else if (o2 == null || o2.getName() == null) {
				result = -1;
			} else {
				result = o1.getName().compareTo(o2.getName());
			}
			
			return result;
		}
		
	}
}
