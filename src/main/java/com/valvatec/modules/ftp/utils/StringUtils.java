package com.valvatec.modules.ftp.utils;

/**
 * String helpers of the FTP module.
 */
public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
