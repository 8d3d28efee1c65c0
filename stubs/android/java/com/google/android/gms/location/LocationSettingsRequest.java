// Stand-in for Google Play services location (com.google.android.gms.location.LocationSettingsRequest).
package com.google.android.gms.location;

/** The settings a request would need; nothing checks them here. */
public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
