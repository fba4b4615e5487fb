/*
 * Loads the news topics from the brand server when the screen starts and shows their titles in the
 * spinner. Each selection reads that topic's RSS feeds on a new thread and hands the stories back
 * to the main thread to fill the list. The selection listener keeps the topics list, so a spinner
 * position maps to the topic at the same index. If the topic request fails, the load error message
 * is shown and the spinner stays empty.
 */
package com.selvibex.core.city.views;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.api.RssReader;
import com.selvibex.core.entities.NewsTopicItem;
import com.selvibex.core.entities.StorySynopsisItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.views.CommonView;

import java.util.ArrayList;
import java.util.List;

/**
 * News topics and their stories: the brand server's topics fill the spinner, and the picked
 * topic's stories are read from its RSS feeds off the main thread. A tapped story opens its link
 * in the browser.
 */
public class CityNewsView extends CommonView {

    private Spinner topicSpinner;

    /**
     * Its rows hold StorySynopsisItem values, which the click handler relies on when it casts
     * them.
     */
    private ListView storyList;

    @Override
    protected int getLayoutId() {
        return R.layout.news_layout;
    }

    @Override
    protected String getActivityName() {
        return "News";
    }

    @Override
    protected void init() {
        super.init();
        topicSpinner = (Spinner) findViewById(R.id.news_spinner);
        storyList = (ListView) findViewById(R.id.news_list);
        storyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String link = ((StorySynopsisItem) parent.getItemAtPosition(position)).getLink();
                // ACTION_VIEW leaves it to the system to pick an app for the link's scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
        // The path is appended to the brand host from AppConfig. The reply is parsed into topics
        // by JSONParserUtils; on error only the message is shown.
        AppHttpUtils.executeWrappedGetRequest(AppConfig.instance().getBrandHostUrl() + "/news/topics.json", null,
                new AsyncCallback<String>() {

                    @Override
                    public void onResult(String result) {
                        // plugTopics iterates the parsed list, so it must not be null.
                        plugTopics(JSONParserUtils.instance().getNewsTopic(result));
                    }

                    @Override
                    public void onError(String message, Throwable th) {
                        showLoadErrorMessage();
                    }
                });
    }

    /**
     * Shows the topics' titles; picking one, the first at once, reads its stories.
     */
    private void plugTopics(final List<NewsTopicItem> topics) {
        // Titles are built in the same order as topics, so one spinner position indexes both
        // lists.
        List<String> titles = new ArrayList<String>();
        for (NewsTopicItem topic : topics) {
            titles.add(topic.getTitle());
        }
        topicSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, titles));
        topicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the topic because titles were built from topics in
                // order.
                readStories(topics.get(position));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void readStories(final NewsTopicItem topic) {
        // Each selection starts its own thread, so when several reads overlap, the one that
        // finishes last fills the list.
        new Thread(new Runnable() {

            public void run() {
                // getStorySynopsesList returns the stories directly, so the feeds are read on this
                // thread and not on the main one.
                final List<StorySynopsisItem> stories = RssReader.instance().getStorySynopsesList(topic.getRssFeeds());
                // Views may only be changed on the main thread, so the adapter swap is posted back
                // there.
                runOnUiThread(new Runnable() {

                    public void run() {
                        setStoriesToListView(stories);
                    }
                });
            }
        }).start();
    }

    private void setStoriesToListView(List<StorySynopsisItem> stories) {
        // Each read installs a new adapter, so the previous topic's stories are replaced, not
        // merged.
        storyList.setAdapter(new ArrayAdapter<StorySynopsisItem>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, stories) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView handles view reuse and puts the item's toString into text1, which
                // the next line overwrites with the title; text2 gets the synopsis.
                View row = super.getView(position, convertView, parent);
                StorySynopsisItem story = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(story.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(story.getSynopsis());
                return row;
            }
        });
    }
}
