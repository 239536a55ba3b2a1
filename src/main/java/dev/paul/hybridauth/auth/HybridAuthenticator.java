/*
 * Decides which service, if any, authenticates a username with the given join evidence. It asks
 * the Mojang verifier first, then checks whether the name exists on Mojang, and only then asks the
 * Ely.by verifier. Any AuthServiceException from these calls propagates to the caller rather than
 * turning into an accept or a deny.
 */
package dev.paul.hybridauth.auth;

import java.util.Objects;

public final class HybridAuthenticator {

    private final SessionVerifier mojangVerifier;
    private final UsernameLookup mojangUsernameLookup;
    private final SessionVerifier elyByVerifier;

    public HybridAuthenticator(
            SessionVerifier mojangVerifier,
            UsernameLookup mojangUsernameLookup,
            SessionVerifier elyByVerifier
    ) {
        this.mojangVerifier = Objects.requireNonNull(mojangVerifier, "mojangVerifier");
        this.mojangUsernameLookup = Objects.requireNonNull(mojangUsernameLookup, "mojangUsernameLookup");
        this.elyByVerifier = Objects.requireNonNull(elyByVerifier, "elyByVerifier");
    }

    /**
     * Tries Mojang first; names taken on Mojang are never handed to Ely.by.
     */
    public AuthResult authenticate(String username, SessionEvidence evidence) throws AuthServiceException {
        SessionVerificationResult mojang = mojangVerifier.verify(username, evidence);
        if (mojang.valid()) {
            return AuthResult.accept(AuthProvider.MOJANG, mojang.profile());
        }

        // Reached only after Mojang rejects the session; a lookup failure throws here instead of
        // falling through to Ely.by.
        if (mojangUsernameLookup.usernameExists(username)) {
            return AuthResult.deny(
                    DenyReason.MOJANG_NAME_PROTECTED,
                    "This username belongs to a Mojang/Microsoft account."
            );
        }

        SessionVerificationResult elyBy = elyByVerifier.verify(username, evidence);
        if (elyBy.valid()) {
            return AuthResult.accept(AuthProvider.ELYBY, elyBy.profile());
        }
        // Both verifiers rejected the session and the name is not registered on Mojang.
        return AuthResult.deny(
                DenyReason.NO_VALID_SESSION,
                "A valid Mojang/Microsoft or Ely.by account is required."
        );
    }
}
