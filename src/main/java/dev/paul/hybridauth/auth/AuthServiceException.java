package dev.paul.hybridauth.auth;

/**
 * An authentication service could not give an answer, as opposed to answering no.
 */
public class AuthServiceException extends Exception {
    public AuthServiceException(String message) {
        super(message);
    }

    public AuthServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
