/*
 * Checks a username's join evidence against one service; service failures throw.
 */
package dev.paul.hybridauth.auth;

public interface SessionVerifier {
    SessionVerificationResult verify(String username, SessionEvidence evidence) throws AuthServiceException;
}
