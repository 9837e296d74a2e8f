/*
 * Stand-in for Google Play services location, which needs the Play services app on the device and
 * so cannot run in this host. Only the members the app calls.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
