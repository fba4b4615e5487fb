/*
 * Part of the stand-in server (see StubServer): the city listings by kind, the city-services host's 311, image upload, calendar and movie times.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class CityServicesStub implements StubServer.Area {

    public boolean handle(HttpExchange exchange, String path) throws IOException {
        return false;
    }
}
