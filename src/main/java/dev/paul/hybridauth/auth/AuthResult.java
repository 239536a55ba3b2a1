/*
 * Outcome of hybrid authentication: accept sets provider and profile with an empty message, and
 * deny sets reason and message, each rejecting nulls.
 */
package dev.paul.hybridauth.auth;

import java.util.Objects;

public record AuthResult(
        boolean accepted,
        AuthProvider provider,
        AuthenticatedProfile profile,
        DenyReason denyReason,
        String message
) {
    public static AuthResult accept(AuthProvider provider, AuthenticatedProfile profile) {
        return new AuthResult(true, Objects.requireNonNull(provider), Objects.requireNonNull(profile), null, "");
    }

    public static AuthResult deny(DenyReason reason, String message) {
        // Provider and profile are null here, so callers must check accepted first.
        return new AuthResult(false, null, null, Objects.requireNonNull(reason), Objects.requireNonNull(message));
    }
}
