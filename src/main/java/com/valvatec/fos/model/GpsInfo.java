package com.valvatec.fos.model;

/**
 * A GPS position in decimal degrees: the device's get_gps reply (JSON {"latitude":..,"longitude":..},
 * read with Gson) or a picture's EXIF position.
 */
public class GpsInfo {
    private double latitude;
    private double longitude;

    public GpsInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
