/*
 * Lets callers choose which fields and whole classes to skip.
 */
package dev.paul.hybridauth.libs.gson;

public interface ExclusionStrategy {
  boolean shouldSkipField(FieldAttributes f);
  boolean shouldSkipClass(Class<?> clazz);
}
