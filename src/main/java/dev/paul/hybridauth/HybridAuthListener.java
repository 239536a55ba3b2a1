/*
 * Enforces Yggdrasil online-mode login on the Velocity proxy and logs which provider accepted each
 * player. Pre-login runs asynchronously: it rejects malformed usernames, rejects every player when
 * the session bridge did not start, and can force online mode. The profile-request and login
 * handlers read decisions that the bridge recorded in the shared BridgeDecisionStore, looking them
 * up by UUID or by username plus server id hash. Login denies any player who lacks online mode or
 * a server id hash, and disconnect removes the player's stored decision by UUID.
 */
package dev.paul.hybridauth;

import com.velocitypowered.api.event.EventTask;
import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.connection.PreLoginEvent;
import com.velocitypowered.api.event.player.GameProfileRequestEvent;
import com.velocitypowered.api.proxy.InboundConnection;

import dev.paul.hybridauth.bridge.BridgeDecisionStore;
import dev.paul.hybridauth.config.HybridAuthConfig;
import dev.paul.hybridauth.util.UsernameValidator;

import java.net.InetSocketAddress;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.slf4j.Logger;

public final class HybridAuthListener {

    private final HybridAuthConfig config;
    private final BridgeDecisionStore decisions;
    /**
     * Fixed at construction; when false, every pre-login that passes the username check is denied.
     */
    private final boolean bridgeAvailable;
    private final Logger logger;

    public HybridAuthListener(
            HybridAuthConfig config,
            BridgeDecisionStore decisions,
            boolean bridgeAvailable,
            Logger logger
    ) {
        this.config = Objects.requireNonNull(config, "config");
        this.decisions = Objects.requireNonNull(decisions, "decisions");
        this.bridgeAvailable = bridgeAvailable;
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    /**
     * Priority 100 places these handlers ahead of lower-priority subscribers to the same events.
     */
    @Subscribe(priority = 100)
    public EventTask onPreLogin(PreLoginEvent event) {
        // Velocity runs handlePreLogin off the event thread and waits for the task before it
        // continues the event.
        return EventTask.async(() -> handlePreLogin(event));
    }

    @Subscribe(priority = 100)
    public void onGameProfileRequest(GameProfileRequestEvent event) {
        // An offline profile is only logged as a warning here; the actual denial happens in
        // onLogin.
        if (event.isOnlineMode()) {
            // This lookup only labels the log line; if the bridge stored no decision for the UUID,
            // the provider is logged as UNKNOWN.
            String provider = decisions.findByUuid(event.getGameProfile().getId())
                    .map(decision -> decision.provider().name())
                    .orElse("UNKNOWN");

            logger.info(
                    "ACCEPT_PROFILE username={} uuid={} provider={} properties={} remote={}",
                    event.getUsername(),
                    event.getGameProfile().getId(),
                    provider,
                    event.getGameProfile().getProperties().size(),
                    remote(event.getConnection())
            );
            return;
        }

        logger.warn(
                "DENY_NO_VALID_SESSION username={} reason=\"offline profile has no Yggdrasil session proof\" remote={}",
                event.getUsername(),
                remote(event.getConnection())
        );
    }

    @Subscribe(priority = 100)
    public void onLogin(LoginEvent event) {
        // Either condition denies the login: a player not in online mode, or one with no server id
        // hash, has no join proof.
        if (!event.getPlayer().isOnlineMode() || event.getServerIdHash() == null) {
            event.setResult(ResultedEvent.ComponentResult.denied(Component.text(config.noValidSessionMessage())));
            logger.warn(
                    "DENY_NO_VALID_SESSION username={} uuid={} onlineMode={} reason=\"no serverId Yggdrasil proof\" remote={}",
                    event.getPlayer().getUsername(),
                    event.getPlayer().getUniqueId(),
                    event.getPlayer().isOnlineMode(),
                    remote(event.getPlayer())
            );
            return;
        }

        // Lookup is by username plus hash; if nothing is found the login still goes through and
        // just isn't logged with a provider.
        decisions.findByServerId(event.getPlayer().getUsername(), event.getServerIdHash())
                .ifPresent(decision -> logger.info(
                        "LOGIN_PROVIDER username={} uuid={} provider={} remote={}",
                        event.getPlayer().getUsername(),
                        event.getPlayer().getUniqueId(),
                        decision.provider(),
                        remote(event.getPlayer())
                ));
    }

    @Subscribe
    public void onDisconnect(DisconnectEvent event) {
        decisions.remove(event.getPlayer().getUniqueId());
    }

    private void handlePreLogin(PreLoginEvent event) {
        String username = event.getUsername();

        // The username is checked before bridge availability, so malformed names get the
        // invalid-username message even while the bridge is down.
        if (!UsernameValidator.isMinecraftUsername(username)) {
            denyPreLogin(event, config.invalidUsernameMessage());
            logger.warn("DENY_INVALID_USERNAME username={} remote={}", username, remote(event.getConnection()));
            return;
        }

        if (!bridgeAvailable) {
            denyPreLogin(event, config.serviceUnavailableMessage());
            logger.warn(
                    "DENY_AUTH_SERVICE_UNAVAILABLE username={} reason=\"local session bridge is not available\" remote={}",
                    username,
                    remote(event.getConnection())
            );
            return;
        }

        // When this option is off, the result is left as Velocity already set it.
        if (config.forceOnlineModeInPreLogin()) {
            event.setResult(PreLoginEvent.PreLoginComponentResult.forceOnlineMode());
        }

        logger.info("REQUIRE_HYBRID_ONLINE_AUTH username={} remote={}", username, remote(event.getConnection()));
    }

    private void denyPreLogin(PreLoginEvent event, String message) {
        event.setResult(PreLoginEvent.PreLoginComponentResult.denied(Component.text(message)));
    }

    /**
     * Formats the numeric host address. An unresolved socket address falls back to its toString,
     * and a missing address becomes "unknown".
     */
    private static String remote(InboundConnection connection) {
        InetSocketAddress address = connection.getRemoteAddress();
        if (address == null) {
            return "unknown";
        }
        return address.getAddress() == null
                ? address.toString()
                : address.getAddress().getHostAddress();
    }
}
