/*
 * Holds the library's version string, and the private constructor blocks instances.
 */
package dev.paul.hybridauth.libs.gson.internal;

public final class GsonBuildConfig {
  public static final String VERSION = "2.11.0";

  private GsonBuildConfig() {}
}
