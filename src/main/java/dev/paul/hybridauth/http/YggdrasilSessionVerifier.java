/*
 * Confirms a player's session by asking a hasJoined endpoint whether the user joined with the
 * given server id hash, and can also send the client IP. Evidence without the join proof is
 * rejected before any request. A 200 reply with a non-blank body must parse to a profile with an
 * id and name, which becomes the valid result. Statuses 204, 404 and 403 give an invalid result,
 * and every other status raises AuthServiceException, including a 200 with a blank body.
 */
package dev.paul.hybridauth.http;

import dev.paul.hybridauth.auth.AuthServiceException;
import dev.paul.hybridauth.auth.SessionEvidence;
import dev.paul.hybridauth.auth.SessionVerificationResult;
import dev.paul.hybridauth.auth.SessionVerifier;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class YggdrasilSessionVerifier implements SessionVerifier {
  private final HttpJsonClient http;
  private final URI hasJoinedEndpoint;
  private final boolean includeIp;

  public YggdrasilSessionVerifier(HttpJsonClient http, URI hasJoinedEndpoint, boolean includeIp) {
    this.http = Objects.requireNonNull(http, "http");
    this.hasJoinedEndpoint = Objects.requireNonNull(hasJoinedEndpoint, "hasJoinedEndpoint");
    this.includeIp = includeIp;
  }

  @Override
  public SessionVerificationResult verify(String username, SessionEvidence evidence) throws AuthServiceException {
    if (!evidence.hasYggdrasilJoinProof())
      return SessionVerificationResult.invalid("Missing serverId Yggdrasil session proof");

    HttpJsonResponse response = this.http.get(buildHasJoinedUri(username, evidence));
    if (response.statusCode() == 200 && response.isSuccessfulJson()) {
      YggdrasilProfileResponse profile = this.http.parse(response.body(), YggdrasilProfileResponse.class);
      if (profile == null || !profile.hasRequiredProfileFields())
        return SessionVerificationResult.invalid("Session service returned an incomplete profile");
      return SessionVerificationResult.valid(profile.toProfile());
    }

    if (response.isNotFoundLike() || response.statusCode() == 403)
      return SessionVerificationResult.invalid("Session service did not confirm hasJoined");
    throw new AuthServiceException("Yggdrasil session service returned HTTP " + response.statusCode());
  }

  private URI buildHasJoinedUri(String username, SessionEvidence evidence) {
    List<String> params = new ArrayList<>();
    params.add("username=" + encode(username));
    params.add("serverId=" + encode(evidence.serverIdHash().orElseThrow()));
    if (this.includeIp)
      evidence.remoteAddress().ifPresent(address -> params.add("ip=" + encode(address.getHostAddress())));
    // Parameters are joined with & in the order added, as in
    // endpoint?username=Steve&serverId=abc&ip=203.0.113.5.
    return URI.create(this.hasJoinedEndpoint + "?" + String.join("&", params));
  }

  private static String encode(String value) {
    // Spaces become %20 rather than plus signs, as in the username client.
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }
}
