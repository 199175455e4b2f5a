package com.dravivan.commonlibs.location;

/**
 * A position fix: latitude, longitude (degrees) and the address text (may be empty).
 */
public class ThirdLocation {
    private final double latitude;
    private final double longitude;
    private final String address;

    public ThirdLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
