/*
 * Builds request URLs and parameter maps for the city server calls and hands them, with the
 * caller's AsyncCallback, to the inherited executeWrappedGetRequest or executeWrappedPostRequest;
 * results arrive only through that callback. Search and category calls POST form parameters to the
 * listing URL from AppConfig. Listing and subtype calls GET URLs whose query string is built here.
 * Movie, calendar and report calls use the fixed host from getOgdenHostUrl. Photo upload is the
 * one synchronous path: sendPhotoAndGetUrl posts the image directly and returns a media URL, which
 * a caller can then pass to reportIssue.
 */
package com.selvibex.core.city.utils;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ValidUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class CityHttpUtils extends AppHttpUtils {
	
	public static final String TAG = "CityHttpUtils";
	
	/**
	 * Paths appended to the listing URL; API_SEARCH serves both getCategoryData overloads.
	 */
	public static final String API_SEARCH = "/api/search";
	
	public static final String API_ID = "/api/id/:";
	
	private static final String API_CATEGORIES = "/api/categories";

    /**
     * Page size sent as per_page by both getCategoryData calls, kept as a string because the
     * parameter maps hold strings.
     */
    private static final String PER_PAGE_COUNT = "500";

    /**
     * Calendar feed address requested by GET with no parameters when the caller supplies no URL.
     */
    private static final String GOOGLE_CALENDAR_URL = "http://www.google.com/calendar/feeds/calendar-owner%40mail.example/private-CALENDAR_PRIVATE_KEY/full?alt=jsonc";

    public static void getAllCategories(AsyncCallback<?> callback, String apiKey) {
        Map<String, String> params = getEmptyParams();
        params.put("api_key", apiKey);
        String searchUrl = getBaseUrl() + API_CATEGORIES;
        executeWrappedPostRequest(searchUrl, params, callback);
    }

    /**
     * Same request as the method above, but sent to a caller-supplied URL instead of the listing
     * URL plus API_CATEGORIES.
     */
    public static void getAllCategories(AsyncCallback<?> callback, String apiKey, String url) {
        Map<String, String> params = getEmptyParams();
        params.put("api_key", apiKey);
        executeWrappedPostRequest(url, params, callback);
    }

    public static void getCategoryData(AsyncCallback<?> callback, String apiKey, String category,
            String feed, String filterKey) {
        Map<String, String> params = getEmptyParams();
        params.put("api_key", apiKey);
        params.put(PER_PAGE, PER_PAGE_COUNT);
        // Each non-empty part is joined to the earlier ones with AND. With category news, feed
        // local and filter x the query is category:news AND category: local AND (x); with only
        // filter x it is (x).
        String query = null;
        if (ValidUtils.isNotEmptyString(category)) {
            query = "category:" + category;
        }

        if (ValidUtils.isNotEmptyString(feed)) {
            query = (query == null ? "" : query + " AND ") + "category: " + feed;
        }

        if (ValidUtils.isNotEmptyString(filterKey)) {
            query = (query == null ? "" : query + " AND ") + "(" + filterKey + ")";
        }

        // When all three parts are empty, no query parameter is sent at all.
        if (query != null) {
            params.put(QUERY, query);
        }
        String searchUrl = getBaseUrl() + API_SEARCH;
        executeWrappedPostRequest(searchUrl, params, callback);
    }

    public static void getCategoryData(AsyncCallback<?> callback, String apiKey, String searchQuery,
            String filterKey) {
        Map<String, String> params = getEmptyParams();
        params.put("api_key", apiKey);
        params.put(PER_PAGE, PER_PAGE_COUNT);
        String query = null;
        // The search query passes through unchanged, and any filter is ANDed after it in
        // parentheses: q and x give q AND (x).
        if (ValidUtils.isNotEmptyString(searchQuery)) {
            query = searchQuery;
        }

        if (ValidUtils.isNotEmptyString(filterKey)) {
            query = (query == null ? "" : query + " AND ") + "(" + filterKey + ")";
        }

        if (query != null) {
            params.put(QUERY, query);
        }
        String searchUrl = getBaseUrl() + API_SEARCH;
        executeWrappedPostRequest(searchUrl, params, callback);
    }

    public static void getGoogleCalendarData(AsyncCallback<?> callback) {
        // No parameter map is passed; the whole request is in the URL.
        executeWrappedGetRequest(GOOGLE_CALENDAR_URL, null, callback);
    }

    public static void getGoogleCalendarData(String googleCalendarUrl, AsyncCallback<?> callback) {
        executeWrappedGetRequest(googleCalendarUrl, null, callback);
    }

    /**
     * Returns the same AppConfig listing URL as getCityHostUrl, so search calls and listing calls
     * share one host.
     */
    private static String getBaseUrl() {
        return AppConfig.instance().getListingUrl();
    }

    public static void getRestaurants(AsyncCallback<?> callback, String subType, String encodedKey) {
        // With a subtype, the restaurant and shop lookups use the same subtypes path. They differ
        // only in the fallback path used when subType is empty or null.
        if (ValidUtils.isNotEmptyString(subType)) {
            executeWrappedGetRequest(getCityHostUrl()
                    + "/businesses/subtypes/" + subType + "/listing.json?api_key=123&count=100"
                    + getFilterParam(encodedKey), null, callback);
        } else {
            executeWrappedGetRequest(getCityHostUrl() + "/businesses/Restaurant/listing.json?api_key=123&count=100"
                    + getFilterParam(encodedKey), null, callback);
        }
    }

    public static void getShops(AsyncCallback<?> callback, String subType, String encodedKey) {
        if (ValidUtils.isNotEmptyString(subType)) {
            executeWrappedGetRequest(getCityHostUrl()
                    + "/businesses/subtypes/" + subType + "/listing.json?api_key=123&count=100"
                    + getFilterParam(encodedKey), null, callback);
        } else {
            executeWrappedGetRequest(getCityHostUrl()
                    + "/businesses/Business/listing.json?api_key=123&count=100"
                            + getFilterParam(encodedKey), null,
                    callback);
        }
    }

    public static void getRecreations(AsyncCallback<?> callback, String subType, String encodedKey) {
        // For recreation and attractions the subtype is a path segment before listing.json; an
        // empty subtype requests the listing without that segment.
        if (ValidUtils.isNotEmptyString(subType)) {
            executeWrappedGetRequest(getCityHostUrl()
                    + "/recreation/" + subType + "/listing.json?api_key=123&count=100"
                    + getFilterParam(encodedKey), null, callback);
        } else {
            executeWrappedGetRequest(getCityHostUrl()
                    + "/recreation/listing.json?api_key=123&count=100"
                            + getFilterParam(encodedKey), null,
                    callback);
        }
    }

    public static void getAttractions(AsyncCallback<?> callback, String subType, String encodedKey) {
        if (ValidUtils.isNotEmptyString(subType)) {
            executeWrappedGetRequest(getCityHostUrl()
                    + "/attractions/" + subType + "/listing.json?api_key=123&count=100"
                    + getFilterParam(encodedKey), null, callback);
        } else {
            executeWrappedGetRequest(getCityHostUrl()
                    + "/attractions/listing.json?api_key=123&count=100"
                            + getFilterParam(encodedKey), null,
                    callback);
        }
    }

    public static void getCityHelpItems(AsyncCallback<?> callback, String encodedKey) {
        executeWrappedGetRequest(getCityHostUrl()
                + "/citydirectory/directory.json?api_key=123&count=100"
                        + getFilterParam(encodedKey), null, callback);
    }

    public static void getCalendarItems(AsyncCallback<?> callback, String encodedKey) {
        // Calendar events come from the fixed host, not from the configurable listing URL.
        executeWrappedGetRequest(getOgdenHostUrl()
                + "/calendar/events.json?api_key=123&count=100"
                + getFilterParam(encodedKey), null, callback);
    }

    public static void getTheaters(AsyncCallback<?> callback, String encodedKey) {
        // Theater and movie lists ask for count=1000, while the other listings ask for 100.
        executeWrappedGetRequest(getOgdenHostUrl()
                + "/movietimes/theaters.json?api_key=123&count=1000"
                        + getFilterParam(encodedKey), null, callback);
    }

    public static void getTheaterInfo(AsyncCallback<?> callback, String theaterID) {
        // theaterID is placed into the path as given, with no encoding, and the reply holds the
        // showtimes for that one theater.
        executeWrappedGetRequest(getOgdenHostUrl() + "/movietimes/theaters/" + theaterID
                + "/showtimes.json?api_key=123", null, callback);
    }

    public static void getMovies(AsyncCallback<?> callback, String encodedKey) {
        executeWrappedGetRequest(getOgdenHostUrl()
                + "/movietimes/movies.json?api_key=123&count=1000"
                + getFilterParam(encodedKey), null, callback);
    }

    public static void getShowTimes(AsyncCallback<?> callback) {
        // Returns every showtime with no search filter; MovieTheaterController caches this list.
        executeWrappedGetRequest(getOgdenHostUrl()
                + "/movietimes/showtimes.json?api_key=123&count=1000", null, callback);
    }

    public static void getMovieInfo(AsyncCallback<?> callback, String movieID) {
        executeWrappedGetRequest(getOgdenHostUrl() + "/movietimes/movies/" + movieID
                + "/showtimes.json?api_key=123", null, callback);
    }

    public static void getShoppingsSubtypes(AsyncCallback<?> callback) {
        executeWrappedGetRequest(getCityHostUrl()
                + "/businesses/Business/subtypes.json?api_key=123&count=100", null, callback);
    }

    public static void getRestaurantsSubtypes(AsyncCallback<?> callback) {
        executeWrappedGetRequest(getCityHostUrl()
                + "/businesses/Restaurant/subtypes.json?api_key=123&count=100", null, callback);
    }

    public static void getAttractionsSubtypes(AsyncCallback<?> callback) {
        executeWrappedGetRequest(getCityHostUrl() + "/attractions/types.json?api_key=123&count=100", null, callback);
    }

    public static void getRecreationSubtypes(AsyncCallback<?> callback) {
        executeWrappedGetRequest(getCityHostUrl() + "/recreation/types.json?api_key=123&count=100", null, callback);
    }

    public static void getReportTypes(AsyncCallback<?> callback) {
        executeWrappedGetRequest(getOgdenHostUrl() + "/311/services.json", null, callback);
    }

    /**
     * LATITUDE through MEDIA_URL are the form keys reportIssue fills, and PER_PAGE and QUERY are
     * used by the search calls.
     */
    public static final String LATITUDE = "lat";

    public static final String LONGITUDE = "long";

    public static final String JURISDICTION = "jurisdiction_id";

    public static final String SERVICE_CODE = "service_code";

    public static final String COMMENTS = "comments";

    public static final String ADDRESS = "address";

    public static final String FIRST_NAME = "first_name";

    public static final String LAST_NAME = "last_name";

    public static final String EMAIL = "email";

    public static final String PHONE = "phone";

    public static final String MEDIA_URL = "media_url";

    public static final String PER_PAGE = "per_page";

    public static final String QUERY = "query";

    public static final String BRAND = "brand";

    public static final String APP_VERSION = "app[version]";

    public static void reportIssue(AsyncCallback<?> callback, String lat, String lng,
            String serviceCode, String comments, String address, String firstName,
            String lastName, String email, String phone, String mediaUrl) {
        Map<String, String> params = getEmptyParams();
        // lat and lng are checked together and added as a pair, so a report never carries only one
        // of them.
        if (isNotEmpty(lat, lng)) {
            params.put(LATITUDE, lat);
            params.put(LONGITUDE, lng);
        }
        // The key and jurisdiction are always sent. Every other field is added only when
        // isNotEmpty accepts it, so fields it rejects are left out of the form instead of being
        // sent empty.
        params.put("api_key", "123");
        params.put(JURISDICTION, "ci.ogden.ut.us");
        if (isNotEmpty(serviceCode)) {
            params.put(SERVICE_CODE, serviceCode);
        }
        if (isNotEmpty(comments)) {
            params.put(COMMENTS, comments);
        }
        if (isNotEmpty(address)) {
            params.put(ADDRESS, address);
        }
        if (isNotEmpty(firstName)) {
            params.put(FIRST_NAME, firstName);
        }
        if (isNotEmpty(lastName)) {
            params.put(LAST_NAME, lastName);
        }
        if (isNotEmpty(email)) {
            params.put(EMAIL, email);
        }
        if (isNotEmpty(phone)) {
            params.put(PHONE, phone);
        }
        if (isNotEmpty(mediaUrl)) {
            params.put(MEDIA_URL, mediaUrl);
        }
        // Posted as form parameters to the requests endpoint on the fixed host.
        executeWrappedPostRequest(getOgdenHostUrl() + "/311/requests.json", params, callback);
    }

    /**
     * Uploads on the calling thread and blocks until the server answers. Returns null when the
     * upload fails in any way, since sendPhoto then yields null and getMediaUrl passes null
     * through; otherwise CityJSONParser extracts the URL from the reply.
     */
    public static String sendPhotoAndGetUrl(byte[] photoData) {
        String response = sendPhoto(getOgdenHostUrl()
                + "/ImageUpload/postimage.json", photoData);
        return getMediaUrl(response);
    }

    /**
     * Appends the value exactly as given, with no escaping here, so callers pass it already
     * URL-encoded. Null gives an empty string, while an empty string still yields "&search=" with
     * no value.
     */
    private static String getFilterParam(String filter) {
        String result = "";
        if (filter != null) {
            result = "&search=" + filter;
        }
        return result;
    }

    private static String getCityHostUrl() {
        return AppConfig.instance().getListingUrl();
    }

    private static String getOgdenHostUrl() {
        // A fixed address that AppConfig does not affect.
        return "http://api.city-services.example";
    }

    private static String sendPhoto(String urlstring, byte[] data) {

        // HTTP Requests
        HttpResponse response;
        String responseString = null;
        try {
            // Prepare a request object
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(urlstring);
            // The image bytes go in a multipart part named uploaded, labelled as JPEG with the
            // file name capture.jpg.
            ByteArrayBody bab = new ByteArrayBody(data, "image/jpeg", "capture.jpg");
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            reqEntity.addPart("uploaded", bab);
            httppost.setEntity(reqEntity);
            response = httpclient.execute(httppost);
            // The reply is read in full before the connection manager shuts down, since shutting
            // down first would release the connection with the body still unread.
            responseString = getMessageFromResponse(response);
            httpclient.getConnectionManager().shutdown();
        } catch (Throwable notnecessary) {
            // some errors when dealing with image upload
        }
        // Null unless both the request and the reading of the reply succeeded, because every
        // Throwable above is swallowed.
        return responseString;
    }

    private static String getMediaUrl(String response) {
        if (response == null)
            return null;
        return CityJSONParser.getMediaUrl(response);
    }

    private static String getMessageFromResponse(HttpResponse response)
            throws UnsupportedEncodingException, IllegalStateException, IOException {
        StringBuilder s = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
                .getContent(), "UTF-8"));
        // Lines are joined with no separator, so a body of a, newline, b comes back as ab; line
        // breaks inside the reply are dropped.
        while (true) {
            String sResponse = reader.readLine();
            if (sResponse == null)
                break;
            s.append(sResponse);
        }
        reader.close();
        return s.toString();
    }
}
