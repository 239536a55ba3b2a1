/*
 * Checks whether a username exists by fetching its profile from a configured endpoint. A 200 reply
 * counts only if it parses to a profile with a non-blank id and name. Statuses 204, 404 and 400
 * mean no such user, and any other status raises AuthServiceException.
 */
package dev.paul.hybridauth.http;

import dev.paul.hybridauth.auth.AuthServiceException;
import dev.paul.hybridauth.auth.UsernameLookup;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public final class MojangApiClient implements UsernameLookup {
  private final HttpJsonClient http;
  private final URI profileEndpoint;

  public MojangApiClient(HttpJsonClient http, URI profileEndpoint) {
    this.http = Objects.requireNonNull(http, "http");
    this.profileEndpoint = Objects.requireNonNull(profileEndpoint, "profileEndpoint");
  }

  @Override
  public boolean usernameExists(String username) throws AuthServiceException {
    // URI.resolve replaces the endpoint's last path segment unless the endpoint ends in a slash,
    // so a base of .../profiles/ with Steve gives .../profiles/Steve.
    URI uri = this.profileEndpoint.resolve(encodePath(username));
    HttpJsonResponse response = this.http.get(uri);
    if (response.statusCode() == 200) {
      YggdrasilProfileResponse profile = this.http.parse(response.body(), YggdrasilProfileResponse.class);
      return profile != null && profile.hasRequiredProfileFields();
    }

    if (response.isNotFoundLike() || response.statusCode() == 400) return false;
    throw new AuthServiceException("Mojang username lookup returned HTTP " + response.statusCode());
  }

  private static String encodePath(String value) {
    // URLEncoder writes spaces as plus signs, so they are rewritten as %20 for a path; "a b"
    // becomes a%20b.
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }
}
