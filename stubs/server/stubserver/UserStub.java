/*
 * Part of the stand-in server (see StubServer): the brand server's users: Facebook sign-in, user update and friends association.
 * The users of stubs/data/users.json are read once; users made or updated here are kept in memory only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStub implements StubServer.Area {

    /** The fields of a user that a reply carries, each present ("" when the user has none). */
    private static final String[] FIELDS = { "id", "name", "email", "single_access_token", "oauth_token", "oauth_secret",
            "facebook_session_secret", "facebook_session_key", "facebook_oauth_token", "facebook_uid" };

    private static List<JSONObject> users;

    public synchronized boolean handle(HttpExchange exchange, String path) throws IOException {
        if (!path.matches("/users/(facebook_sign_in|update|friends)\\.json")) {
            return false;
        }
        try {
            Map<String, String> params = StubServer.params(exchange);
            JSONObject user;
            if (path.equals("/users/facebook_sign_in.json")) {
                // The token must be that Facebook id's; the user is found by the id or made from Graph's name.
                String uid = params.get("facebook_uid");
                if (uid == null || !uid.equals(GraphStub.personOf(params.get("facebook_access_token")))) {
                    return refuse(exchange);
                }
                user = find("facebook_uid", uid);
                if (user == null) {
                    user = new JSONObject().put("id", String.valueOf(users.size() + 1))
                            .put("name", GraphStub.person(uid).getString("name")).put("facebook_uid", uid)
                            .put("single_access_token", UUID.randomUUID().toString()).put("updated_at", now());
                    users.add(user);
                }
                user.put("facebook_oauth_token", params.get("facebook_access_token"));
            } else if (path.equals("/users/update.json")) {
                user = find("single_access_token", params.remove("single_access_token"));
                if (user == null) {
                    return refuse(exchange);
                }
                for (Map.Entry<String, String> param : params.entrySet()) {
                    user.put(param.getKey().equals("facebook_access_token") ? "facebook_oauth_token" : param.getKey(),
                            param.getValue());
                }
                user.put("updated_at", now());
            } else if (find("single_access_token", params.get("single_access_token")) == null) {
                return refuse(exchange);
            } else {
                // The friends association: the posted friends ({"uid", "name"}) that are users, by user id.
                JSONArray posted = new JSONArray(params.get("friends"));
                JSONObject friends = new JSONObject();
                for (int i = 0; i < posted.length(); i++) {
                    JSONObject friend = find("facebook_uid", posted.getJSONObject(i).getString("uid"));
                    if (friend != null) {
                        friends.put(friend.getString("id"), new JSONObject().put("name", friend.getString("name"))
                                .put("facebook_uid", friend.getString("facebook_uid"))
                                .put("updated_at", friend.get("updated_at")));
                    }
                }
                StubServer.sendJson(exchange, new JSONObject().put("user", new JSONObject().put("friends", friends)));
                return true;
            }
            JSONObject reply = new JSONObject();
            for (String field : FIELDS) {
                reply.put(field, user.optString(field));
            }
            StubServer.sendJson(exchange, new JSONObject().put("user", reply));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return true;
    }

    private static boolean refuse(HttpExchange exchange) throws IOException {
        StubServer.send(exchange, 401, "application/json", "{\"error\":\"Not authorized\"}");
        return true;
    }

    private static JSONObject find(String field, String value) throws IOException, JSONException {
        if (users == null) {
            users = new ArrayList<>();
            JSONArray all = new JSONArray(StubServer.readData("users.json"));
            for (int i = 0; i < all.length(); i++) {
                users.add(all.getJSONObject(i));
            }
        }
        for (JSONObject user : users) {
            if (user.optString(field).equals(value)) {
                return user;
            }
        }
        return null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
