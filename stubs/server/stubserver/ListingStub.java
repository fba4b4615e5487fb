/*
 * Part of the stand-in server (see StubServer): the listing server's categories, search and
 * listing pages, from stubs/data/categories.json and stubs/data/listings.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingStub implements StubServer.Area {

    public boolean handle(HttpExchange exchange, String path) throws IOException {
        try {
            if (path.equals("/api/categories")) {
                StubServer.sendJson(exchange, new JSONArray(StubServer.readData("categories.json")));
            } else if (path.equals("/api/search")) {
                Map<String, String> params = StubServer.params(exchange);
                int perPage = Integer.parseInt(params.getOrDefault("per_page", "20"));
                JSONArray result = new JSONArray();
                for (JSONObject listing : search(params.get("query"))) {
                    if (result.length() < perPage) {
                        result.put(listingReply(listing));
                    }
                }
                StubServer.sendJson(exchange, result);
            } else if (path.startsWith("/api/id/")) {
                JSONObject listing = find(path.substring("/api/id/".length()));
                if (listing == null) {
                    StubServer.send(exchange, 404, "text/html", "<html><body>No such listing</body></html>");
                } else {
                    StubServer.send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>"
                            + listing.getString("name") + "</title></head><body><h1>" + listing.getString("name")
                            + "</h1><p>" + listing.optString("address") + "</p><p><a href=\"http://www.visitutah.example/\">"
                            + "Visit Utah</a></p></body></html>");
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return true;
    }

    /**
     * All listings, in the data file's order.
     */
    public static List<JSONObject> listings() throws IOException, JSONException {
        JSONArray all = new JSONArray(StubServer.readData("listings.json"));
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            result.add(all.getJSONObject(i));
        }
        return result;
    }

    /**
     * The listings matching every term of a query joined by " AND ": "category:X" (or "category:
     * X") asks for a category the listing has, "(text)" for text in its name or address, in any
     * case. A null query matches all.
     */
    static List<JSONObject> search(String query) throws IOException, JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject listing : listings()) {
            boolean matches = true;
            for (String term : query == null ? new String[0] : query.split(" AND ")) {
                term = term.trim();
                if (term.startsWith("category:")) {
                    matches &= hasCategory(listing, term.substring("category:".length()).trim());
                } else if (term.startsWith("(") && term.endsWith(")")) {
                    matches &= contains(listing, term.substring(1, term.length() - 1));
                } else {
                    matches &= contains(listing, term);
                }
            }
            if (matches) {
                result.add(listing);
            }
        }
        return result;
    }

    static boolean contains(JSONObject listing, String text) {
        String wanted = text.trim().toLowerCase(Locale.US);
        return listing.optString("name").toLowerCase(Locale.US).contains(wanted)
                || listing.optString("address").toLowerCase(Locale.US).contains(wanted);
    }

    private static boolean hasCategory(JSONObject listing, String category) throws JSONException {
        JSONArray categories = listing.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getString(i).equals(category)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject find(String id) throws IOException, JSONException {
        for (JSONObject listing : listings()) {
            if (listing.getString("id").equals(id)) {
                return listing;
            }
        }
        return null;
    }

    /**
     * A listing as the app reads it: {"id", "name", "address", "category"}, the categories joined
     * by ", ".
     */
    public static JSONObject listingReply(JSONObject listing) throws JSONException {
        JSONArray categories = listing.getJSONArray("categories");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            names.add(categories.getString(i));
        }
        return new JSONObject().put("id", listing.getString("id")).put("name", listing.getString("name"))
                .put("address", listing.optString("address")).put("category", String.join(", ", names));
    }
}
