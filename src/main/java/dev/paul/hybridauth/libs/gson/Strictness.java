/*
 * Three named parsing levels: LENIENT, LEGACY_STRICT and STRICT.
 */
package dev.paul.hybridauth.libs.gson;

public enum Strictness {
  LENIENT,
  LEGACY_STRICT,
  STRICT
}
