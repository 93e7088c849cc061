/*
 * Builds one CustomFileParam per call from the build info, app version and current time. GPS
 * fields are added only when getLastLocation finds a last known fix, trying the GPS provider first
 * and then the network provider. The location service is looked up once in the constructor.
 */
package com.valvatec.fos.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.stream.sdkcore.CustomFileParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The file parameters the camera library writes into a picture: maker, model, time and the
 * phone's last known position.
 */
public class LocationUtils {
    private LocationManager locationManager;

    public LocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public CustomFileParam getGuideFileParam() {
        CustomFileParam param = new CustomFileParam();
        param.Make = Build.MANUFACTURER;
        param.Model = Build.MODEL;
        param.Software = AppUtils.getVersionName();
        // An EXIF-style timestamp, with colons in the date part as well as the time.
        param.DateTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date());
        param.Orientation = 1;
        param.ResolutionUnit = 2;
        param.XResolution = 72;
        param.YResolution = 72;
        Location location = getLastLocation();
        if (location != null) {
            param.GPSInfo = 1;
            param.GPSVersion = "2.2.0.0";
            double latitude = Math.abs(location.getLatitude());
            param.GPSLatitudeRef = location.getLatitude() >= 0 ? 'N' : 'S';
            param.GPSLatitudeD = (int) latitude;
            // The position is split into degrees, minutes and seconds. For example, latitude
            // -33.8688 gives ref 'S', D 33, M 52 (0.8688 × 60 = 52.128) and S about 7.68 ((0.8688
            // − 52/60) × 3600).
            param.GPSLatitudeM = (int) ((latitude - param.GPSLatitudeD) * 60);
            param.GPSLatitudeS = (latitude - param.GPSLatitudeD - param.GPSLatitudeM / 60.0) * 3600;
            double longitude = Math.abs(location.getLongitude());
            param.GPSLongitudeRef = location.getLongitude() >= 0 ? 'E' : 'W';
            param.GPSLongitudeD = (int) longitude;
            param.GPSLongitudeM = (int) ((longitude - param.GPSLongitudeD) * 60);
            param.GPSLongitudeS = (longitude - param.GPSLongitudeD - param.GPSLongitudeM / 60.0) * 3600;
            param.GPSAltitude = Math.abs(location.getAltitude());
            // Altitude is stored without its sign; ref 1 marks below sea level and 0 marks at or
            // above it.
            param.GPSAltitudeRef = location.getAltitude() < 0 ? 1 : 0;
        }
        return param;
    }

    private Location getLastLocation() {
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }
}
