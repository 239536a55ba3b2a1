/*
 * Immutable bundle of every setting the plugin reads, with defaults supplying the values used when
 * a key is absent from config.properties and when the default file is written.
 */
package dev.paul.hybridauth.config;

import java.net.URI;
import java.time.Duration;

public record HybridAuthConfig(
        String bridgeBindHost,
        int bridgeBindPort,
        boolean setMojangSessionServerProperty,
        boolean forceOnlineModeInPreLogin,
        Duration decisionTtl,
        URI mojangProfileEndpoint,
        URI mojangSessionEndpoint,
        URI elyBySessionEndpoint,
        Duration httpConnectTimeout,
        Duration httpRequestTimeout,
        Duration positiveNameCacheTtl,
        Duration negativeNameCacheTtl,
        boolean failClosedOnLookupErrors,
        boolean includeIpInMojangSessionVerification,
        String invalidUsernameMessage,
        String mojangNameProtectedMessage,
        String noValidSessionMessage,
        String serviceUnavailableMessage,
        String unsupportedRuntimeMessage
) {
    public static HybridAuthConfig defaults() {
        return new HybridAuthConfig(
                "127.0.0.1",
                25585,
                true,
                true,
                Duration.ofMinutes(5),
                URI.create("https://api.mojang.com/users/profiles/minecraft/"),
                URI.create("https://sessionserver.mojang.com/session/minecraft/hasJoined"),
                URI.create("https://authserver.ely.by/session/hasJoined"),
                Duration.ofSeconds(3),
                Duration.ofSeconds(5),
                Duration.ofMinutes(10),
                Duration.ofSeconds(60),
                true,
                false,
                "Invalid Minecraft username.",
                "This username belongs to a Mojang/Microsoft account. Join with a valid official session.",
                "A valid Mojang/Microsoft or Ely.by account is required.",
                "Authentication services are unavailable. Please try again later.",
                "This proxy cannot verify Ely.by Yggdrasil sessions through the public Velocity API."
        );
    }
}
