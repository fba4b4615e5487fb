/*
 * Drives the events, news and Twitter screens from the Parks listing against StubServer, and also
 * runs the calendar, news and Twitter parsers on their own. Each screen test starts the app
 * through parks(), picks an options-menu item with open(), then waits on a view state before
 * asserting row texts, started intents or loaded URLs. Two tests stop StubServer and restart it in
 * a finally block, so a failed assertion still leaves the server running for the tests after them.
 */
package com.selvibex.saltlake;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.entities.RssFeedItem;

import java.time.Instant;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventsNewsTwitterTest {

    /** The app started, with its Parks listing loaded. */
    private static Activity parks() throws Exception {
        // The wait needs an adapter and a hidden progress bar together, so the returned screen has
        // finished its load before any menu item is picked from it.
        AppStart.launch();
        Activity parks = AppStart.follow();
        View progress = parks.findViewById(R.id.list_progress_bar);
        AdapterView<?> list = parks.findViewById(R.id.city_list);
        AppStart.idleUntil(() -> list.getAdapter() != null && progress.getVisibility() == View.GONE);
        return parks;
    }

    /** Picks the options menu item on the screen and returns the screen it opens. */
    private static Activity open(Activity screen, int item) throws Exception {
        // A fresh RoboMenu goes through create, then prepare, then select, the order Android uses,
        // so items added or changed in onPrepareOptionsMenu exist when findItem looks them up.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        screen.onMenuItemSelected(0, menu.findItem(item));
        return AppStart.follow();
    }

    /** The texts of the view with the id in each row of the list. */
    private static List<String> texts(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        // Each row is built anew with a null convertView, so the texts come from the adapter's
        // data; an id that is not a TextView makes the cast throw.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void eventsAreListedByStartDate() throws Exception {
        Activity events = open(parks(), R.id.menu_item_events);
        AdapterView<?> list = events.findViewById(R.id.city_list);
        // Only the adapter is awaited; the progress bar being GONE is asserted afterwards, not
        // waited for, so it must already be hidden once the adapter is set.
        AppStart.idleUntil(() -> list.getAdapter() != null);
        // The whole list is compared, so an extra, missing or reordered event fails the test.
        assertEquals(asList("Tree Lighting", "Winter Market", "Christmas Eve Carols", "New Year Concert"),
                texts(list, android.R.id.text1));
        assertEquals(View.GONE, events.findViewById(R.id.list_progress_bar).getVisibility());
    }

    @Test
    public void unreachableCalendarShowsToastAndHidesProgress() throws Exception {
        Activity parks = parks();
        // Stopped only after Parks has loaded, so the calendar request is the only one that meets
        // the stopped server.
        StubServer.stop();
        try {
            Activity events = open(parks, R.id.menu_item_events);
            // The toast is awaited rather than the progress bar, and its text only has to contain
            // the calendar host, so the rest of the error wording may change.
            AppStart.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("www.google.com"));
            assertEquals(View.GONE, events.findViewById(R.id.list_progress_bar).getVisibility());
        } finally {
            // Restarted in finally so a failed assertion does not leave later tests without a
            // server.
            StubServer.start();
        }
    }

    @Test
    public void newsListsThePickedTopicsStoriesFromItsReadableFeeds() throws Exception {
        Activity news = open(parks(), R.id.menu_item_news);
        Spinner topics = news.findViewById(R.id.news_spinner);
        AdapterView<?> stories = news.findViewById(R.id.news_list);
        // The first adapter is awaited before the selection, so the count check below is reached
        // only after the initial load.
        AppStart.idleUntil(() -> stories.getAdapter() != null);
        assertEquals(asList("City Hall", "Outdoors"), asList(topics.getItemAtPosition(0), topics.getItemAtPosition(1)));
        topics.setSelection(1);
        // A count of 3 is what shows that the picked topic's stories have replaced the first
        // topic's rows.
        AppStart.idleUntil(() -> stories.getAdapter().getCount() == 3);
        assertEquals(asList("Bonneville trail reopens", "Snowshoe walks", "Fresh snow at Alta"),
                texts(stories, android.R.id.text1));
        assertEquals("The shoreline trail is open again.", texts(stories, android.R.id.text2).get(0));
        // Position 2 is the third row, and its story link is expected in the VIEW intent the click
        // starts.
        stories.performItemClick(null, 2, 0);
        Intent browser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/ski/alta", browser.getDataString());
    }

    @Test
    public void twitterSearchesThePickedTagAndKeepsItAsLastUsed() throws Exception {
        Activity twitter = open(parks(), R.id.menu_item_twitter);
        // The first tag's query joins a hashtag and a quoted phrase with OR and is URL-encoded: #
        // becomes %23, each quote %22 and each space +.
        assertSearch(twitter, "Draper Schools", "http://twitter.com/search?q=%23draperschools+OR+%22Draper+Schools%22");
        ((Spinner) twitter.findViewById(R.id.twitter_spinner)).setSelection(1);
        assertSearch(twitter, "Utah Jazz", "http://twitter.com/search?q=%23utahjazz");
        // Reopening the Twitter screen from itself must bring back the tag picked last, not the
        // first tag in the spinner.
        assertSearch(open(twitter, R.id.menu_item_twitter), "Utah Jazz", "http://twitter.com/search?q=%23utahjazz");
    }

    /**
     * Waits for this exact URL, so an earlier tag's loaded URL does not end the wait; then the
     * spinner and AppManager must both name the tag.
     */
    private static void assertSearch(Activity twitter, String tag, String url) throws Exception {
        WebView web = twitter.findViewById(R.id.twitter_web);
        AppStart.idleUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(tag, ((Spinner) twitter.findViewById(R.id.twitter_spinner)).getSelectedItem());
        assertEquals(tag, AppManager.instance().getLastUsedTag());
    }

    @Test
    public void calendarStartsAreReadWithTheirOffsetOrAsWholeDays() throws Exception {
        StubServer.start();
        List<List<BaseCityEntity>> events = new ArrayList<>();
        // The request goes straight through CityHttpUtils with no screen open, and the callback
        // parses the reply into the events list that the wait below watches.
        CityHttpUtils.getGoogleCalendarData(new AsyncCallback<String>() {

            @Override
            public void onResult(String result) {
                events.add(CityJSONParser.getGoogleCalendarItems(result));
            }
        });
        AppStart.idleUntil(() -> !events.isEmpty());
        // A start with an offset is compared as an Instant, so it holds in any default time zone
        // of the machine running the test.
        assertEquals(Instant.parse("2026-12-19T16:00:00Z"), events.get(0).get(0).getStartDate().toInstant());
        // An all-day start is read as local midnight in the default zone; GregorianCalendar counts
        // months from 0, so 11 is the twelfth month.
        assertEquals(new GregorianCalendar(2026, 11, 24).getTime(), events.get(0).get(1).getStartDate());
    }

    @Test
    public void brandRepliesGiveTheTopicsFeedsAndTheTagsQueries() throws Exception {
        List<String> urls = new ArrayList<>();
        // get(1) is the second topic; its three feed URLs must come out in exactly this order.
        for (RssFeedItem feed : JSONParserUtils.instance().getNewsTopic(StubServer.readData("news.json")).get(1).getRssFeeds()) {
            urls.add(feed.getUrl());
        }
        assertEquals(asList("http://news.example/rss/trails.xml", "http://news.example/rss/ski.xml",
                "http://news.example/rss/lake.xml"), urls);
        // The first tag's query keeps the hashtag and the quoted phrase as two strings, which
        // appear joined with OR in the search URL of the Twitter test above.
        assertEquals(asList("#draperschools", "\"Draper Schools\""),
                JSONParserUtils.instance().getTwitterSearchStrings(StubServer.readData("twitter.json")).get(0).getQuery());
    }
}
