package dev.paul.hybridauth.bridge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.paul.hybridauth.MutableClock;
import dev.paul.hybridauth.auth.AuthProvider;

import java.time.Duration;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class BridgeDecisionStoreTest {

    @Test
    void keysByFoldedNameAndExactServerIdUntilExactlyTheDeadline() {
        MutableClock clock = new MutableClock(1_000);
        BridgeDecisionStore store = new BridgeDecisionStore(Duration.ofMinutes(5), clock);
        UUID id = UUID.randomUUID();
        store.record("Steve", "AbC", id, AuthProvider.ELYBY);
        assertTrue(store.findByServerId("STEVE", "AbC").isPresent());
        assertTrue(store.findByServerId("Steve", "abc").isEmpty());

        clock.millis = 300_999;
        assertTrue(store.findByUuid(id).isPresent());
        clock.millis = 301_000;
        assertTrue(store.findByUuid(id).isEmpty());
        assertTrue(store.findByServerId("Steve", "AbC").isEmpty());
    }

    @Test
    void removeDropsBothKeys() {
        BridgeDecisionStore store = new BridgeDecisionStore(Duration.ofMinutes(5));
        UUID id = UUID.randomUUID();
        store.record("Steve", "s", id, AuthProvider.MOJANG);
        store.remove(id);
        assertTrue(store.findByUuid(id).isEmpty());
        assertTrue(store.findByServerId("Steve", "s").isEmpty());
    }
}
