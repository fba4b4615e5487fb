/*
 * Caches three lists fetched through CityHttpUtils and parsed by CityJSONParser: showtimes, movies
 * and theaters. Each lookup checks whether its list is stored, and if not, sends a request and
 * blocks the calling thread for up to eight seconds in delay. The synchronized save methods end
 * that wait with notifyAll when a callback stores a list. A list that is still missing after the
 * wait makes the lookup return an empty map or null. Calling requestData early lets later lookups
 * find the lists already loaded.
 */
package com.selvibex.core.city.utils;

import android.util.Log;

import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.MovieEntity;
import com.selvibex.core.city.entities.TheaterEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MovieTheaterController {

    private static MovieTheaterController _sharedInstance;

    /**
     * Null means not loaded; each save replaces the whole list.
     */
    private List<BaseCityEntity> theaters;

    private List<BaseCityEntity> movies;

    private List<BaseCityEntity> showTimes;



    public static MovieTheaterController instance() {
        if (_sharedInstance == null) {
            _sharedInstance = new MovieTheaterController();
        }
        return _sharedInstance;
    }

    private MovieTheaterController() {
    }

    public boolean isShowTimesLoaded() {
        return showTimes != null;
    }

    /**
     * Runs from the request callback. notifyAll wakes every thread waiting in delay, whichever
     * list it wanted, and storing null leaves the list marked as not loaded.
     */
    public synchronized void saveShowTimes(List<BaseCityEntity> items) {
        showTimes = items;
        notifyAll();
    }

    public boolean isMoviesLoaded() {
        return movies != null;
    }

    public synchronized void saveMovies(List<BaseCityEntity> items) {
        movies = items;
        notifyAll();
    }

    public boolean isTheatersLoaded() {
        return theaters != null;
    }

    public synchronized void saveTheaters(List<BaseCityEntity> items) {
        theaters = items;
        notifyAll();
    }

    public Map<String, String> getTheatersToMovieMap(String movieId) {
        Map<String, String> linkingMap = new LinkedHashMap<String, String>();
        if (!isShowTimesLoaded()) {
            requestShowTimes();
            // The request is asynchronous; once delay returns, the loop reads showTimes as it then
            // stands, and finds nothing while it is still not loaded.
            delay(8000);
        }
        // Any save wakes every waiter, so the wait can end early when movies or theaters arrive
        // first; this check then returns an empty map.
        if (!isShowTimesLoaded())
            return linkingMap;
        // movieId must be non-null, and each showtime entry is read as a MovieEntity. Times for
        // one theater are joined in list order, so entries at 7:00 and 9:30 give 7:00 | 9:30, and
        // theaters keep their first-seen order.
        for (BaseCityEntity item : showTimes) {
            if (movieId.equals(((MovieEntity) item).getMovieId())) {
                String theaterName = ((MovieEntity) item).getTheaterName();
                if (linkingMap.containsKey(theaterName)) {
                    String time = linkingMap.get(theaterName);
                    time += " | " + ((MovieEntity) item).getTime();
                    linkingMap.put(theaterName, time);
                } else
                    linkingMap.put(theaterName, ((MovieEntity) item).getTime());
            }
        }
        return linkingMap;
    }

    /**
     * Same as the method above with the roles swapped: keys are movie names, and entries are
     * matched on theater ID.
     */
    public Map<String, String> getMoviesToTheaterMap(String theaterId) {
        Map<String, String> linkingMap = new LinkedHashMap<String, String>();
        if (!isShowTimesLoaded()) {
            requestShowTimes();
            delay(8000);
        }
        if (!isShowTimesLoaded())
            return linkingMap;
        for (BaseCityEntity item : showTimes) {
            if (theaterId.equals(((MovieEntity) item).getTheaterId())) {
                String movieName = ((MovieEntity) item).getMovieName();
                if (linkingMap.containsKey(movieName)) {
                    String time = linkingMap.get(movieName);
                    time += " | " + ((MovieEntity) item).getTime();
                    linkingMap.put(movieName, time);
                } else
                    linkingMap.put(movieName, ((MovieEntity) item).getTime());
            }
        }
        return linkingMap;
    }

    /**
     * Returns the first theater whose name matches exactly, or null when none matches or the list
     * did not load in time.
     */
    public BaseCityEntity getTheaterByName(String theaterName) {
        if (!isTheatersLoaded()) {
            requestAllTheaters();
            delay(8000);
        }
        if (!isTheatersLoaded())
            return null;
        for (BaseCityEntity item : theaters) {
            if (theaterName.equals(((TheaterEntity) item).getName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches on the entry's title with an exact, case-sensitive comparison.
     */
    public BaseCityEntity getMovieByName(String movieName) {
        if (!isMoviesLoaded()) {
            requestAllMovies();
            delay(8000);
        }
        if (!isMoviesLoaded())
            return null;
        for (BaseCityEntity item : movies) {
            if (movieName.equals(((MovieEntity) item).getTitle())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sends all three requests without waiting. Calling it again, or running a lookup while a
     * request is still pending, sends another request.
     */
    public void requestData() {
        requestShowTimes();
        requestAllMovies();
        requestAllTheaters();
    }

    /**
     * Waits until a save method stores data or millis pass. Errors while waiting are only logged;
     * callers continue either way.
     */
    private synchronized void delay(final int millis) {
        try {
            // wait gives up this object's monitor, which lets a save method enter and call
            // notifyAll.
            wait(millis);
        } catch (Throwable e) {
            Log.e("MovieTheaterController", "waiting error");
        }
    }

    private void requestShowTimes() {
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                List<BaseCityEntity> items = CityJSONParser.getShowTimes(result);
                saveShowTimes(items);
            }
        };
        CityHttpUtils.getShowTimes(callback);
    }

    private void requestAllMovies() {
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                List<BaseCityEntity> items = CityJSONParser.getMovieItems(result);
                saveMovies(items);
            }
        };
        // A null filter becomes no search parameter in getFilterParam, so this fetch and the
        // theater fetch load the full lists.
        CityHttpUtils.getMovies(callback, null);
    }

    private void requestAllTheaters() {
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                List<BaseCityEntity> items = CityJSONParser.getTheaterItems(result);
                saveTheaters(items);
            }
        };
        CityHttpUtils.getTheaters(callback, null);
    }

}
