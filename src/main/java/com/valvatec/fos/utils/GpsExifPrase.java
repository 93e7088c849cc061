package com.valvatec.fos.utils;

import android.media.ExifInterface;

import com.valvatec.fos.model.GpsInfo;

import java.io.IOException;
import java.util.Locale;

public class GpsExifPrase {

    /**
     * The GPS position in the picture's EXIF data, or null when it has none or can't be read.
     */
    public static GpsInfo getImageExifInterfaceData(String path) {
        try {
            float[] latLong = new float[2];
            if (new ExifInterface(path).getLatLong(latLong)) {
                return new GpsInfo(latLong[0], latLong[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean checkIsValid(GpsInfo gpsInfo) {
        return gpsInfo != null && checkIsValid(gpsInfo.getLatitude(), gpsInfo.getLongitude());
    }

    /**
     * A position within the latitude and longitude ranges; (0, 0) means none.
     */
    public static boolean checkIsValid(double latitude, double longitude) {
        if (latitude == 0 && longitude == 0) {
            return false;
        }
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }

    /**
     * "longitude,latitude", as the map services take a position.
     */
    public static String gpsToString(double longitude, double latitude) {
        return String.format(Locale.US, "%.6f,%.6f", longitude, latitude);
    }
}
