/*
 * Stand-in for LatLng of Baidu's map SDK, which can't be had here. Written from the app's calls:
 * a point given by latitude and longitude in degrees.
 */
package com.baidu.mapapi.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /** Latitude first, then longitude, both in degrees. */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
