package dev.paul.hybridauth.http;

import dev.paul.hybridauth.auth.AuthServiceException;
import dev.paul.hybridauth.libs.gson.Gson;
import dev.paul.hybridauth.libs.gson.JsonParseException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Objects;

/**
 * Plain GETs with fixed timeouts and User-Agent. Connection failures, time-outs and malformed JSON
 * all become AuthServiceException.
 */
public final class HttpJsonClient {
  private final HttpClient client;
  private final Duration requestTimeout;
  private final String userAgent;
  private final Gson gson = new Gson();

  public HttpJsonClient(Duration connectTimeout, Duration requestTimeout, String userAgent) {
    this.client = HttpClient.newBuilder().connectTimeout(connectTimeout).build();
    this.requestTimeout = Objects.requireNonNull(requestTimeout, "requestTimeout");
    this.userAgent = Objects.requireNonNull(userAgent, "userAgent");
  }

  public HttpJsonResponse get(URI uri) throws AuthServiceException {
    HttpRequest request = HttpRequest.newBuilder(uri)
        .timeout(this.requestTimeout)
        .header("User-Agent", this.userAgent)
        .GET()
        .build();
    try {
      HttpResponse<String> response = this.client.send(request, HttpResponse.BodyHandlers.ofString());
      return new HttpJsonResponse(response.statusCode(), response.body());
    } catch (IOException e) {
      throw new AuthServiceException("Request to " + uri.getHost() + " failed: " + e, e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new AuthServiceException("Interrupted while calling " + uri.getHost(), e);
    }
  }

  public <T> T parse(String json, Class<T> type) throws AuthServiceException {
    try {
      return this.gson.fromJson(json, type);
    } catch (JsonParseException e) {
      throw new AuthServiceException("Malformed JSON for " + type.getSimpleName() + ": " + e.getMessage(), e);
    }
  }
}
