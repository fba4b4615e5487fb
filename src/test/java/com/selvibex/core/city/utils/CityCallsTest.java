/*
 * Runs CityHttpUtils' listing, directory, calendar and 311 calls, and MovieTheaterController's
 * lookups, against StubServer. The server is started before each test, with the config's context
 * set. The calls are asynchronous: body passes in a callback that stores the reply, then waits
 * through AppStart.idleUntil until the reply arrives. names parses a listing reply down to its
 * names. Tests that stop the server to check failures restart it in a finally block. The movie
 * lookups block, so they run in FutureTasks on their own threads while the test waits for them.
 */
package com.selvibex.core.city.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.ListingEntity;
import com.selvibex.core.city.entities.MovieEntity;
import com.selvibex.core.city.entities.TheaterEntity;
import com.selvibex.saltlake.AppStart;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CityServicesStub;
import stubserver.StubServer;

/** CityHttpUtils' listings and 311 calls and MovieTheaterController against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CityCallsTest {

    @Before
    public void setUp() throws Exception {
        // AppConfig needs a context before the calls read their settings from it.
        AppConfig.instance().setContext(RuntimeEnvironment.getApplication());
        StubServer.start();
    }

    @Test
    public void restaurantsAllBySubtypeAndSearchAndTheirSubtypes() throws Exception {
        // Null subtype and search give every restaurant, in the stub's order; a subtype together
        // with a search narrows the list to one.
        assertEquals("[Red Iguana, Caffe Niche, Pizzeria Limone]",
                names(cb -> CityHttpUtils.getRestaurants(cb, null, null)));
        assertEquals("[Pizzeria Limone]", names(cb -> CityHttpUtils.getRestaurants(cb, "Pizza", "Limone")));
        // Subtype lists come back as the raw JSON array text.
        assertEquals("[\"Mexican\",\"Cafe\",\"Pizza\"]", body(CityHttpUtils::getRestaurantsSubtypes));
    }

    @Test
    public void otherKindsDirectoryAndEvents() throws Exception {
        assertEquals("[City Creek Center, Trolley Square]", names(cb -> CityHttpUtils.getShops(cb, null, null)));
        // The lowercase "trolley" still finds Trolley Square, so matching ignores case.
        assertEquals("[Trolley Square]", names(cb -> CityHttpUtils.getShops(cb, "Mall", "trolley")));
        assertEquals("[\"Mall\"]", body(CityHttpUtils::getShoppingsSubtypes));
        assertEquals("[Sugar House Park, Liberty Park, Memory Grove Park]",
                names(cb -> CityHttpUtils.getRecreations(cb, "Parks", null)));
        // A search with no subtype looks across all recreations and finds the trail that the Parks
        // subtype leaves out.
        assertEquals("[Mill Creek Canyon Trail]", names(cb -> CityHttpUtils.getRecreations(cb, null, "creek")));
        assertEquals("[\"Parks\",\"Hiking\"]", body(CityHttpUtils::getRecreationSubtypes));
        assertEquals("[Natural History Museum]", names(cb -> CityHttpUtils.getAttractions(cb, null, null)));
        assertEquals("[Natural History Museum]", names(cb -> CityHttpUtils.getAttractions(cb, "Museums", "museum")));
        assertEquals("[\"Museums\"]", body(CityHttpUtils::getAttractionsSubtypes));
        assertEquals("[Main Library]", names(cb -> CityHttpUtils.getCityHelpItems(cb, "library")));
        // With no filter the calendar reply is an array of four items.
        assertEquals(4, new JSONArray(body(cb -> CityHttpUtils.getCalendarItems(cb, null))).length());
    }

    @Test
    public void searchWithoutCategoryStartsWithTheFeedOrFilter() throws Exception {
        // The category is empty here, and the "creek" search is limited by the Trails filter.
        assertEquals("[Mill Creek Canyon Trail]",
                names(cb -> CityHttpUtils.getCategoryData(cb, "k", "", "Trails", "creek")));
        assertEquals("[Liberty Park]", names(cb -> CityHttpUtils.getCategoryData(cb, "k", null, null, "liberty")));
        // The shorter overload, which has no filter argument, finds the same park as passing null
        // for it.
        assertEquals("[Liberty Park]", names(cb -> CityHttpUtils.getCategoryData(cb, "k", "", "liberty")));
    }

    @Test
    public void serviceRequestKeptAndPhotoServed() throws Exception {
        // The first report type listed has the service code pothole.
        assertEquals("pothole", new JSONArray(body(CityHttpUtils::getReportTypes)).getJSONObject(0)
                .getString("service_code"));
        // The reply is an array whose first object carries the new request's id.
        String id = new JSONArray(body(cb -> CityHttpUtils.reportIssue(cb, "40.76", "-111.89", "pothole", "Deep hole",
                "", null, "", "", "", null))).getJSONObject(0).getString("service_request_id");
        // The stub records each request in order, so id n is at index n − 1. The empty and null
        // arguments are not sent, and the API key and jurisdiction, which were not arguments, are
        // added by the call.
        assertEquals(Map.of("lat", "40.76", "long", "-111.89", "api_key", "123", "jurisdiction_id", "ci.ogden.ut.us",
                "service_code", "pothole", "comments", "Deep hole"),
                CityServicesStub.REQUESTS.get(Integer.parseInt(id) - 1));
        byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
        // The URL the upload returns serves the same bytes back.
        assertArrayEquals(jpeg, new URL(CityHttpUtils.sendPhotoAndGetUrl(jpeg)).openStream().readAllBytes());
        StubServer.stop();
        try {
            // With the server down, the upload gives null instead of throwing.
            assertNull(CityHttpUtils.sendPhotoAndGetUrl(jpeg));
        } finally {
            // Restarted even if the assertion fails.
            StubServer.start();
        }
    }

    @Test
    public void movieTimesLoadedOnDemand() throws Exception {
        MovieTheaterController movies = MovieTheaterController.instance();
        // The lookups block while they wait, so they run off the main thread.
        FutureTask<List<Object>> lookups = new FutureTask<>(() -> Arrays.asList(movies.getTheatersToMovieMap("m1"),
                movies.getMoviesToTheaterMap("t1"), ((TheaterEntity) movies.getTheaterByName("Canyon Drive-In")).getId(),
                movies.getTheaterByName("canyon drive-in"), ((MovieEntity) movies.getMovieByName("Salt Flats"))
                        .getMovieId(), movies.getMovieByName("Salt")));
        new Thread(lookups).start();
        // Waits for the lookup thread to finish, so lookups.get() below does not block.
        AppStart.idleUntil(lookups::isDone);
        // A pair's show times are joined with " | ". Name lookups match exactly: "canyon drive-in"
        // in lower case and the partial "Salt" both give null.
        assertEquals("[{Main Street Cinema=7:00 PM | 9:30 PM, Canyon Drive-In=8:30 PM}, {River Run=7:00 PM | 9:30 PM, "
                + "Salt Flats=8:15 PM}, t2, null, m2, null]", lookups.get().toString());
    }

    @Test
    public void movieLookupsFindNothingWhileTheServerIsDown() throws Exception {
        MovieTheaterController movies = MovieTheaterController.instance();
        // Clearing the cached show times, movies and theaters makes each lookup load again, which
        // cannot succeed with the server down.
        movies.saveShowTimes(null);
        movies.saveMovies(null);
        movies.saveTheaters(null);
        StubServer.stop();
        try {
            List<FutureTask<Object>> lookups = Arrays.asList(
                    new FutureTask<>(() -> movies.getTheatersToMovieMap("m1")),
                    new FutureTask<>(() -> movies.getMoviesToTheaterMap("t1")),
                    new FutureTask<>(() -> movies.getTheaterByName("Canyon Drive-In")),
                    new FutureTask<>(() -> movies.getMovieByName("Salt Flats")));
            // The four lookups run at once, each on its own thread.
            lookups.forEach(lookup -> new Thread(lookup).start());
            AppStart.idleUntil(() -> lookups.stream().allMatch(FutureTask::isDone));
            // The failed loads give empty maps for the map lookups and null for the name lookups
            // rather than throwing.
            assertEquals("[{}, {}, null, null]", Arrays.asList(lookups.get(0).get(), lookups.get(1).get(),
                    lookups.get(2).get(), lookups.get(3).get()).toString());
        } finally {
            StubServer.start();
        }
    }

    private static String body(Consumer<AsyncCallback<String>> call) throws Exception {
        // A one-element array, because the anonymous callback cannot assign a local variable.
        final String[] body = new String[1];
        call.accept(new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                body[0] = result;
            }
        });
        // A null body counts as not yet arrived, so this returns only once the call delivers a
        // non-null result.
        AppStart.idleUntil(() -> body[0] != null);
        return body[0];
    }

    private static String names(Consumer<AsyncCallback<String>> call) throws Exception {
        // The body is listing JSON; each entity's name is collected in reply order.
        return CityJSONParser.getListingData(body(call)).stream().map(ListingEntity::getName)
                .collect(Collectors.toList()).toString();
    }
}
