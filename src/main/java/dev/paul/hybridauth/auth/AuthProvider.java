/*
 * Identifies which Yggdrasil service accepted a session.
 */
package dev.paul.hybridauth.auth;

public enum AuthProvider {
    MOJANG,
    ELYBY
}
