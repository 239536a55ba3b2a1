package dev.paul.hybridauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velocitypowered.api.event.connection.PreLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;

import dev.paul.hybridauth.config.ConfigLoader;
import dev.paul.hybridauth.config.HybridAuthConfig;

import java.io.IOException;
import java.io.Reader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.kyori.adventure.text.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInProxy;

class HybridAuthPluginTest {
    static final HybridAuthConfig DEFAULTS = HybridAuthConfig.defaults();

    @TempDir
    Path dir;

    static StandInProxy start(Path dataDirectory, String config) throws IOException {
        Files.createDirectories(dataDirectory);
        Files.writeString(dataDirectory.resolve("config.properties"), config);
        return startOn(dataDirectory);
    }

    static StandInProxy startOn(Path dataDirectory) {
        System.clearProperty("mojang.sessionserver");
        StandInProxy proxy = new StandInProxy();
        proxy.loadPlugin(dataDirectory);
        return proxy;
    }

    static int status(String url) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url + "?username=x!&serverId=s")).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    /**
     * Runs on the default bind address, so each start is shut down again to free the port.
     */
    static void assertStartsOnDefaults(StandInProxy proxy) throws Exception {
        try {
            String url = System.getProperty("mojang.sessionserver");
            assertEquals("http://127.0.0.1:" + DEFAULTS.bridgeBindPort() + "/session/minecraft/hasJoined", url);
            assertEquals(204, status(url));
            assertTrue(proxy.fire(new PreLoginEvent(StandInProxy.LOCAL, "Alice")).getResult().isForceOnlineMode());
        } finally {
            proxy.fire(new ProxyShutdownEvent());
        }
    }

    @Test
    void startsOnAnEmptyDataDirectoryWithTheDefaults() throws Exception {
        Path dataDirectory = dir.resolve("hybrid-auth");
        StandInProxy proxy = startOn(dataDirectory);
        Properties written = new Properties();
        try (Reader reader = Files.newBufferedReader(dataDirectory.resolve("config.properties"))) {
            written.load(reader);
        }
        assertEquals(Integer.toString(DEFAULTS.bridgeBindPort()), written.getProperty("bridge.bind-port"));
        assertEquals(DEFAULTS.elyBySessionEndpoint().toString(), written.getProperty("elyby.session-endpoint"));
        assertStartsOnDefaults(proxy);
    }

    @Test
    void failsClosedWhenTheBridgePortIsTaken() throws Exception {
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            StandInProxy proxy = start(dir, "bridge.bind-port=" + taken.getLocalPort());
            PreLoginEvent event = proxy.fire(new PreLoginEvent(StandInProxy.LOCAL, "Alice"));
            assertEquals(Component.text(DEFAULTS.serviceUnavailableMessage()), event.getResult().getReasonComponent().orElseThrow());
        }
    }

    @Test
    void shutdownClosesTheBridge() throws Exception {
        StandInProxy proxy = start(dir, "bridge.bind-port=0");
        String url = System.getProperty("mojang.sessionserver");
        assertEquals(204, status(url));
        proxy.fire(new ProxyShutdownEvent());
        assertThrows(ConnectException.class, () -> status(url));
    }

    @Test
    void configIsReadTrimmedWithDefaultsAndFallsBackWhenUnreadable() throws Exception {
        Files.writeString(dir.resolve("config.properties"), "bridge.bind-port = 1234 \nmessages.invalid-username=  Bad name  \n");
        HybridAuthConfig config = ConfigLoader.loadOrCreate(dir);
        assertEquals(1234, config.bridgeBindPort());
        assertEquals("Bad name", config.invalidUsernameMessage());
        assertEquals(DEFAULTS.mojangSessionEndpoint(), config.mojangSessionEndpoint());

        Path file = Files.writeString(dir.resolve("not-a-directory"), "");
        assertStartsOnDefaults(startOn(file.resolve("hybrid-auth")));
    }
}
