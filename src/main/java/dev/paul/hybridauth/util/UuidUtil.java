package dev.paul.hybridauth.util;

import java.util.UUID;
import java.util.regex.Pattern;

public final class UuidUtil {
    private static final Pattern UNDASHED = Pattern.compile("[0-9a-fA-F]{32}");

    private UuidUtil() {
    }

    /**
     * Reads the 32-hex-digit ids that session servers send; anything else throws
     * IllegalArgumentException.
     */
    public static UUID fromUndashed(String id) {
        if (id == null || !UNDASHED.matcher(id).matches()) {
            throw new IllegalArgumentException("Not an undashed UUID: " + id);
        }
        return new UUID(Long.parseUnsignedLong(id.substring(0, 16), 16), Long.parseUnsignedLong(id.substring(16), 16));
    }
}
