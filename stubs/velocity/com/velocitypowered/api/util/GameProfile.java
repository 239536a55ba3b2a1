// Stand-in for the Velocity proxy API (not served by any registry reachable here): only what the plugin calls.
package com.velocitypowered.api.util;

import java.util.List;
import java.util.UUID;

public final class GameProfile {
    private final UUID id;
    private final String name;
    private final List<Property> properties;

    public GameProfile(UUID id, String name, List<Property> properties) {
        this.id = id;
        this.name = name;
        this.properties = List.copyOf(properties);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public record Property(String name, String value, String signature) {
    }
}
