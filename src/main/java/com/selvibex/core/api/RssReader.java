/*
 * Downloads RSS documents and turns each rss/channel/item element into a StorySynopsisItem with a
 * title, link, description and publication date. getStorySynopsesList fetches each feed URL in
 * turn on the calling thread through readStorySynopses. It strips newlines and tabs from every
 * synopsis and gathers all items into one list, in feed order and then item order. Parsing is
 * event driven: android.sax listeners fill one shared item and copy it out when each item element
 * closes.
 */
package com.selvibex.core.api;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.selvibex.core.entities.RssFeedItem;
import com.selvibex.core.entities.StorySynopsisItem;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RssReader {
	
	static final String ITEM = "item";

    static final String TITLE = "title";

    static final String LINK = "link";

    static final String PUB_DATE = "pubDate";

    static final String DESCRIPTION = "description";

    private static RssReader instance;

    private RssReader() {
    }

    /**
     * Creates the reader on the first call and returns that same object afterwards; the reader
     * keeps no state between calls.
     */
    public static RssReader instance() {
        if (instance == null) {
            instance = new RssReader();
        }
        return instance;
    }

    public List<StorySynopsisItem> getStorySynopsesList(List<RssFeedItem> rssFeeds) {
    	List<StorySynopsisItem> result = new ArrayList<StorySynopsisItem>();
        for (RssFeedItem item : rssFeeds) {
            String url = item.getUrl();
            // Feeds without a URL are skipped rather than failing the whole list.
            if (url != null) {
            	List<StorySynopsisItem> storySynopsesList = readStorySynopses(url);
            	for (StorySynopsisItem synopsisItem : storySynopsesList) {
            		synopsisItem.setSynopsis(removeSpecialCharacter(synopsisItem.getSynopsis()));
                    result.add(synopsisItem);
            	}
            }
        }
        return result;
    }
    
    /**
     * Deletes line feeds and tabs wherever they occur instead of turning them into spaces, then
     * trims the ends, so "a" + newline + tab + "b " becomes "ab". A null synopsis stays null.
     */
    private String removeSpecialCharacter(String synopsis) {
        String data;
        if (synopsis == null) {
            data = synopsis;
        } else {
            data = synopsis.replace("\n", "");
            data = data.replace("\t", "");
            data = data.trim();
        }
        return data;
    }
    
    private List<StorySynopsisItem> readStorySynopses(String url) {
		final List<StorySynopsisItem> result = new ArrayList<StorySynopsisItem>();
        try {
			URL u = new URL(url);
			// One instance is filled by the child listeners for every item, and the end listener
			// stores a copy and empties it, so stored entries don't all share this instance.
			final StorySynopsisItem story = new StorySynopsisItem();
			// Listeners are attached only along the rss, channel, item path, so items anywhere
			// else in the document are ignored.
			RootElement root = new RootElement("rss");
	        Element item = root.getChild("channel")
	                .getChild(ITEM);
	        item.setEndElementListener(new EndElementListener() {
	            public void end() {
	                result.add(story.copy());
	                // Clearing the fields stops a value from this item carrying over to a later
	                // item that lacks that child element.
	                story.setTitle(null);
	                story.setLink(null);
	                story.setSynopsis(null);
	                story.setDatePublished(null);
	            }
	        });
	        item.getChild(TITLE).setEndTextElementListener(
	                new EndTextElementListener() {
	                    public void end(String title) {
	                        story.setTitle(title);
	                    }
	                });
	        item.getChild(LINK).setEndTextElementListener(
	                new EndTextElementListener() {
	                    public void end(String link) {
	                        story.setLink(link);
	                    }
	                });
	        item.getChild(DESCRIPTION).setEndTextElementListener(
	                new EndTextElementListener() {
	                    public void end(String synopsis) {
	                        story.setSynopsis(synopsis);
	                    }
	                });
	        item.getChild(PUB_DATE).setEndTextElementListener(
	                new EndTextElementListener() {
	                    public void end(String pubDate) {
	                        // An empty pubDate leaves the date null. A non-empty one goes through
	                        // the legacy Date(String) parser, which throws on text it cannot read
	                        // and so ends the parse.
	                        if (pubDate != null && pubDate.length() > 0) {
	                            story.setDatePublished(new Date(pubDate));
	                        } else {
	                            story.setDatePublished(null);
	                        }
	                    }
	                });
	        // try-with-resources closes the stream, and the body is decoded as UTF-8. Any failure
	        // here, including one thrown from a listener, is wrapped and reaches the outer catch.
	        try (InputStream in = u.openStream()) {
                Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (Exception ex) {
        	// Errors are only printed, so the caller gets the items completed before the failure,
        	// which may be an empty list.
        	ex.printStackTrace();
        }

        return result;
    }
}
