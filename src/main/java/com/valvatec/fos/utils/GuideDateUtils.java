package com.valvatec.fos.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GuideDateUtils {

    /**
     * A duration as minutes and seconds, e.g. 75000 gives "01:15".
     */
    public static String guideMillisecondsToString(long milliseconds) {
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String guideFormatYMD(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(milliseconds));
    }

    /**
     * The moment of a time listed by the device. Its clock is set to this phone's local time (date
     * sync) and the FTP client reads listings in this phone's time zone, so the time stays as it is.
     */
    public static long getRemoteTime(long milliseconds) {
        return milliseconds;
    }
}
