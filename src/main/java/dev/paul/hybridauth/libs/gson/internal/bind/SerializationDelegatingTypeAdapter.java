package dev.paul.hybridauth.libs.gson.internal.bind;

import dev.paul.hybridauth.libs.gson.TypeAdapter;

/**
 * Makes it possible to retrieve serialization methods from a type adapter.
 */
public abstract class SerializationDelegatingTypeAdapter<T> extends TypeAdapter<T> {
  /**
   * Returns the adapter that actually writes values for this one.
   */
  public abstract TypeAdapter<T> getSerializationDelegate();
}
