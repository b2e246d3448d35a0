/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The place picker is a screen of the Play services app. Its answer carries the chosen place in
 * the extras "id", "name", "address", "phone", "types" (an int list), "website", "lat" and "lng".
 */
public class PlacePicker {
    static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static Place getPlace(final Intent data, Context context) {
        return new Place() {
            public String getId() {
                return data.getStringExtra("id");
            }

            public CharSequence getName() {
                return data.getStringExtra("name");
            }

            public CharSequence getAddress() {
                return data.getStringExtra("address");
            }

            public CharSequence getPhoneNumber() {
                return data.getStringExtra("phone");
            }

            public List<Integer> getPlaceTypes() {
                return data.getIntegerArrayListExtra("types");
            }

            public Uri getWebsiteUri() {
                String website = data.getStringExtra("website");
                return website == null ? null : Uri.parse(website);
            }

            public LatLng getLatLng() {
                if (!data.hasExtra("lat")) {
                    return null;
                }
                return new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0));
            }
        };
    }

    public static class IntentBuilder {

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            // Every failure gives NotAvailable here, while the library throws
            // GooglePlayServicesRepairableException when the user can fix the cause, such as a
            // missing or outdated app.
            if (status != ConnectionResult.SUCCESS) {
                throw new GooglePlayServicesNotAvailableException(status);
            }
            return new Intent(ACTION_PICK_PLACE).setPackage("com.google.android.gms");
        }
    }
}
