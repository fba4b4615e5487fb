/*
 * init() binds the spinner and web view, then starts an asynchronous GET for the tag list with no
 * parameters. On success the reply is parsed into TagItems and passed to plugTags. On failure the
 * load error message is shown. plugTags builds one label per tag, in order, so a spinner position
 * indexes the tag list directly. Each selection stores its label as the last used tag and loads
 * the search page.
 */
package com.selvibex.core.city.views;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.TagItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.views.CommonView;

import java.util.ArrayList;
import java.util.List;

/**
 * Twitter searches of the brand's tags: the brand server's tags fill the spinner, AppManager's
 * last used tag picked first, and the web view shows Twitter's search for the picked tag's
 * queries joined with OR. The picked tag becomes the last used one.
 */
public class CityTwitterView extends CommonView {

    /**
     * The URL-encoded, OR-joined queries are appended directly after this prefix.
     */
    private static final String SEARCH_URL = "http://twitter.com/search?q=";

    private Spinner tagSpinner;

    private WebView searchWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.twitter_layout;
    }

    @Override
    protected String getActivityName() {
        return "Twitter";
    }

    @Override
    protected void init() {
        super.init();
        tagSpinner = (Spinner) findViewById(R.id.twitter_spinner);
        searchWebView = (WebView) findViewById(R.id.twitter_web);
        // AppHttpUtils posts the outcome to the main looper, so both callbacks may touch views.
        AppHttpUtils.executeWrappedGetRequest(AppConfig.instance().getBrandHostUrl() + "/twitter/searches.json",
                null, new AsyncCallback<String>() {

                    @Override
                    public void onResult(String result) {
                        plugTags(JSONParserUtils.instance().getTwitterSearchStrings(result));
                    }

                    @Override
                    public void onError(String message, Throwable th) {
                        showLoadErrorMessage();
                    }
                });
    }

    private void plugTags(final List<TagItem> tags) {
        List<String> labels = new ArrayList<String>();
        // Stays 0 when no label matches the last used tag, so the first tag is shown; with
        // duplicate labels the last match wins.
        int picked = 0;
        for (TagItem tag : tags) {
            if (tag.getLabel().equals(AppManager.instance().getLastUsedTag())) {
                // Taken before the add, the size equals this tag's index; e.g. the third tag gives
                // 2.
                picked = labels.size();
            }
            labels.add(tag.getLabel());
        }
        tagSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels));
        tagSpinner.setSelection(picked);
        tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Labels were built one per tag in the same order, so the position indexes tags.
                TagItem tag = tags.get(position);
                AppManager.instance().setLastUsedTag(tag.getLabel());
                // Example: queries ["a", "b"] join to "a OR b", which encodes as "a+OR+b".
                searchWebView.loadUrl(SEARCH_URL + AppHttpUtils.encode(TextUtils.join(" OR ", tag.getQuery())));
            }

            // Leaves the current page shown.
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
