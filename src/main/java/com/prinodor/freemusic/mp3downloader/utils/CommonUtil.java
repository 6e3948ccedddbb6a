/*
 * Small helpers for locale, time zone, LiveData and running-service lookups, built on the
 * application instance from BasicApp.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.prinodor.freemusic.mp3downloader.BasicApp;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CommonUtil {

    /**
     * Read once when the class loads, so a later change of system language is not seen until the
     * process restarts.
     */
    private static Locale sLocale;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sLocale = BasicApp.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            sLocale = BasicApp.getInstance().getResources().getConfiguration().locale;
        }
    }

    public static Locale getSystemLocale() {
        return sLocale;
    }

    /**
     * Returns the system language, or "zh_TW" for Taiwan and Hong Kong.
     */
    public static String getSystemLanguage() {
        Locale locale = getSystemLocale();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // The country is checked first: a zh-TW or zh-HK locale gives "zh_TW", while zh-CN gives
        // just "zh" and en-US gives "en".
        if (country.equals("TW") || country.equals("HK")) {
            return "zh_TW";
        }
        return language;
    }

    public static String getDefaultTz() {
        TimeZone tz = TimeZone.getDefault();
        // Short standard-time name of the default zone; false ignores daylight saving.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Blocks the calling thread for up to 2 seconds waiting for one emission and returns null if
     * none arrives; a value the LiveData already holds is delivered during observeForever, so then
     * it returns at once.
     */
    public static <T> T getValue(final LiveData<T> liveData) throws InterruptedException {
        final Object[] data = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Observer<T> observer = new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                data[0] = t;
                latch.countDown();
                liveData.removeObserver(this);
            }
        };

        liveData.observeForever(observer);
        latch.await(2, TimeUnit.SECONDS);
        // Removed here too when nothing arrived in time.
        liveData.removeObserver(observer);
        return (T) data[0];
    }

    /**
     * serviceName must be the fully qualified class name, since it is compared with each running
     * service's component class name.
     */
    public static boolean isServiceRunning(String serviceName) {

        android.app.ActivityManager am = (android.app.ActivityManager) BasicApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        for (android.app.ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
