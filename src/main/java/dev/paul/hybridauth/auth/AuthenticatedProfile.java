/*
 * Verified player identity; the constructor copies properties into an unmodifiable list, throwing
 * on a null list or element.
 */
package dev.paul.hybridauth.auth;

import java.util.List;
import java.util.UUID;

public record AuthenticatedProfile(UUID uuid, String username, List<ProfileProperty> properties) {
    public AuthenticatedProfile {
        properties = List.copyOf(properties);
    }
}
