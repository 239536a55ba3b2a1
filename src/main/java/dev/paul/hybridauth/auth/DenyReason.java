/*
 * Categories of refusal carried by denied AuthResult values.
 */
package dev.paul.hybridauth.auth;

public enum DenyReason {
    INVALID_USERNAME,
    MOJANG_NAME_PROTECTED,
    NO_VALID_SESSION,
    AUTH_SERVICE_UNAVAILABLE,
    UNSUPPORTED_RUNTIME
}
