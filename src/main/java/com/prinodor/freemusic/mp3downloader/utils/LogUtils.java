/*
 * Logging entry points with empty bodies, so every call returns at once without writing anything,
 * whatever tag, message or level is involved.
 */
package com.prinodor.freemusic.mp3downloader.utils;

public class LogUtils {

    private static int mLevel = 2;

    public static void a(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void d(String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

}
