package ru.priridex.sop.utils;

/**
 * A point given by latitude and longitude in degrees.
 */
public class LatLng {
    final double lat;
    final double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
