// Stand-in for the Velocity proxy API (not served by any registry reachable here): only what the plugin calls.
package com.velocitypowered.api.proxy;

import java.util.UUID;

public interface Player extends InboundConnection {
    String getUsername();

    UUID getUniqueId();

    boolean isOnlineMode();
}
