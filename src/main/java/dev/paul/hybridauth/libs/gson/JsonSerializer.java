/*
 * Custom conversion from a T value to a JSON element, given a context.
 */
package dev.paul.hybridauth.libs.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
  JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
