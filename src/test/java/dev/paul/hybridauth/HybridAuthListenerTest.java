package dev.paul.hybridauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.connection.PreLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;

import dev.paul.hybridauth.bridge.BridgeDecisionStore;
import dev.paul.hybridauth.bridge.HybridSessionBridge;
import dev.paul.hybridauth.config.HybridAuthConfig;
import dev.paul.hybridauth.http.HttpJsonClient;
import dev.paul.hybridauth.http.MojangApiClient;

import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import standin.StandInProxy;
import standin.StandInProxy.StandInPlayer;

class HybridAuthListenerTest {
    static final HybridAuthConfig DEFAULTS = HybridAuthConfig.defaults();

    @TempDir
    Path dir;

    @Test
    void preLoginDeniesMalformedNamesAndLeavesForcingToTheConfig() throws Exception {
        StandInProxy proxy = HybridAuthPluginTest.start(dir, "bridge.bind-port=0\nbridge.force-online-mode-in-pre-login=false");
        try {
            PreLoginEvent malformed = proxy.fire(new PreLoginEvent(StandInProxy.LOCAL, "x!"));
            assertEquals(Component.text(DEFAULTS.invalidUsernameMessage()), malformed.getResult().getReasonComponent().orElseThrow());

            PreLoginEvent good = proxy.fire(new PreLoginEvent(StandInProxy.LOCAL, "Alice"));
            assertTrue(good.getResult().isAllowed());
            assertFalse(good.getResult().isForceOnlineMode());
        } finally {
            proxy.fire(new ProxyShutdownEvent());
        }
    }

    @Test
    void loginNeedsAnOnlinePlayerWithAServerIdHash() throws Exception {
        StandInProxy proxy = HybridAuthPluginTest.start(dir, "bridge.bind-port=0");
        try {
            Optional<Component> noSession = Optional.of(Component.text(DEFAULTS.noValidSessionMessage()));
            UUID id = UUID.randomUUID();
            assertEquals(noSession, proxy.fire(new LoginEvent(new StandInPlayer("Alice", id, false), "hash")).getResult().getReasonComponent());
            assertEquals(noSession, proxy.fire(new LoginEvent(new StandInPlayer("Alice", id, true), null)).getResult().getReasonComponent());
            assertTrue(proxy.fire(new LoginEvent(new StandInPlayer("Alice", id, true), "hash")).getResult().isAllowed());
        } finally {
            proxy.fire(new ProxyShutdownEvent());
        }
    }

    @Test
    void disconnectForgetsTheBridgeDecision() throws Exception {
        try (FakeUpstream mojang = FakeUpstream.mojang()) {
            HttpJsonClient http = new HttpJsonClient(Duration.ofSeconds(2), Duration.ofSeconds(2), "test");
            BridgeDecisionStore decisions = new BridgeDecisionStore(Duration.ofMinutes(5));
            URI session = mojang.uri("/session/minecraft/hasJoined");
            HybridSessionBridge bridge = new HybridSessionBridge(http, new MojangApiClient(http, mojang.uri("/users/profiles/minecraft/")),
                    session, session, false, decisions, LoggerFactory.getLogger("bridge"));
            StandInProxy proxy = new StandInProxy();
            proxy.register(this, new HybridAuthListener(DEFAULTS, decisions, true, LoggerFactory.getLogger("listener")));

            assertTrue(bridge.hasJoined("Alice", "s1", null).accepted());
            UUID uuid = decisions.findByServerId("Alice", "s1").orElseThrow().uuid();
            proxy.fire(new DisconnectEvent(new StandInPlayer("Alice", uuid, true)));
            assertTrue(decisions.findByUuid(uuid).isEmpty());
        }
    }
}
