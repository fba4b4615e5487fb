/*
 * Checks three parts of the core API under Robolectric: AppConfig's required and fallback keys,
 * DateUtils' parsing and sorting, and RssReader's merging of several feeds. The config test swaps
 * the cached config root through reflection and puts it back in a finally block. The date test
 * restores the default time zone the same way, so neither change leaks into other tests. Feeds are
 * written to temporary files and read through file: URLs, so no network is needed.
 */
package com.selvibex.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.entities.RssFeedItem;
import com.selvibex.core.entities.StorySynopsisItem;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of AppConfig, DateUtils and RssReader. */
@RunWith(RobolectricTestRunner.class)
public class CoreApiTest {

    @Test
    public void appConfigRequiredKeysThrowOptionalOnesFallBack() throws Exception {
        AppConfig config = AppConfig.instance();
        // The config is read through the application's context, so it is set before any getter
        // runs.
        config.setContext(RuntimeEnvironment.getApplication());
        assertEquals("http:// https:// city", config.getServiceBaseProtocol() + " "
                + config.getServiceSecurityBaseProtocol() + " " + config.getAppType());
        try {
            // The parsed asset is cached, so a config lacking the keys is put in its place.
            configRoot("{recently_time:'soon'}");
            // With these keys missing, both protocol getters throw instead of falling back.
            assertThrows(RuntimeException.class, config::getServiceBaseProtocol);
            assertThrows(RuntimeException.class, config::getServiceSecurityBaseProtocol);
            // The optional getters fall back: the brand host, the brand name, and a recently time
            // of 25, since 'soon' is not a number. The app type comes back null and the listing
            // URL empty.
            assertEquals(Arrays.asList("https://dev.brand.example", "SampleBrand", 25, null, ""), Arrays.asList(
                    config.getBrandHostUrl(), config.getBrandName(), config.getRecentlyTime(), config.getAppType(),
                    config.getListingUrl()));
        } finally {
            configRoot(null);
        }
    }

    @Test
    public void dateUtilsParsesAndSorts() {
        // The +02:00 offset is honored: the expected instant is 7,200,000 ms (two hours) before
        // 10:20:30 UTC.
        assertEquals(new Date(1335860430000L), DateUtils.parseDate("2012-05-01T10:20:30.000+02:00",
                DateUtils.DATE_FULL_FORMAT));
        // A date-only string gives null with DATE_FORMAT rather than throwing.
        assertNull(DateUtils.parseDate("2012-05-01", DateUtils.DATE_FORMAT));
        TimeZone zone = TimeZone.getDefault();
        // Moving the default zone away from UTC shows how the trailing Z is read: the expected
        // value is 10:20:30 UTC, not 10:20:30 in Denver.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
        try {
            assertEquals(new Date(1335867630000L), DateUtils.parseDate("2012-05-01T10:20:30Z",
                    DateUtils.DATE_SPECIAL_FORMAT));
        } finally {
            TimeZone.setDefault(zone);
        }
        BaseCityEntity early = entity(1000), late = entity(2000), undated = new BaseCityEntity();
        List<BaseCityEntity> entities = new ArrayList<>(Arrays.asList(late, null, undated, early));
        // Ascending puts the null entry first, then the entity with no start date, then the dates
        // in order; descending is the exact reverse.
        entities.sort(new DateUtils.SortBaseCityEntityByDateAsc());
        assertEquals(Arrays.asList(null, undated, early, late), entities);
        entities.sort(new DateUtils.SortBaseCityEntityByDateDesc());
        assertEquals(Arrays.asList(late, early, undated, null), entities);
    }

    @Test
    public void rssReaderReadsFeedsInOrderAndKeepsItemsBeforeAFailure() throws Exception {
        String good = rss("<item><title>A</title><description>\n\tBig\n news\t </description>"
                + "<pubDate>Tue, 01 May 2012 10:00:00 GMT</pubDate></item><item><title>B</title></item>");
        String bad = rss("<item><title>C</title></item><item><title>D</title><pubDate>someday</pubDate></item>");
        // The middle feed has no URL; it adds nothing, and reading goes on to the third feed. In
        // the third feed C is kept, and D, whose pubDate cannot be parsed, ends that feed.
        List<StorySynopsisItem> stories = RssReader.instance().getStorySynopsesList(
                Arrays.asList(feed(good), feed(null), feed(bad)));
        assertEquals("[A, B, C]", stories.stream().map(StorySynopsisItem::getTitle).collect(Collectors.toList())
                .toString());
        // The description's tabs and newlines collapse to single spaces and are trimmed, and the
        // GMT pubDate becomes 10:00:00 UTC. Item B, which has neither, gets a null synopsis and a
        // null date.
        assertEquals("Big news " + new Date(1335866400000L) + " null null", stories.get(0).getSynopsis() + " "
                + stories.get(0).getDatePublished() + " " + stories.get(1).getSynopsis() + " "
                + stories.get(1).getDatePublished());
    }

    private static void configRoot(String json) throws Exception {
        // Writes AppConfig's private parsed root by reflection; null clears it.
        Field root = AppConfig.class.getDeclaredField("_baseConfigRoot");
        root.setAccessible(true);
        root.set(AppConfig.instance(), json == null ? null : new JSONObject(json));
    }

    private static BaseCityEntity entity(long start) {
        BaseCityEntity entity = new BaseCityEntity();
        entity.setStartDate(new Date(start));
        return entity;
    }

    /** A file: URL of an RSS document holding the items. */
    private static String rss(String items) throws Exception {
        Path file = Files.createTempFile("feed", ".xml");
        // Each call makes a new temporary file and wraps the items in a minimal rss/channel
        // document with a title.
        Files.writeString(file, "<rss><channel><title>News</title>" + items + "</channel></rss>");
        return file.toUri().toString();
    }

    private static RssFeedItem feed(String url) {
        RssFeedItem feed = new RssFeedItem();
        feed.setUrl(url);
        return feed;
    }
}
