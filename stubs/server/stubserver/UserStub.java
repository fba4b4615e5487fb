/*
 * Part of the stand-in server (see StubServer): the brand server's users: Facebook sign-in, user update and friends association.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class UserStub implements StubServer.Area {

    public boolean handle(HttpExchange exchange, String path) throws IOException {
        return false;
    }
}
