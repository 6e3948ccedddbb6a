/*
 * Shows short toasts through the application context, falling back to AppUtils's context when none
 * is given, and moves to the main thread when called from another thread.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts that may be requested from any thread: off the main thread the toast is posted to
 * it. The application context is used, so a toast outlives the screen that asked for it.
 */
public class ToastUtils {
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showShortToast(String msg) {
        showShortToast(AppUtils.getAppContext(), msg);
    }

    public static void showShortToast(Context context, String msg) {
        if (context == null) {
            context = AppUtils.getAppContext();
        }
        if (context == null) {
            // With no context available, the message is dropped without a toast.
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(() -> Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
