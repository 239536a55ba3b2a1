package dev.paul.hybridauth.http;

import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.paul.hybridauth.auth.AuthServiceException;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class HttpJsonClientTest {
  private final HttpJsonClient http = new HttpJsonClient(Duration.ofSeconds(2), Duration.ofSeconds(2), "test");

  @Test
  void refusedConnectionsAndMalformedJsonBecomeServiceErrors() throws Exception {
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    assertThrows(AuthServiceException.class, () -> this.http.get(URI.create("http://127.0.0.1:" + closedPort + "/")));
    assertThrows(AuthServiceException.class, () -> this.http.parse("{\"id\":", YggdrasilProfileResponse.class));
  }
}
