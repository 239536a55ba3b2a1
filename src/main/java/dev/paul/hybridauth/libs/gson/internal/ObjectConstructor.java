package dev.paul.hybridauth.libs.gson.internal;

/**
 * Creates instances of objects.
 */
public interface ObjectConstructor<T> {
  /**
   * Returns an instance for deserialization to populate.
   */
  T construct();
}
