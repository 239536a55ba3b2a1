package dev.paul.hybridauth.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.paul.hybridauth.FakeUpstream;
import dev.paul.hybridauth.FakeUpstream.Reply;
import dev.paul.hybridauth.auth.AuthServiceException;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class MojangApiClientTest {

  @Test
  void readsFoundMissingAndFailingStatuses() throws Exception {
    try (FakeUpstream mojang = new FakeUpstream(uri -> {
      String name = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
      return name.equals("Steve") ? new Reply(200, FakeUpstream.profile("55555555555555555555555555555555", "Steve")) : Reply.of(Integer.parseInt(name));
    })) {
      MojangApiClient client = new MojangApiClient(new HttpJsonClient(Duration.ofSeconds(2), Duration.ofSeconds(2), "test"), mojang.uri("/users/profiles/minecraft/"));
      assertEquals(true, client.usernameExists("Steve"));
      assertEquals(false, client.usernameExists("404"));
      assertEquals(false, client.usernameExists("400"));
      assertThrows(AuthServiceException.class, () -> client.usernameExists("500"));
    }
  }
}
