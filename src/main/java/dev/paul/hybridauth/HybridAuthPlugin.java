/*
 * Builds the plugin's object graph when the proxy initializes and closes the bridge when it shuts
 * down. Config is loaded first, falling back to defaults. Its timeouts and endpoints then feed one
 * shared HTTP client, a Mojang API client wrapped in a TTL cache, a decision store, and the local
 * session bridge. The same decision store goes to both the bridge and the listener. Whether the
 * bridge started is passed to the listener so logins fail closed without it. The optional
 * mojang.sessionserver property points session checks at the bridge's endpoint.
 */
package dev.paul.hybridauth;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import dev.paul.hybridauth.bridge.BridgeDecisionStore;
import dev.paul.hybridauth.bridge.HybridSessionBridge;
import dev.paul.hybridauth.bridge.LocalSessionBridgeServer;
import dev.paul.hybridauth.config.ConfigLoader;
import dev.paul.hybridauth.config.HybridAuthConfig;
import dev.paul.hybridauth.http.CachingUsernameLookup;
import dev.paul.hybridauth.http.HttpJsonClient;
import dev.paul.hybridauth.http.MojangApiClient;

import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;

@Plugin(
        id = "hybrid-auth",
        name = "Velocity Hybrid Auth",
        version = "1.0.0",
        description = "Strict Mojang-first/Ely.by hybrid Yggdrasil bridge.",
        authors = "ExampleAuthor"
)
public final class HybridAuthPlugin {

    private final ProxyServer server;
    private final Logger logger;
    private final Path dataDirectory;
    /**
     * Assigned in startBridge and null until the proxy initializes, hence the null check at
     * shutdown.
     */
    private LocalSessionBridgeServer bridgeServer;

    @Inject
    public HybridAuthPlugin(ProxyServer server, Logger logger, @DataDirectory Path dataDirectory) {
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
    }

    @Subscribe
    public void onProxyInitialize(ProxyInitializeEvent event) {
        HybridAuthConfig config = loadConfig();

        HttpJsonClient http = new HttpJsonClient(
                config.httpConnectTimeout(),
                config.httpRequestTimeout(),
                "velocity-hybrid-auth/1.0.0"
        );

        MojangApiClient mojangApiClient = new MojangApiClient(http, config.mojangProfileEndpoint());
        // Mojang name lookups are cached: names that exist use the positive TTL, names that don't
        // use the negative TTL.
        CachingUsernameLookup mojangNames = new CachingUsernameLookup(
                mojangApiClient,
                config.positiveNameCacheTtl(),
                config.negativeNameCacheTtl()
        );

        // This single instance is written by the bridge and read by the listener, so both must
        // receive the same object.
        BridgeDecisionStore decisions = new BridgeDecisionStore(config.decisionTtl());
        // Must run before the listener is built, because its result is passed to the listener's
        // constructor.
        boolean bridgeAvailable = startBridge(config, http, mojangNames, decisions);

        server.getEventManager().register(this, new HybridAuthListener(config, decisions, bridgeAvailable, logger));
        logger.info("Velocity Hybrid Auth initialized with local hybrid session bridge enabled={}", bridgeAvailable);
    }

    @Subscribe
    public void onProxyShutdown(ProxyShutdownEvent event) {
        if (bridgeServer != null) {
            bridgeServer.close();
        }
    }

    private boolean startBridge(
            HybridAuthConfig config,
            HttpJsonClient http,
            CachingUsernameLookup mojangNames,
            BridgeDecisionStore decisions
    ) {
        HybridSessionBridge bridge = new HybridSessionBridge(
                http,
                mojangNames,
                config.mojangSessionEndpoint(),
                config.elyBySessionEndpoint(),
                config.includeIpInMojangSessionVerification(),
                decisions,
                logger
        );

        bridgeServer = new LocalSessionBridgeServer(
                config.bridgeBindHost(),
                config.bridgeBindPort(),
                bridge,
                logger
        );

        try {
            bridgeServer.start();
            // Read only after start succeeds, so the logged URL is the bound endpoint.
            String endpoint = bridgeServer.endpointUrl();

            if (config.setMojangSessionServerProperty()) {
                // Setting the property here affects only code that reads it afterwards, which is
                // why the next log lines recommend passing it at launch.
                System.setProperty("mojang.sessionserver", endpoint);
            }

            logger.info("Hybrid session bridge listening at {}", endpoint);
            logger.info("For guaranteed startup, launch Velocity with -Dmojang.sessionserver={}", endpoint);
            return true;
        } catch (IOException e) {
            logger.error("Could not start local hybrid session bridge; logins will be denied fail-closed", e);
            return false;
        }
    }

    private HybridAuthConfig loadConfig() {
        try {
            return ConfigLoader.loadOrCreate(dataDirectory);
        } catch (IOException e) {
            logger.error("Could not load config.properties; using strict defaults", e);
            return HybridAuthConfig.defaults();
        }
    }
}
