/*
 * A single implementation is published through the static INSTANCE field. The field is volatile,
 * so a value set on one thread is seen by every thread that later reads it.
 */
package dev.paul.hybridauth.libs.gson.internal;

import dev.paul.hybridauth.libs.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Internal API.
 */
public abstract class JsonReaderInternalAccess {
  public static volatile JsonReaderInternalAccess INSTANCE;

  public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
