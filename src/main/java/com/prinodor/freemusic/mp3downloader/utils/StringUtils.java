/*
 * Checks a string one character at a time against the ASCII range '0' to '9' and stops at the
 * first character outside it, so signs, separators, spaces and non-ASCII digits all fail.
 */
package com.prinodor.freemusic.mp3downloader.utils;

public class StringUtils {

    /**
     * True for a non-empty string of ASCII digits only, so Integer.parseInt accepts it as long as
     * it fits in an int. "12" is numeric; "", null, "1,234", "-3" and "12 songs" are not.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
