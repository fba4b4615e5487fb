/*
 * Part of the stand-in server (see StubServer): the brand server's mail endpoint. It keeps each mail
 * as a folder holding one file per part (to, from, subject, body, attachment, ...) under the folder
 * that the system property stubs.mail.dir names (default target/mails).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MailStub implements StubServer.Area {

    private static final AtomicInteger count = new AtomicInteger();

    public boolean handle(HttpExchange exchange, String path) throws IOException {
        if (!path.equals("/emails.json") || !exchange.getRequestMethod().equals("POST")) {
            return false;
        }
        Map<String, byte[]> parts = StubServer.multipart(exchange);
        if (!parts.containsKey("to")) {
            StubServer.send(exchange, 400, "application/json", "{\"status\":400,\"error\":\"no to\"}");
            return true;
        }
        File mail = new File(System.getProperty("stubs.mail.dir", "target/mails"),
                System.currentTimeMillis() + "-" + count.incrementAndGet());
        mail.mkdirs();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            Files.write(new File(mail, part.getKey()).toPath(), part.getValue());
        }
        StubServer.sendJson(exchange, "{\"status\":200}");
        return true;
    }
}
