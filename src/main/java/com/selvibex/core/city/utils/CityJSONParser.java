/*
 * Each static method turns one reply string into entities with org.json and keeps no state between
 * calls. Every list method returns a list and never null, while getMediaUrl returns null on
 * failure. Keys read with get* are required: a missing one throws and stops the parse at that
 * item. Keys read with opt* are optional and fall back to the default given.
 */
package com.selvibex.core.city.utils;

import android.util.Log;

import com.selvibex.core.api.DateUtils;
import com.selvibex.core.api.JSONParser;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.CategoryFeed;
import com.selvibex.core.city.entities.CategorySection;
import com.selvibex.core.city.entities.CategoryTab;
import com.selvibex.core.city.entities.EventEntity;
import com.selvibex.core.city.entities.ListingEntity;
import com.selvibex.core.city.entities.MovieEntity;
import com.selvibex.core.city.entities.TheaterEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the listing server's, Google Calendar's and the city services' replies. On a parse error
 * the error is logged and the items read before it are returned.
 */
public class CityJSONParser extends JSONParser {

    private static final String TAG = "CityJSONParser";

    /**
     * An array of tabs: {"name", "default_feed", "query", "has_all_feed" (true when missing),
     * "feeds": [{"name", "sections": [names]}]}.
     */
    public static List<CategoryTab> getCategories(String json) {
        // The list is created before the try, so a string that is not a JSON array at all still
        // yields an empty list.
        List<CategoryTab> result = new ArrayList<CategoryTab>();
        try {
            JSONArray tabs = new JSONArray(json);
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject object = tabs.getJSONObject(i);
                CategoryTab tab = new CategoryTab();
                // The name is required; a tab without one stops the whole parse, and only the tabs
                // before it are kept.
                tab.setName(object.getString("name"));
                tab.setDefaultFeed(object.optString("default_feed", null));
                tab.setQuery(object.optString("query", null));
                // A tab that lacks the key counts as having an all feed.
                tab.setHasAllFeed(object.optBoolean("has_all_feed", true));
                JSONArray feeds = object.optJSONArray("feeds");
                // The null test lets a tab with no feeds pass with nothing added; optJSONArray
                // also gives null when "feeds" is not an array.
                for (int j = 0; feeds != null && j < feeds.length(); j++) {
                    JSONObject feedObject = feeds.getJSONObject(j);
                    CategoryFeed feed = new CategoryFeed();
                    feed.setName(feedObject.getString("name"));
                    // Every parsed feed gets a list, which is empty when it names no sections, so
                    // getSections on these feeds is never null.
                    List<CategorySection> sections = new ArrayList<CategorySection>();
                    JSONArray sectionNames = feedObject.optJSONArray("sections");
                    for (int k = 0; sectionNames != null && k < sectionNames.length(); k++) {
                        CategorySection section = new CategorySection();
                        section.setName(sectionNames.getString(k));
                        sections.add(section);
                    }
                    feed.setSections(sections);
                    tab.getFeeds().add(feed);
                }
                // The tab is added only after all its feeds have parsed; an error inside a feed
                // drops that tab as well as every tab after it.
                result.add(tab);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parsing categories: " + e);
        }
        return result;
    }

    /**
     * An array of listings: {"id", "name", "address", "category"}.
     */
    public static List<ListingEntity> getListingData(String json) {
        List<ListingEntity> result = new ArrayList<ListingEntity>();
        try {
            JSONArray listings = new JSONArray(json);
            for (int i = 0; i < listings.length(); i++) {
                JSONObject object = listings.getJSONObject(i);
                ListingEntity listing = new ListingEntity();
                // Only the id is required. name and address may be null, while category falls back
                // to an empty string instead of null, so String methods can be called on it
                // without a null test.
                listing.setId(object.getString("id"));
                listing.setName(object.optString("name", null));
                listing.setAddress(object.optString("address", null));
                listing.setCategory(object.optString("category", ""));
                result.add(listing);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parsing listings: " + e);
        }
        return result;
    }

    /**
     * Google Calendar's jsonc feed: {"data": {"items": [{"title", "when": [{"start"}]}]}}. A start
     * with a time is read in DATE_FULL_FORMAT, a whole day as yyyy-MM-dd.
     */
    public static List<BaseCityEntity> getGoogleCalendarItems(String json) {
        List<BaseCityEntity> result = new ArrayList<BaseCityEntity>();
        try {
            // The items array is reached through "data"; if either level is missing, the result is
            // an empty list.
            JSONArray items = new JSONObject(json).getJSONObject("data").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                EventEntity event = new EventEntity();
                event.setTitle(item.optString("title", null));
                JSONArray when = item.optJSONArray("when");
                // An item with no "when", or an empty one, keeps a null start date; only the first
                // entry's start is read.
                if (when != null && when.length() > 0) {
                    String start = when.getJSONObject(0).getString("start");
                    // The time is detected only by length: exactly ten characters, the size of
                    // yyyy-MM-dd, means a whole day, and anything longer goes to DATE_FULL_FORMAT.
                    event.setStartDate(DateUtils.parseDate(start,
                            start.length() > 10 ? DateUtils.DATE_FULL_FORMAT : "yyyy-MM-dd"));
                }
                result.add(event);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parsing calendar: " + e);
        }
        return result;
    }

    /**
     * The image upload's reply: {"media_url"}. Null when it has none.
     */
    public static String getMediaUrl(String json) {
        try {
            // A reply that is not a JSON object also ends up in the catch and yields null.
            return new JSONObject(json).getString("media_url");
        } catch (JSONException e) {
            Log.e(TAG, "parsing media url: " + e);
            return null;
        }
    }

    /**
     * An array of showtimes: {"movie_id", "movie_name", "theater_id", "theater_name", "time"}.
     */
    public static List<BaseCityEntity> getShowTimes(String json) {
        List<BaseCityEntity> result = new ArrayList<BaseCityEntity>();
        try {
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                MovieEntity showTime = new MovieEntity();
                // All five keys are required; a showtime that lacks any of them ends the parse
                // there, and the showtimes before it are kept.
                showTime.setMovieId(item.getString("movie_id"));
                showTime.setMovieName(item.getString("movie_name"));
                showTime.setTheaterId(item.getString("theater_id"));
                showTime.setTheaterName(item.getString("theater_name"));
                showTime.setTime(item.getString("time"));
                result.add(showTime);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parsing showtimes: " + e);
        }
        return result;
    }

    /**
     * An array of movies: {"id", "title"}.
     */
    public static List<BaseCityEntity> getMovieItems(String json) {
        List<BaseCityEntity> result = new ArrayList<BaseCityEntity>();
        try {
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length(); i++) {
                MovieEntity movie = new MovieEntity();
                // Both id and title are required; the showtime fields stay null on these movies.
                movie.setMovieId(items.getJSONObject(i).getString("id"));
                movie.setTitle(items.getJSONObject(i).getString("title"));
                result.add(movie);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parsing movies: " + e);
        }
        return result;
    }

    /**
     * An array of theaters: {"id", "name"}.
     */
    public static List<BaseCityEntity> getTheaterItems(String json) {
        List<BaseCityEntity> result = new ArrayList<BaseCityEntity>();
        try {
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length(); i++) {
                TheaterEntity theater = new TheaterEntity();
                // Both keys are required; a theater that lacks either one ends the parse with the
                // theaters before it kept.
                theater.setId(items.getJSONObject(i).getString("id"));
                theater.setName(items.getJSONObject(i).getString("name"));
                result.add(theater);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parsing theaters: " + e);
        }
        return result;
    }
}
