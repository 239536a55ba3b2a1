/*
 * Join evidence from the client: a server id hash and an address, both optional; none() leaves
 * both empty.
 */
package dev.paul.hybridauth.auth;

import java.net.InetAddress;
import java.util.Optional;

public record SessionEvidence(
        Optional<String> serverIdHash,
        Optional<InetAddress> remoteAddress
) {
    public static SessionEvidence none() {
        return new SessionEvidence(Optional.empty(), Optional.empty());
    }

    /**
     * A hash that is present but blank does not count as proof.
     */
    public boolean hasYggdrasilJoinProof() {
        return serverIdHash.isPresent() && !serverIdHash.get().isBlank();
    }
}
