/*
 * Supplies a fresh instance of the requested type to be filled.
 */
package dev.paul.hybridauth.libs.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
  T createInstance(Type type);
}
