package dev.paul.hybridauth;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A session or profile server on 127.0.0.1 for tests: answers each GET from the given function
 * and keeps the URIs it was asked for.
 */
public final class FakeUpstream implements AutoCloseable {
    public final List<URI> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public FakeUpstream(Function<URI, Reply> answer) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI());
            Reply reply = answer.apply(exchange.getRequestURI());
            byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
    }

    public static String profile(String id, String name) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"properties\":[{\"name\":\"textures\",\"value\":\"e30=\"}]}";
    }

    public URI uri(String path) {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public record Reply(int status, String body) {
        public static Reply of(int status) {
            return new Reply(status, "");
        }
    }
}
