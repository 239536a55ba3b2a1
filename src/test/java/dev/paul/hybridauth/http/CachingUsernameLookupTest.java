package dev.paul.hybridauth.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.paul.hybridauth.MutableClock;
import dev.paul.hybridauth.auth.AuthServiceException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CachingUsernameLookupTest {

  @Test
  void cachesEachAnswerForItsOwnTtlByFoldedNameAndNeverCachesFailures() throws Exception {
    MutableClock clock = new MutableClock(1_000);
    List<String> asked = new ArrayList<>();
    CachingUsernameLookup lookup = new CachingUsernameLookup(username -> {
      asked.add(username);
      if (asked.size() == 1) throw new AuthServiceException("down");
      return username.equalsIgnoreCase("steve");
    }, Duration.ofSeconds(60), Duration.ofSeconds(10), clock);

    assertThrows(AuthServiceException.class, () -> lookup.usernameExists("Nobody"));
    assertFalse(lookup.usernameExists("Nobody"));
    assertTrue(lookup.usernameExists("Steve"));
    assertEquals(3, asked.size());

    clock.millis = 10_999;
    assertFalse(lookup.usernameExists("NOBODY"));
    assertTrue(lookup.usernameExists("STEVE"));
    assertEquals(3, asked.size());
    clock.millis = 11_000;
    assertFalse(lookup.usernameExists("Nobody"));
    assertEquals(4, asked.size());

    clock.millis = 60_999;
    assertTrue(lookup.usernameExists("steve"));
    assertEquals(4, asked.size());
    clock.millis = 61_000;
    assertTrue(lookup.usernameExists("steve"));
    assertEquals(5, asked.size());
  }
}
