/*
 * Part of the stand-in server (see StubServer): the brand server's news topics and Twitter tags, the news feeds' RSS files and Google Calendar's feed.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsStub implements StubServer.Area {

    public boolean handle(HttpExchange exchange, String path) throws IOException {
        try {
            if (path.equals("/news/topics.json") || path.equals("/twitter/searches.json")) {
                String name = path.startsWith("/news/") ? "news.json" : "twitter.json";
                StubServer.send(exchange, 200, "application/json; charset=utf-8", StubServer.readData(name));
            } else if (path.startsWith("/rss/")) {
                // Only the last segment of the path is used, so every path under /rss/ that ends
                // in the same file name gets the same data file, whichever folder or host the real
                // feed is under.
                String name = "rss/" + new File(path).getName();
                StubServer.send(exchange, 200, "application/rss+xml; charset=utf-8", StubServer.readData(name));
            } else if (path.matches("/calendar/feeds/[^/]+/private-CALENDAR_PRIVATE_KEY/full")) {
                StubServer.sendJson(exchange, calendar());
            } else {
                return false;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return true;
    }

    /**
     * The events of stubs/data/events.json in Google's jsonc shape, in the file's order.
     */
    private static JSONObject calendar() throws IOException, JSONException {
        JSONArray events = new JSONArray(StubServer.readData("events.json"));
        JSONArray items = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            JSONObject when = new JSONObject().put("start", event.getString("start")).put("end", event.getString("end"));
            items.put(new JSONObject().put("title", event.getString("title")).put("details", event.getString("details"))
                    .put("location", event.getString("location")).put("when", new JSONArray().put(when)));
        }
        return new JSONObject().put("data", new JSONObject().put("items", items));
    }
}
