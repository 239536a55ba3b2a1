package dev.paul.hybridauth.util;

import java.util.regex.Pattern;

public final class UsernameValidator {
    private static final Pattern MINECRAFT_USERNAME = Pattern.compile("[A-Za-z0-9_]{3,16}");

    private UsernameValidator() {
    }

    /**
     * True for 3 to 16 letters, digits or underscores; false otherwise and for null.
     */
    public static boolean isMinecraftUsername(String username) {
        return username != null && MINECRAFT_USERNAME.matcher(username).matches();
    }
}
