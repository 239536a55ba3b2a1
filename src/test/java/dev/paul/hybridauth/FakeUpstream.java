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
    public static final String ALICE = "11111111111111111111111111111111";
    public static final String ELLY = "22222222222222222222222222222222";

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

    /**
     * Mojang's session and profile servers: Alice's session is confirmed, the name Held exists,
     * and Broken's session check fails with 500.
     */
    public static FakeUpstream mojang() throws IOException {
        return new FakeUpstream(uri -> {
            if (uri.getPath().startsWith("/users/")) {
                return uri.getPath().endsWith("/Held") ? new Reply(200, profile(ALICE, "Held")) : Reply.of(404);
            }
            if (uri.getQuery().contains("username=Broken")) {
                return Reply.of(500);
            }
            return uri.getQuery().contains("username=Alice") ? new Reply(200, profile(ALICE, "Alice")) : Reply.of(204);
        });
    }

    /**
     * Ely.by's session server: only Elly's session is confirmed.
     */
    public static FakeUpstream elyBy() throws IOException {
        return new FakeUpstream(uri -> uri.getQuery().contains("username=Elly") ? new Reply(200, profile(ELLY, "Elly")) : Reply.of(204));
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
