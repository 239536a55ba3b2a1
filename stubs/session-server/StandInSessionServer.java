// Stand-in for Mojang's and Ely.by's session and profile servers, which this machine cannot reach.
// JDK only: java stubs/session-server/StandInSessionServer.java PORT NAME=UNDASHED_UUID ...
// It answers from the accounts it is given and the joins it is told of, nothing else.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInSessionServer {
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> joins = new ConcurrentHashMap<>();

    record Account(String name, String id) {
    }

    public static void main(String[] args) throws IOException {
        StandInSessionServer stub = new StandInSessionServer();
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split("=", 2);
            stub.accounts.put(account[0].toLowerCase(Locale.ROOT), new Account(account[0], account[1]));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                stub.handle(exchange);
            }
        });
        server.start();
        System.out.println("Stand-in session server on http://127.0.0.1:" + args[0] + " with accounts " + stub.accounts.values());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/session/minecraft/join")) {
            // The game client's join: form fields username and serverId.
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // No access token is checked, so any listed username can join, whereas Mojang's join
            // takes a JSON body with accessToken, selectedProfile and serverId and rejects a bad
            // token.
            Account account = find(form.get("username"));
            if (account == null || form.get("serverId") == null) {
                send(exchange, 403, null);
                return;
            }
            joins.put(account.name().toLowerCase(Locale.ROOT), form.get("serverId"));
            send(exchange, 204, null);
        } else if (path.equals("/session/minecraft/hasJoined")) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            Account account = find(query.get("username"));
            if (account == null || query.get("serverId") == null || !query.get("serverId").equals(joins.get(account.name().toLowerCase(Locale.ROOT)))) {
                send(exchange, 204, null);
                return;
            }
            // The properties array is always empty here, whereas the real hasJoined answer carries
            // the player's signed textures property.
            send(exchange, 200, "{\"id\":\"" + account.id() + "\",\"name\":\"" + account.name() + "\",\"properties\":[]}");
        } else if (path.startsWith("/users/profiles/minecraft/")) {
            Account account = find(path.substring("/users/profiles/minecraft/".length()));
            send(exchange, account == null ? 404 : 200, account == null ? null : "{\"id\":\"" + account.id() + "\",\"name\":\"" + account.name() + "\"}");
        } else {
            send(exchange, 404, null);
        }
    }

    private Account find(String name) {
        return name == null ? null : accounts.get(name.toLowerCase(Locale.ROOT));
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2) {
                    values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
