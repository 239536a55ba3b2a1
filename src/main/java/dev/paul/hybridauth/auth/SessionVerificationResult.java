/*
 * One verifier's verdict: valid carries a profile and an empty detail, and invalid carries a null
 * profile and a detail.
 */
package dev.paul.hybridauth.auth;

public record SessionVerificationResult(
        boolean valid,
        AuthenticatedProfile profile,
        String detail
) {
    public static SessionVerificationResult valid(AuthenticatedProfile profile) {
        return new SessionVerificationResult(true, profile, "");
    }

    public static SessionVerificationResult invalid(String detail) {
        return new SessionVerificationResult(false, null, detail);
    }
}
