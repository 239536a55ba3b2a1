/*
 * Answers a Yggdrasil hasJoined query by trying Mojang's session server first and Ely.by's second,
 * and reports the outcome as a BridgeAuthDecision. hasJoined sets the order, verifySession makes
 * one HTTP call per provider and maps its reply to accept, deny or an exception, and
 * buildHasJoinedUri with encode builds the query string. Each accepted login is also written to
 * the shared BridgeDecisionStore under its profile UUID, together with the provider that confirmed
 * it.
 */
package dev.paul.hybridauth.bridge;

import dev.paul.hybridauth.auth.AuthProvider;
import dev.paul.hybridauth.auth.AuthServiceException;
import dev.paul.hybridauth.auth.DenyReason;
import dev.paul.hybridauth.auth.UsernameLookup;
import dev.paul.hybridauth.http.HttpJsonClient;
import dev.paul.hybridauth.http.HttpJsonResponse;
import dev.paul.hybridauth.http.YggdrasilProfileResponse;
import dev.paul.hybridauth.util.UsernameValidator;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

public final class HybridSessionBridge {
    private final HttpJsonClient http;
    private final UsernameLookup mojangNames;
    private final URI mojangSessionEndpoint;
    private final URI elyBySessionEndpoint;
    private final boolean forwardIpToMojang;
    private final BridgeDecisionStore decisions;
    private final Logger logger;

    public HybridSessionBridge(
            HttpJsonClient http,
            UsernameLookup mojangNames,
            URI mojangSessionEndpoint,
            URI elyBySessionEndpoint,
            boolean forwardIpToMojang,
            BridgeDecisionStore decisions,
            Logger logger
    ) {
        this.http = Objects.requireNonNull(http, "http");
        this.mojangNames = Objects.requireNonNull(mojangNames, "mojangNames");
        this.mojangSessionEndpoint = Objects.requireNonNull(mojangSessionEndpoint, "mojangSessionEndpoint");
        this.elyBySessionEndpoint = Objects.requireNonNull(elyBySessionEndpoint, "elyBySessionEndpoint");
        this.forwardIpToMojang = forwardIpToMojang;
        this.decisions = Objects.requireNonNull(decisions, "decisions");
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    /**
     * The order matters: the Mojang name check runs only after the Mojang session fails, so a real
     * Mojang session is never blocked by it, and Ely.by is tried only for names Mojang does not
     * know. Any AuthServiceException or runtime error from these steps ends in a 503 unavailable
     * decision rather than a deny.
     */
    public BridgeAuthDecision hasJoined(String username, String serverId, String ip) {
        if (!UsernameValidator.isMinecraftUsername(username) || serverId == null || serverId.isBlank()) {
            return BridgeAuthDecision.deny(DenyReason.INVALID_USERNAME, "DENY_INVALID_USERNAME", "Invalid username or serverId");
        }

        try {
            BridgeAuthDecision mojang = verifySession(AuthProvider.MOJANG, username, serverId, ip);
            if (mojang.accepted()) {
                record(username, serverId, mojang);
                return mojang;
            }

            if (mojangNames.usernameExists(username)) {
                return BridgeAuthDecision.deny(
                        DenyReason.MOJANG_NAME_PROTECTED,
                        "DENY_MOJANG_NAME_PROTECTED",
                        "This username belongs to a Mojang/Microsoft account."
                );
            }

            // The client IP is never sent to Ely.by; it reaches Mojang only when forwardIpToMojang
            // is set.
            BridgeAuthDecision elyBy = verifySession(AuthProvider.ELYBY, username, serverId, null);
            if (elyBy.accepted()) {
                record(username, serverId, elyBy);
                return elyBy;
            }

            return BridgeAuthDecision.deny(DenyReason.NO_VALID_SESSION, "DENY_NO_VALID_SESSION", "Neither Mojang nor Ely.by confirmed hasJoined.");
        } catch (AuthServiceException | RuntimeException e) {
            logger.warn("DENY_AUTH_SERVICE_UNAVAILABLE username={} error=\"{}\"", username, e.getMessage());
            return BridgeAuthDecision.unavailable(e.getMessage());
        }
    }

    /**
     * A 200 with JSON must parse into a profile with the required fields, or it is treated as a
     * service fault. 400, 403 and not-found-like replies mean the player has no session there. Any
     * other status, such as 500, throws, so the caller reports the service as unavailable.
     */
    private BridgeAuthDecision verifySession(AuthProvider provider, String username, String serverId, String ip) throws AuthServiceException {
        URI endpoint = provider == AuthProvider.MOJANG ? mojangSessionEndpoint : elyBySessionEndpoint;
        HttpJsonResponse response = http.get(buildHasJoinedUri(endpoint, username, serverId, provider == AuthProvider.MOJANG && forwardIpToMojang ? ip : null));
        if (response.statusCode() == 200 && response.isSuccessfulJson()) {
            YggdrasilProfileResponse profile = http.parse(response.body(), YggdrasilProfileResponse.class);
            if (profile == null || !profile.hasRequiredProfileFields()) {
                throw new AuthServiceException(provider + " returned an incomplete profile");
            }
            // The raw body is kept so that record can parse it again for the UUID.
            return BridgeAuthDecision.accept(provider, response.body(), provider == AuthProvider.MOJANG ? "ACCEPT_MOJANG" : "ACCEPT_ELYBY");
        }

        if (response.isNotFoundLike() || response.statusCode() == 400 || response.statusCode() == 403) {
            return BridgeAuthDecision.deny(DenyReason.NO_VALID_SESSION, "DENY_NO_VALID_SESSION", provider + " did not confirm hasJoined");
        }

        throw new AuthServiceException(provider + " session endpoint returned HTTP " + response.statusCode());
    }

    /**
     * Parses the stored profile JSON again to get the UUID, relying on verifySession having
     * already checked the profile fields.
     */
    private void record(String username, String serverId, BridgeAuthDecision decision) throws AuthServiceException {
        YggdrasilProfileResponse profile = http.parse(decision.profileJson(), YggdrasilProfileResponse.class);
        decisions.record(username, serverId, profile.toProfile().uuid(), decision.provider());
    }

    private static URI buildHasJoinedUri(URI endpoint, String username, String serverId, String ip) {
        List<String> params = new ArrayList<>();
        params.add("username=" + encode(username));
        params.add("serverId=" + encode(serverId));
        if (ip != null && !ip.isBlank()) {
            params.add("ip=" + encode(ip));
        }
        // Appends the query after a plain "?", so the endpoint is used exactly as configured; for
        // example, username Steve and serverId abc yield endpoint?username=Steve&serverId=abc.
        return URI.create(endpoint + "?" + String.join("&", params));
    }

    private static String encode(String value) {
        // URLEncoder uses form encoding, which turns a space into "+". Swapping that for "%20"
        // keeps spaces correct in a query, while a literal "+" has already been encoded as "%2B".
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
