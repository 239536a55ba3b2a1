/*
 * Lets a serializer turn nested objects into JSON, optionally with a given type.
 */
package dev.paul.hybridauth.libs.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {
  JsonElement serialize(Object src);
  JsonElement serialize(Object src, Type typeOfSrc);
}
