/*
 * Lists the events of one fixed calendar feed. Each search fetches the feed asynchronously, parses
 * it into the inherited events field and sorts it by ascending date. The list is then shown on the
 * UI thread. On failure the progress view is swapped back and the message is shown as a toast.
 */
package com.selvibex.saltlake.views;

import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.DateUtils;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.views.CityCalendarView;
import com.selvibex.core.utils.ViewUtils;

import java.util.Collections;

public class CalendarView extends CityCalendarView {
	
	private static final String calendarFeedUrl = "https://www.google.com/calendar/feeds/calendar%40example.com/private-CALENDAR_PRIVATE_KEY/full";
	/**
	 * The alt=jsonc query selects the response format that CityJSONParser.getGoogleCalendarItems
	 * parses.
	 */
	private static final String calendarUrl = calendarFeedUrl + "?alt=jsonc";

	@Override
	protected boolean isFilterUsed() {
		return false;
	}
	
	@Override
	protected void doSearch(final String searchKey, String filterKey) {
		super.doSearch(searchKey, filterKey);
		
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			public void onResult(final String result) {
				// events is assigned on the callback's thread; sorting and display happen later in
				// the posted Runnable.
				events = CityJSONParser.getGoogleCalendarItems(result);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewUtils.switchViewsVisibility(cityList, listProgressBar);
						Collections.sort(events, new DateUtils.SortBaseCityEntityByDateAsc());
						CalendarView.this.setDataToListView(events, searchKey);
					}
				});
			}
		
			public void onError(final String msg, final Throwable exc) {
				runOnUiThread(new Runnable() {
					public void run() {
						ViewUtils.switchViewsVisibility(cityList, listProgressBar);
						ViewUtils.showShortToast(CalendarView.this, msg);
					}
				});
			}
		};
		
		// The request URL is the same for every search. searchKey only reaches setDataToListView,
		// and filterKey only reaches the superclass.
		CityHttpUtils.getGoogleCalendarData(calendarUrl, callback); 
	}
	
}
