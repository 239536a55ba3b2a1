package dev.paul.hybridauth.bridge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;

/**
 * The local hasJoined endpoint the proxy is pointed at; each request is answered with the
 * bridge's decision.
 */
public final class LocalSessionBridgeServer {
    private static final String PATH = "/session/minecraft/hasJoined";

    private final String bindHost;
    private final int bindPort;
    private final HybridSessionBridge bridge;
    private final Logger logger;
    private HttpServer server;
    private ExecutorService executor;

    public LocalSessionBridgeServer(String bindHost, int bindPort, HybridSessionBridge bridge, Logger logger) {
        this.bindHost = Objects.requireNonNull(bindHost, "bindHost");
        this.bindPort = bindPort;
        this.bridge = Objects.requireNonNull(bridge, "bridge");
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    /**
     * Throws IOException when the address cannot be bound, for example when the port is taken.
     */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(bindHost, bindPort), 0);
        server.createContext(PATH, this::handle);
        // Upstream calls can take seconds, so requests are not answered one at a time.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public String endpointUrl() {
        return "http://" + bindHost + ":" + server.getAddress().getPort() + PATH;
    }

    public void close() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }

            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String username = query.get("username");
            BridgeAuthDecision decision = bridge.hasJoined(username, query.get("serverId"), query.get("ip"));
            if (decision.accepted()) {
                logger.info("{} username={} provider={}", decision.logAction(), username, decision.provider());
            } else {
                logger.warn("{} username={} provider={} detail=\"{}\"", decision.logAction(), username, decision.provider(), decision.detail());
            }

            if (decision.responseStatus() == 200) {
                byte[] body = decision.profileJson().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream output = exchange.getResponseBody()) {
                    output.write(body);
                }
            } else {
                exchange.sendResponseHeaders(decision.responseStatus(), -1);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return query;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
