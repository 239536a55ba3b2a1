package dev.paul.hybridauth.bridge;

import static dev.paul.hybridauth.FakeUpstream.ALICE;
import static dev.paul.hybridauth.FakeUpstream.ELLY;
import static dev.paul.hybridauth.FakeUpstream.profile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.paul.hybridauth.FakeUpstream;
import dev.paul.hybridauth.auth.AuthProvider;
import dev.paul.hybridauth.http.CachingUsernameLookup;
import dev.paul.hybridauth.http.HttpJsonClient;
import dev.paul.hybridauth.http.MojangApiClient;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class SessionBridgeHttpTest {
    FakeUpstream mojang;
    FakeUpstream elyBy;
    BridgeDecisionStore decisions = new BridgeDecisionStore(Duration.ofMinutes(5));
    LocalSessionBridgeServer server;

    @BeforeEach
    void start() throws Exception {
        mojang = FakeUpstream.mojang();
        elyBy = FakeUpstream.elyBy();

        HttpJsonClient http = new HttpJsonClient(Duration.ofSeconds(2), Duration.ofSeconds(2), "test");
        CachingUsernameLookup names = new CachingUsernameLookup(
                new MojangApiClient(http, mojang.uri("/users/profiles/minecraft/")), Duration.ofMinutes(10), Duration.ofMinutes(1));
        HybridSessionBridge bridge = new HybridSessionBridge(http, names, mojang.uri("/session/minecraft/hasJoined"),
                elyBy.uri("/session/minecraft/hasJoined"), false, decisions, LoggerFactory.getLogger("bridge"));
        server = new LocalSessionBridgeServer("127.0.0.1", 0, bridge, LoggerFactory.getLogger("bridge"));
        server.start();
    }

    @AfterEach
    void stop() {
        server.close();
        mojang.close();
        elyBy.close();
    }

    HttpResponse<String> hasJoined(String username, String serverId) throws Exception {
        URI uri = URI.create(server.endpointUrl() + "?username=" + username + "&serverId=" + serverId);
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void acceptsMojangFirstThenElyByAndRecordsTheProvider() throws Exception {
        HttpResponse<String> alice = hasJoined("Alice", "s1");
        assertEquals(200, alice.statusCode());
        assertEquals(profile(ALICE, "Alice"), alice.body());
        assertEquals(AuthProvider.MOJANG, decisions.findByServerId("Alice", "s1").orElseThrow().provider());

        HttpResponse<String> elly = hasJoined("Elly", "s2");
        assertEquals(200, elly.statusCode());
        assertEquals(profile(ELLY, "Elly"), elly.body());
        assertEquals(AuthProvider.ELYBY, decisions.findByServerId("Elly", "s2").orElseThrow().provider());
    }

    @Test
    void deniesMojangNamesBadNamesAndFailsClosedOnOutages() throws Exception {
        assertEquals(204, hasJoined("Held", "s3").statusCode());
        assertTrue(elyBy.requests.isEmpty(), "a Mojang-held name went to Ely.by");

        assertEquals(503, hasJoined("Broken", "s4").statusCode());

        int asked = mojang.requests.size() + elyBy.requests.size();
        assertEquals(204, hasJoined("x!", "s5").statusCode());
        assertEquals(asked, mojang.requests.size() + elyBy.requests.size());
    }
}
