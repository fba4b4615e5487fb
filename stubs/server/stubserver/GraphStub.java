/*
 * Part of the stand-in server (see StubServer): Facebook's Graph API: /me and /me/friends for an access token,
 * from stubs/data/facebook.json (tokens, people, friendships).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphStub implements StubServer.Area {

    public boolean handle(HttpExchange exchange, String path) throws IOException {
        if (!path.equals("/me") && !path.equals("/me/friends")) {
            return false;
        }
        try {
            String uid = personOf(StubServer.params(exchange).get("access_token"));
            if (uid == null) {
                JSONObject error = new JSONObject().put("type", "OAuthException").put("message", "Invalid OAuth access token.");
                StubServer.send(exchange, 400, "application/json", new JSONObject().put("error", error).toString());
            } else if (path.equals("/me")) {
                StubServer.sendJson(exchange, person(uid));
            } else {
                // A friendship is a pair of ids; the friends are the other ends of the pairs holding uid.
                JSONArray pairs = data().getJSONArray("friendships");
                JSONArray friends = new JSONArray();
                for (int i = 0; i < pairs.length(); i++) {
                    JSONArray pair = pairs.getJSONArray(i);
                    int at = uid.equals(pair.getString(0)) ? 1 : uid.equals(pair.getString(1)) ? 0 : -1;
                    if (at >= 0) {
                        friends.put(person(pair.getString(at)));
                    }
                }
                StubServer.sendJson(exchange, new JSONObject().put("data", friends));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return true;
    }

    /**
     * The Facebook id of the person whose access token this is, or null.
     */
    static String personOf(String token) throws IOException, JSONException {
        return token == null ? null : data().getJSONObject("tokens").optString(token, null);
    }

    /**
     * The person as Graph describes one: {"id", "name"}.
     */
    static JSONObject person(String uid) throws IOException, JSONException {
        return new JSONObject().put("id", uid).put("name", data().getJSONObject("people").getString(uid));
    }

    private static JSONObject data() throws IOException, JSONException {
        return new JSONObject(StubServer.readData("facebook.json"));
    }
}
