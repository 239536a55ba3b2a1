/*
 * One named profile property with its value and signature.
 */
package dev.paul.hybridauth.auth;

public record ProfileProperty(String name, String value, String signature) {
}
