// Stand-in for the Velocity proxy API (not served by any registry reachable here): only what the plugin calls.
package com.velocitypowered.api.proxy;

import java.net.InetSocketAddress;

public interface InboundConnection {
    InetSocketAddress getRemoteAddress();
}
