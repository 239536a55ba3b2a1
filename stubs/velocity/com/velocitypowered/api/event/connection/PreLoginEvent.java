// Stand-in for the Velocity proxy API (not served by any registry reachable here): only what the plugin calls.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.InboundConnection;

import java.util.Optional;

import net.kyori.adventure.text.Component;

public final class PreLoginEvent {
    private final InboundConnection connection;
    private final String username;
    private PreLoginComponentResult result = PreLoginComponentResult.allowed();

    public PreLoginEvent(InboundConnection connection, String username) {
        this.connection = connection;
        this.username = username;
    }

    public InboundConnection getConnection() {
        return connection;
    }

    public String getUsername() {
        return username;
    }

    public PreLoginComponentResult getResult() {
        return result;
    }

    public void setResult(PreLoginComponentResult result) {
        this.result = result;
    }

    /**
     * Velocity's own result type also offers forceOfflineMode(), which this stub lacks; only the
     * allowed, force-online and denied results exist here.
     */
    public static final class PreLoginComponentResult {
        private final boolean forceOnlineMode;
        private final Component reason;

        private PreLoginComponentResult(boolean forceOnlineMode, Component reason) {
            this.forceOnlineMode = forceOnlineMode;
            this.reason = reason;
        }

        public static PreLoginComponentResult allowed() {
            return new PreLoginComponentResult(false, null);
        }

        public static PreLoginComponentResult forceOnlineMode() {
            return new PreLoginComponentResult(true, null);
        }

        public static PreLoginComponentResult denied(Component reason) {
            return new PreLoginComponentResult(false, reason);
        }

        public boolean isAllowed() {
            return reason == null;
        }

        public boolean isForceOnlineMode() {
            return forceOnlineMode;
        }

        public Optional<Component> getReasonComponent() {
            return Optional.ofNullable(reason);
        }
    }
}
