// Stand-in for Play Services' legacy Places entry point (not served).
package com.google.android.gms.location.places;

import android.content.Context;

/**
 * Stand-in for Play Services' legacy Places entry point (not served): hands out the Geocoder-backed
 * GeoDataClient.
 */
public class Places {

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient(context);
    }
}
