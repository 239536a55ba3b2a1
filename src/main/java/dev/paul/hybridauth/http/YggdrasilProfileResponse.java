/*
 * A mutable holder that a JSON parser fills from a profile reply. It offers a check for the
 * required id and name, and a conversion into an AuthenticatedProfile.
 */
package dev.paul.hybridauth.http;

import dev.paul.hybridauth.auth.AuthenticatedProfile;
import dev.paul.hybridauth.auth.ProfileProperty;
import dev.paul.hybridauth.util.UuidUtil;

import java.util.ArrayList;
import java.util.List;

public final class YggdrasilProfileResponse {
  public String id;
  public String name;
  public List<PropertyResponse> properties;

  public AuthenticatedProfile toProfile() {
    List<ProfileProperty> converted = new ArrayList<>();
    if (this.properties != null) {
      for (PropertyResponse property : this.properties) {
        // Properties without a name or value are dropped, while a null signature is kept.
        if (property.name == null || property.value == null) continue;
        converted.add(new ProfileProperty(property.name, property.value, property.signature));
      }
    }
    // The id is expected in undashed form and goes through UuidUtil. This method does not run
    // hasRequiredProfileFields, so callers check first.
    return new AuthenticatedProfile(UuidUtil.fromUndashed(this.id), this.name, converted);
  }

  public boolean hasRequiredProfileFields() {
    return this.id != null && this.name != null && !this.id.isBlank() && !this.name.isBlank();
  }

  public static final class PropertyResponse {
    public String name;
    public String value;
    public String signature;
  }
}
