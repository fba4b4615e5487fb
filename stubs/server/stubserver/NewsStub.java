/*
 * Part of the stand-in server (see StubServer): the brand server's news topics and Twitter tags, the news feeds' RSS files and Google Calendar's feed.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class NewsStub implements StubServer.Area {

    public boolean handle(HttpExchange exchange, String path) throws IOException {
        return false;
    }
}
