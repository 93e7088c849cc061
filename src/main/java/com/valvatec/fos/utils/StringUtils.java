/*
 * Tells whether a string holds at least one character, treating null as empty.
 */
package com.valvatec.fos.utils;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
