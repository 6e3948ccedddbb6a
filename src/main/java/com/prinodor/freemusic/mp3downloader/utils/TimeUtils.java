/*
 * Turns a count of seconds into a clock-style string for playback display.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import java.util.Locale;

public class TimeUtils {

    /**
     * Formats a play position or duration given in seconds: "m:ss" style with two-digit minutes
     * below an hour (75 gives "01:15"), and "h:mm:ss" from an hour on (3725 gives "1:02:05").
     * Negative values count as 0.
     */
    public static String getTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            // 3725 splits into 1 hour, 125 % 3600 / 60 = 2 minutes and 5 seconds. Locale.US keeps
            // the digits ASCII on every device.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
