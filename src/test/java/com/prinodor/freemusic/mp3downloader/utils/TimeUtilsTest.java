/*
 * Checks the label strings from TimeUtils.getTime at zero, on both sides of the one-hour boundary,
 * and below zero.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The seek bar labels of the player (FloatingPlayerService, PlayerUiController), given seconds.
 */
public class TimeUtilsTest {

    @Test
    public void secondsShowAsMinutesBelowAnHourAndWithHoursFromAnHourOn() {
        assertEquals("00:00", TimeUtils.getTime(0));
        assertEquals("00:59", TimeUtils.getTime(59));
        assertEquals("01:15", TimeUtils.getTime(75));
        assertEquals("59:59", TimeUtils.getTime(3599));
        assertEquals("1:00:00", TimeUtils.getTime(3600));
        // 3725 s is 1 h, 2 min and 5 s: the hour is not padded, but minutes and seconds are.
        assertEquals("1:02:05", TimeUtils.getTime(3725));
        assertEquals("12:00:09", TimeUtils.getTime(43209));
        // A negative count is shown as 00:00.
        assertEquals("00:00", TimeUtils.getTime(-5));
    }
}
