/*
 * Holds two shapes of data. getMovieItems fills only movieId and title. getShowTimes fills
 * movieId, movieName, the theater's id and name, and time, and leaves title null. The inherited
 * start date stays null in both.
 */
package com.selvibex.core.city.entities;

/**
 * A movie, or one showtime of a movie at a theater.
 */
public class MovieEntity extends BaseCityEntity {

    private String movieId;

    private String title;

    private String movieName;

    private String theaterId;

    private String theaterName;

    /**
     * The showtime is kept as the server's raw string; it is not parsed into the inherited start
     * date.
     */
    private String time;

    public String getMovieId() {
        return movieId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMovieName() {
        return movieName;
    }

    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    public String getTheaterId() {
        return theaterId;
    }

    public void setTheaterId(String theaterId) {
        this.theaterId = theaterId;
    }

    public String getTheaterName() {
        return theaterName;
    }

    public void setTheaterName(String theaterName) {
        this.theaterName = theaterName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
