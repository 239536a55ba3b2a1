/*
 * Reports whether a username is registered; failures throw rather than returning false.
 */
package dev.paul.hybridauth.auth;

public interface UsernameLookup {
    boolean usernameExists(String username) throws AuthServiceException;
}
