/*
 * Reads the plugin's settings from config.properties in the given data directory, and writes a
 * file filled with defaults the first time. loadOrCreate loads the properties and builds a
 * HybridAuthConfig one key at a time. Each typed helper goes through text, which falls back to the
 * value from HybridAuthConfig.defaults when the key is absent. Missing keys therefore never fail,
 * but a present value that cannot be parsed throws and stops loading.
 */
package dev.paul.hybridauth.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Properties;

public final class ConfigLoader {
    /**
     * The class is never instantiated; all its members are static.
     */
    private ConfigLoader() {
    }

    public static HybridAuthConfig loadOrCreate(Path dataDirectory) throws IOException {
        Files.createDirectories(dataDirectory);
        Path configFile = dataDirectory.resolve("config.properties");
        // The default file is written only when none exists. An existing file is never rewritten,
        // so any key missing from it takes its default value at read time.
        if (Files.notExists(configFile)) {
            writeDefaultConfig(configFile);
        }

        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(configFile)) {
            properties.load(input);
        }

        HybridAuthConfig defaults = HybridAuthConfig.defaults();
        // Arguments are positional and must follow the component order of HybridAuthConfig, which
        // differs from the key order used in writeDefaultConfig; for example, the IP-forwarding
        // flag is the fourteenth argument here.
        return new HybridAuthConfig(
                text(properties, "bridge.bind-host", defaults.bridgeBindHost()),
                integer(properties, "bridge.bind-port", defaults.bridgeBindPort()),
                bool(properties, "bridge.set-mojang-sessionserver-property", defaults.setMojangSessionServerProperty()),
                bool(properties, "bridge.force-online-mode-in-pre-login", defaults.forceOnlineModeInPreLogin()),
                durationSeconds(properties, "bridge.decision-ttl-seconds", defaults.decisionTtl()),
                uri(properties, "mojang.profile-endpoint", defaults.mojangProfileEndpoint()),
                uri(properties, "mojang.session-endpoint", defaults.mojangSessionEndpoint()),
                uri(properties, "elyby.session-endpoint", defaults.elyBySessionEndpoint()),
                durationMillis(properties, "http.connect-timeout-millis", defaults.httpConnectTimeout()),
                durationMillis(properties, "http.request-timeout-millis", defaults.httpRequestTimeout()),
                durationSeconds(properties, "cache.mojang-positive-ttl-seconds", defaults.positiveNameCacheTtl()),
                durationSeconds(properties, "cache.mojang-negative-ttl-seconds", defaults.negativeNameCacheTtl()),
                bool(properties, "security.fail-closed-on-lookup-errors", defaults.failClosedOnLookupErrors()),
                bool(properties, "mojang.include-ip-in-session-verification", defaults.includeIpInMojangSessionVerification()),
                text(properties, "messages.invalid-username", defaults.invalidUsernameMessage()),
                text(properties, "messages.mojang-name-protected", defaults.mojangNameProtectedMessage()),
                text(properties, "messages.no-valid-session", defaults.noValidSessionMessage()),
                text(properties, "messages.service-unavailable", defaults.serviceUnavailableMessage()),
                text(properties, "messages.unsupported-runtime", defaults.unsupportedRuntimeMessage())
        );
    }

    private static void writeDefaultConfig(Path configFile) throws IOException {
        Properties properties = new Properties();
        HybridAuthConfig defaults = HybridAuthConfig.defaults();
        properties.setProperty("bridge.bind-host", defaults.bridgeBindHost());
        properties.setProperty("bridge.bind-port", Integer.toString(defaults.bridgeBindPort()));
        properties.setProperty("bridge.set-mojang-sessionserver-property", Boolean.toString(defaults.setMojangSessionServerProperty()));
        properties.setProperty("bridge.force-online-mode-in-pre-login", Boolean.toString(defaults.forceOnlineModeInPreLogin()));
        // Seconds-based keys are written with toSeconds, so the five-minute default is stored as
        // 300; millisecond keys use toMillis, so a three-second timeout is stored as 3000.
        properties.setProperty("bridge.decision-ttl-seconds", Long.toString(defaults.decisionTtl().toSeconds()));
        properties.setProperty("mojang.profile-endpoint", defaults.mojangProfileEndpoint().toString());
        properties.setProperty("mojang.session-endpoint", defaults.mojangSessionEndpoint().toString());
        properties.setProperty("mojang.include-ip-in-session-verification", Boolean.toString(defaults.includeIpInMojangSessionVerification()));
        properties.setProperty("elyby.session-endpoint", defaults.elyBySessionEndpoint().toString());
        properties.setProperty("http.connect-timeout-millis", Long.toString(defaults.httpConnectTimeout().toMillis()));
        properties.setProperty("http.request-timeout-millis", Long.toString(defaults.httpRequestTimeout().toMillis()));
        properties.setProperty("cache.mojang-positive-ttl-seconds", Long.toString(defaults.positiveNameCacheTtl().toSeconds()));
        properties.setProperty("cache.mojang-negative-ttl-seconds", Long.toString(defaults.negativeNameCacheTtl().toSeconds()));
        properties.setProperty("security.fail-closed-on-lookup-errors", Boolean.toString(defaults.failClosedOnLookupErrors()));
        properties.setProperty("messages.invalid-username", defaults.invalidUsernameMessage());
        properties.setProperty("messages.mojang-name-protected", defaults.mojangNameProtectedMessage());
        properties.setProperty("messages.no-valid-session", defaults.noValidSessionMessage());
        properties.setProperty("messages.service-unavailable", defaults.serviceUnavailableMessage());
        properties.setProperty("messages.unsupported-runtime", defaults.unsupportedRuntimeMessage());
        try (OutputStream output = Files.newOutputStream(configFile)) {
            // Properties.store prefixes each header line with "#" and does not keep the keys in
            // insertion order. The port in the header matches the default bind port 25585.
            properties.store(output, """
                    Velocity Hybrid Auth
                    
                    The local bridge is the real Yggdrasil hasJoined endpoint Velocity should call.
                    Recommended JVM flag:
                    -Dmojang.sessionserver=http://127.0.0.1:25585/session/minecraft/hasJoined
                    """);
        }
    }

    private static URI uri(Properties properties, String key, URI fallback) {
        // URI.create throws IllegalArgumentException on malformed text.
        return URI.create(text(properties, key, fallback.toString()));
    }

    private static Duration durationMillis(Properties properties, String key, Duration fallback) {
        // A value such as "abc" or an empty string makes Long.parseLong throw
        // NumberFormatException, which propagates out of loadOrCreate.
        return Duration.ofMillis(Long.parseLong(text(properties, key, Long.toString(fallback.toMillis()))));
    }

    private static Duration durationSeconds(Properties properties, String key, Duration fallback) {
        // Only whole seconds are accepted: "1.5" fails to parse rather than being rounded.
        return Duration.ofSeconds(Long.parseLong(text(properties, key, Long.toString(fallback.toSeconds()))));
    }

    private static boolean bool(Properties properties, String key, boolean fallback) {
        // Boolean.parseBoolean is true only for "true", ignoring case, so "yes", "1" or a typo
        // silently become false, even where the default is true.
        return Boolean.parseBoolean(text(properties, key, Boolean.toString(fallback)));
    }

    private static int integer(Properties properties, String key, int fallback) {
        return Integer.parseInt(text(properties, key, Integer.toString(fallback)));
    }

    private static String text(Properties properties, String key, String fallback) {
        // Trims surrounding whitespace; a key that is present with an empty value returns ""
        // rather than the fallback.
        return properties.getProperty(key, fallback).trim();
    }
}
