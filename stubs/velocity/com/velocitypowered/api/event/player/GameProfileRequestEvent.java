// Stand-in for the Velocity proxy API (not served by any registry reachable here): only what the plugin calls.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.InboundConnection;
import com.velocitypowered.api.util.GameProfile;

public final class GameProfileRequestEvent {
    private final InboundConnection connection;
    private final GameProfile gameProfile;
    private final boolean onlineMode;

    public GameProfileRequestEvent(InboundConnection connection, GameProfile gameProfile, boolean onlineMode) {
        this.connection = connection;
        this.gameProfile = gameProfile;
        this.onlineMode = onlineMode;
    }

    public InboundConnection getConnection() {
        return connection;
    }

    public String getUsername() {
        return gameProfile.getName();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public boolean isOnlineMode() {
        return onlineMode;
    }
}
