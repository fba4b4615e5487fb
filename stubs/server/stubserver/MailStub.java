/*
 * Part of the stand-in server (see StubServer): the brand server's mail endpoint.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class MailStub implements StubServer.Area {

    public boolean handle(HttpExchange exchange, String path) throws IOException {
        return false;
    }
}
