/*
 * Part of the stand-in server (see StubServer): Facebook's Graph API: /me and /me/friends for an access token.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class GraphStub implements StubServer.Area {

    public boolean handle(HttpExchange exchange, String path) throws IOException {
        return false;
    }
}
