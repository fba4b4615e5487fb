package com.selvibex.core.city.views;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;

import java.util.List;

/**
 * A list screen with a spinner of searches and an optional filter field. Picking a spinner entry,
 * or confirming the filter, calls doSearch with the entry's name (null for getSearchItemAll) and
 * the filter text (null when empty or unused).
 */
public abstract class CityListView extends CommonView {

    protected ListView cityList;

    protected View listProgressBar;

    private Spinner searchSpinner;

    private EditText filterEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.city_list_layout;
    }

    @Override
    protected void init() {
        super.init();
        cityList = (ListView) findViewById(R.id.city_list);
        listProgressBar = findViewById(R.id.list_progress_bar);
        searchSpinner = (Spinner) findViewById(R.id.city_spinner);
        filterEditText = (EditText) findViewById(R.id.city_filter);
        if (isFilterUsed()) {
            filterEditText.setHint(getFilterViewName());
            filterEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    doSearch(getSearchKey(), getFilterKey());
                    return true;
                }
            });
        } else {
            filterEditText.setVisibility(View.GONE);
        }
        plugListView();
        gettingSubtypes(new AsyncCallback<String>() {
        });
    }

    /**
     * Fills the spinner; its first entry is searched at once, as the spinner selects it.
     */
    protected void plugSpinnerView(List<SearchItem> searchItems) {
        ArrayAdapter<SearchItem> adapter = new ArrayAdapter<SearchItem>(this,
                android.R.layout.simple_spinner_item, searchItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchSpinner.setAdapter(adapter);
        searchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                doSearch(getSearchKey(), getFilterKey());
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private String getSearchKey() {
        SearchItem selected = (SearchItem) searchSpinner.getSelectedItem();
        SearchItem all = getSearchItemAll();
        if (selected == null || (all != null && all.getName().equals(selected.getName()))) {
            return null;
        }
        return selected.getName();
    }

    private String getFilterKey() {
        String filter = filterEditText.getText().toString().trim();
        return isFilterUsed() && filter.length() != 0 ? filter : null;
    }

    /**
     * Shows the progress bar in place of the list; subclasses then request the data.
     */
    protected void doSearch(String searchKey, String filterKey) {
        ViewUtils.switchViewsVisibility(listProgressBar, cityList);
    }

    protected void plugListView() {
    }

    /**
     * Gets the spinner's entries and hands them to plugSpinnerView.
     */
    protected abstract void gettingSubtypes(AsyncCallback<String> asyncCallback);

    protected abstract String getFilterViewName();

    /**
     * The entry that searches without a feed, or null when there is none.
     */
    protected SearchItem getSearchItemAll() {
        return null;
    }

    protected boolean isFilterUsed() {
        return true;
    }
}
