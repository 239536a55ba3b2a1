/*
 * Immutable result of one session check, built only through three factories that pair an outcome
 * with a fixed status code: accept gives 200 with the provider and raw profile JSON, deny gives
 * 204, and unavailable gives 503.
 */
package dev.paul.hybridauth.bridge;

import dev.paul.hybridauth.auth.AuthProvider;
import dev.paul.hybridauth.auth.DenyReason;

public record BridgeAuthDecision(
        boolean accepted,
        AuthProvider provider,
        String profileJson,
        DenyReason denyReason,
        int responseStatus,
        String logAction,
        String detail
) {
    public static BridgeAuthDecision accept(AuthProvider provider, String profileJson, String logAction) {
        return new BridgeAuthDecision(true, provider, profileJson, null, 200, logAction, "");
    }

    public static BridgeAuthDecision deny(DenyReason reason, String logAction, String detail) {
        return new BridgeAuthDecision(false, null, "", reason, 204, logAction, detail);
    }

    /**
     * Always carries AUTH_SERVICE_UNAVAILABLE and its own log action, so callers pass only the
     * error text.
     */
    public static BridgeAuthDecision unavailable(String detail) {
        return new BridgeAuthDecision(false, null, "", DenyReason.AUTH_SERVICE_UNAVAILABLE, 503, "DENY_AUTH_SERVICE_UNAVAILABLE", detail);
    }
}
