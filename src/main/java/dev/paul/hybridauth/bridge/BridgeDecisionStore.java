/*
 * Keeps recently accepted logins in memory for a fixed TTL, so they can be looked up either by the
 * lowercased username plus serverId or by the player's UUID. Each record call stores one
 * StoredDecision in both concurrent maps, and remove drops it from both. Expired entries are swept
 * only when record runs; the two find methods skip stale entries without deleting them.
 */
package dev.paul.hybridauth.bridge;

import dev.paul.hybridauth.auth.AuthProvider;

import java.time.Clock;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BridgeDecisionStore {
    private final Map<String, StoredDecision> byServerIdAndUsername = new ConcurrentHashMap<>();
    private final Map<UUID, StoredDecision> byUuid = new ConcurrentHashMap<>();
    private final Clock clock;
    private final Duration ttl;

    public BridgeDecisionStore(Duration ttl) {
        this(ttl, Clock.systemUTC());
    }

    /**
     * Package-private overload that takes the clock, which sets what "now" means for every expiry
     * check.
     */
    BridgeDecisionStore(Duration ttl, Clock clock) {
        this.ttl = ttl;
        this.clock = clock;
    }

    public void record(String username, String serverId, UUID uuid, AuthProvider provider) {
        cleanupExpired();
        // Expiry is absolute: with a five-minute TTL, a record made at 1,000 ms expires at 301,000
        // ms.
        StoredDecision decision = new StoredDecision(username, serverId, uuid, provider, clock.millis() + ttl.toMillis());
        byServerIdAndUsername.put(key(username, serverId), decision);
        byUuid.put(uuid, decision);
    }

    public Optional<StoredDecision> findByServerId(String username, String serverId) {
        StoredDecision decision = byServerIdAndUsername.get(key(username, serverId));
        if (decision == null || decision.isExpired(clock.millis())) {
            return Optional.empty();
        }
        return Optional.of(decision);
    }

    public Optional<StoredDecision> findByUuid(UUID uuid) {
        StoredDecision decision = byUuid.get(uuid);
        if (decision == null || decision.isExpired(clock.millis())) {
            return Optional.empty();
        }
        return Optional.of(decision);
    }

    public void remove(UUID uuid) {
        StoredDecision decision = byUuid.remove(uuid);
        if (decision != null) {
            byServerIdAndUsername.remove(key(decision.username(), decision.serverId()));
        }
    }

    private void cleanupExpired() {
        long now = clock.millis();
        byServerIdAndUsername.entrySet().removeIf(entry -> entry.getValue().isExpired(now));
        byUuid.entrySet().removeIf(entry -> entry.getValue().isExpired(now));
    }

    private static String key(String username, String serverId) {
        // Lowercases only the username, so "Steve" and "steve" with serverId "abc" both map to
        // "steve\nabc", while serverId stays case-sensitive.
        return username.toLowerCase(Locale.ROOT) + "\n" + serverId;
    }

    public record StoredDecision(String username, String serverId, UUID uuid, AuthProvider provider, long expiresAtMillis) {
        /**
         * An entry counts as expired from the exact millisecond it reaches expiresAtMillis.
         */
        boolean isExpired(long now) {
            return expiresAtMillis <= now;
        }
    }
}
