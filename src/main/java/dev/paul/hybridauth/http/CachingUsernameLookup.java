/*
 * Caches another username lookup's answers in memory, keeping found and not-found results each for
 * their own TTL. A call builds a lower-case key, returns an unexpired cached answer, and otherwise
 * asks the delegate, stores the answer with an expiry of now plus the matching TTL, and returns
 * it.
 */
package dev.paul.hybridauth.http;

import dev.paul.hybridauth.auth.AuthServiceException;
import dev.paul.hybridauth.auth.UsernameLookup;

import java.time.Clock;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class CachingUsernameLookup implements UsernameLookup {
  private final UsernameLookup delegate;
  private final Duration positiveTtl;
  private final Duration negativeTtl;
  private final Clock clock;
  /**
   * Keys are lower-cased names. Entries are only replaced, never removed, so an expired entry
   * stays until that key is looked up again.
   */
  private final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();

  public CachingUsernameLookup(UsernameLookup delegate, Duration positiveTtl, Duration negativeTtl) {
    this(delegate, positiveTtl, negativeTtl, Clock.systemUTC());
  }

  /**
   * The clock can be passed in so that expiry can be driven without waiting in real time.
   */
  CachingUsernameLookup(UsernameLookup delegate, Duration positiveTtl, Duration negativeTtl, Clock clock) {
    this.delegate = Objects.requireNonNull(delegate, "delegate");
    this.positiveTtl = Objects.requireNonNull(positiveTtl, "positiveTtl");
    this.negativeTtl = Objects.requireNonNull(negativeTtl, "negativeTtl");
    this.clock = Objects.requireNonNull(clock, "clock");
  }

  @Override
  public boolean usernameExists(String username) throws AuthServiceException {
    String key = username.toLowerCase(Locale.ROOT);
    long now = clock.millis();
    CacheEntry cached = this.cache.get(key);
    // The test is strictly greater-than: an entry stored at 1000 ms with a 500 ms TTL expires at
    // 1500 and is fetched again when now is 1500.
    if (cached != null && cached.expiresAtMillis > now) return cached.exists;

    // The delegate gets the name as given, not the lower-cased key. If it throws, nothing is
    // stored, so failures are retried on the next call.
    boolean exists = this.delegate.usernameExists(username);
    Duration ttl = exists ? this.positiveTtl : this.negativeTtl;
    this.cache.put(key, new CacheEntry(exists, now + ttl.toMillis()));
    return exists;
  }

  private record CacheEntry(boolean exists, long expiresAtMillis) {}
}
