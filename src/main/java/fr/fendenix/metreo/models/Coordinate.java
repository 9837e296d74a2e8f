package fr.fendenix.metreo.models;

import android.location.Location;

/**
 * Point géographique d'un arrêt ou d'un tracé. Plain fields, as Gson caches it inside Stop and
 * Path.
 */
public class Coordinate {
    private double mLatitude;
    private double mLongitude;

    public Coordinate(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(mLatitude);
        location.setLongitude(mLongitude);
        return location;
    }
}
