/*
 * Carries an HTTP status and body, and classes the reply as usable 2xx JSON or as not found.
 */
package dev.paul.hybridauth.http;

public record HttpJsonResponse(int statusCode, String body) {
  public boolean isSuccessfulJson() {
    return statusCode >= 200 && statusCode < 300 && body != null && !body.isBlank();
  }

  public boolean isNotFoundLike() {
    return statusCode == 204 || statusCode == 404;
  }
}
