/*
 * Lists calendar events in two-line rows: the title, then the start date and time. gettingSubtypes
 * reports that it is done without giving the spinner any entries, then starts the screen's only
 * search with no key and no filter. The filter field's hint is the screen name.
 */
package com.selvibex.core.city.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.EventEntity;

import java.text.DateFormat;
import java.util.List;

/**
 * Lists events with their title and start date. It has no spinner entries: the events are
 * searched once when the screen opens.
 */
public abstract class CityCalendarView extends CityListView {

    protected List<BaseCityEntity> events;

    @Override
    protected void gettingSubtypes(AsyncCallback<String> asyncCallback) {
        // The valueless onResult reports completion; doSearch(null, null) then runs the single
        // search, which shows the progress bar in place of the list.
        asyncCallback.onResult();
        doSearch(null, null);
    }

    @Override
    protected String getFilterViewName() {
        // The filter field's hint therefore reads "Events", the same as the screen name.
        return getActivityName();
    }

    @Override
    protected String getActivityName() {
        return "Events";
    }

    protected void setDataToListView(List<BaseCityEntity> items, String searchKey) {
        // Made once per adapter and shared by all its rows: a medium date and a short time in the
        // device's locale.
        final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        cityList.setAdapter(new ArrayAdapter<BaseCityEntity>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Each item is cast to EventEntity, so the list must hold only events, as
                // getGoogleCalendarItems returns. An event with no start date shows an empty
                // second line.
                BaseCityEntity event = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(((EventEntity) event).getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        event.getStartDate() == null ? "" : dateFormat.format(event.getStartDate()));
                return row;
            }
        });
    }
}
