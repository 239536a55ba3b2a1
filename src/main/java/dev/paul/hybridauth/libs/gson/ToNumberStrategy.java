/*
 * Decides which Number subtype a number read from the reader becomes.
 */
package dev.paul.hybridauth.libs.gson;

import dev.paul.hybridauth.libs.gson.stream.JsonReader;

import java.io.IOException;

public interface ToNumberStrategy {
  Number readNumber(JsonReader in) throws IOException;
}
