package dev.paul.hybridauth.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.paul.hybridauth.FakeUpstream;
import dev.paul.hybridauth.http.HttpJsonClient;
import dev.paul.hybridauth.http.MojangApiClient;
import dev.paul.hybridauth.http.YggdrasilSessionVerifier;
import dev.paul.hybridauth.util.UuidUtil;

import java.time.Duration;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class HybridAuthenticatorTest {

    static SessionEvidence joined(String serverId) {
        return new SessionEvidence(Optional.of(serverId), Optional.empty());
    }

    @Test
    void mojangFirstProtectsMojangNamesThenElyBy() throws Exception {
        try (FakeUpstream mojang = FakeUpstream.mojang(); FakeUpstream elyBy = FakeUpstream.elyBy()) {
            HttpJsonClient http = new HttpJsonClient(Duration.ofSeconds(2), Duration.ofSeconds(2), "test");
            HybridAuthenticator authenticator = new HybridAuthenticator(
                    new YggdrasilSessionVerifier(http, mojang.uri("/session/minecraft/hasJoined"), false),
                    new MojangApiClient(http, mojang.uri("/users/profiles/minecraft/")),
                    new YggdrasilSessionVerifier(http, elyBy.uri("/session/minecraft/hasJoined"), false));

            AuthResult alice = authenticator.authenticate("Alice", joined("s1"));
            assertEquals(AuthProvider.MOJANG, alice.provider());
            assertEquals(UuidUtil.fromUndashed(FakeUpstream.ALICE), alice.profile().uuid());
            assertEquals(DenyReason.MOJANG_NAME_PROTECTED, authenticator.authenticate("Held", joined("s2")).denyReason());
            assertTrue(elyBy.requests.isEmpty(), "a Mojang-held name went to Ely.by");
            assertEquals(AuthProvider.ELYBY, authenticator.authenticate("Elly", joined("s3")).provider());
            assertEquals(DenyReason.NO_VALID_SESSION, authenticator.authenticate("Carl", joined("s4")).denyReason());

            int mojangCalls = mojang.requests.size();
            int elyByCalls = elyBy.requests.size();
            assertEquals(DenyReason.NO_VALID_SESSION, authenticator.authenticate("Elly", SessionEvidence.none()).denyReason());
            assertEquals(mojangCalls + 1, mojang.requests.size(), "only the name lookup may go out");
            assertEquals(elyByCalls, elyBy.requests.size());

            assertThrows(AuthServiceException.class, () -> authenticator.authenticate("Broken", joined("s5")));
        }
    }
}
