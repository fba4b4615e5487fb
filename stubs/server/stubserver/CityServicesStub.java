/*
 * Part of the stand-in server (see StubServer): the city listings by kind, the city-services host's 311, image upload, calendar and movie times.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityServicesStub implements StubServer.Area {

    /** The 311 requests kept, each as its params; a request's id is its place here plus one. */
    public static final List<Map<String, String>> REQUESTS = new ArrayList<>();

    private static final List<byte[]> PHOTOS = new ArrayList<>();

    public boolean handle(HttpExchange exchange, String path) throws IOException {
        try {
            String[] p = path.substring(1).split("/");
            String last = p[p.length - 1];
            if (p[0].matches("businesses|recreation|attractions|citydirectory")) {
                // businesses/<kind>/..., businesses/subtypes/<subtype>/listing.json, <kind>/<subtype>/listing.json
                String kind = p[0].equals("businesses") ? p[1] : p[0];
                String subtype = p.length == 4 ? p[2] : p.length == 3 && !p[0].equals("businesses") ? p[1] : null;
                StubServer.sendJson(exchange, last.endsWith("types.json") ? subtypes(kind)
                        : listings(kind, subtype, StubServer.params(exchange)));
            } else if (path.equals("/calendar/events.json")) {
                StubServer.sendJson(exchange, new JSONArray(StubServer.readData("events.json")));
            } else if (path.equals("/311/services.json")) {
                StubServer.sendJson(exchange, new JSONArray(StubServer.readData("services.json")));
            } else if (path.equals("/311/requests.json")) {
                Map<String, String> params = StubServer.params(exchange);
                if (!params.containsKey("api_key") || !params.containsKey("jurisdiction_id")) {
                    StubServer.send(exchange, 400, "text/plain", "api_key and jurisdiction_id are required");
                    return true;
                }
                synchronized (REQUESTS) {
                    REQUESTS.add(params);
                    StubServer.sendJson(exchange, new JSONArray().put(new JSONObject().put("service_request_id",
                            String.valueOf(REQUESTS.size()))));
                }
            } else if (path.equals("/ImageUpload/postimage.json")) {
                synchronized (PHOTOS) {
                    PHOTOS.add(StubServer.multipart(exchange).get("uploaded"));
                    StubServer.sendJson(exchange, new JSONObject().put("media_url",
                            "http://api.city-services.example/ImageUpload/" + PHOTOS.size() + ".jpg"));
                }
            } else if (path.matches("/ImageUpload/\\d+\\.jpg")) {
                int n = Integer.parseInt(last.substring(0, last.length() - 4));
                if (n < 1 || n > PHOTOS.size()) {
                    StubServer.send(exchange, 404, "text/plain", "no such photo");
                } else {
                    StubServer.send(exchange, 200, "image/jpeg", PHOTOS.get(n - 1));
                }
            } else if (path.matches("/movietimes/(theaters|movies|showtimes)\\.json")) {
                StubServer.sendJson(exchange, new JSONArray(StubServer.readData(last)));
            } else if (path.matches("/movietimes/(theaters|movies)/[^/]+/showtimes\\.json")) {
                // theaters/<id>/showtimes.json or movies/<id>/showtimes.json
                String key = p[1].equals("theaters") ? "theater_id" : "movie_id";
                JSONArray all = new JSONArray(StubServer.readData("showtimes.json"));
                JSONArray result = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString(key).equals(p[2])) {
                        result.put(all.getJSONObject(i));
                    }
                }
                StubServer.sendJson(exchange, result);
            } else {
                return false;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return true;
    }

    /**
     * The listings of a kind ("subtypes" stands for both business kinds), of the subtype when one
     * is given, matching the search, at most count of them.
     */
    private static JSONArray listings(String kind, String subtype, Map<String, String> params)
            throws IOException, JSONException {
        int count = Integer.parseInt(params.getOrDefault("count", "100"));
        String search = params.get("search");
        JSONArray result = new JSONArray();
        for (JSONObject listing : ListingStub.listings()) {
            String itsKind = listing.getString("kind");
            if ((kind.equals("subtypes") ? itsKind.matches("Restaurant|Business") : itsKind.equals(kind))
                    && (subtype == null || subtype.equals(listing.getString("subtype")))
                    && (search == null || ListingStub.contains(listing, search)) && result.length() < count) {
                result.put(ListingStub.listingReply(listing));
            }
        }
        return result;
    }

    /** The distinct subtypes of a kind, in the order of the listings. */
    private static JSONArray subtypes(String kind) throws IOException, JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject listing : ListingStub.listings()) {
            if (listing.getString("kind").equals(kind) && !names.contains(listing.getString("subtype"))) {
                names.add(listing.getString("subtype"));
            }
        }
        return new JSONArray(names);
    }
}
