// Stand-in for the Velocity proxy API (not served by any registry reachable here): only what the plugin calls.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.event.ResultedEvent.ComponentResult;
import com.velocitypowered.api.proxy.Player;

public final class LoginEvent {
    private final Player player;
    private final String serverIdHash;
    private ComponentResult result = ComponentResult.allowed();

    public LoginEvent(Player player, String serverIdHash) {
        this.player = player;
        this.serverIdHash = serverIdHash;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * The serverId the session check ran with; null when the player joined without one.
     */
    public String getServerIdHash() {
        return serverIdHash;
    }

    public ComponentResult getResult() {
        return result;
    }

    public void setResult(ComponentResult result) {
        this.result = result;
    }
}
