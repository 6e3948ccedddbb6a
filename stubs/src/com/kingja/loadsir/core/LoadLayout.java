/*
 * Stand-in for LoadSir's com.kingja.loadsir.core.LoadLayout (LoadSir, github.com/KingJA/LoadSir),
 * which no package registry serves.
 */
package com.kingja.loadsir.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The container LoadSir puts in place of a registered view. Its first child is that view (the
 * success state); a state's view, when one is shown, lies over it filling the container.
 */
public class LoadLayout extends FrameLayout {
    private final Map<Class<? extends Callback>, Callback> callbacks = new HashMap<>();
    private final Context context;
    private final Callback.OnReloadListener onReloadListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Class<? extends Callback> curCallback;

    public LoadLayout(Context context, Callback.OnReloadListener onReloadListener) {
        super(context);
        this.context = context;
        this.onReloadListener = onReloadListener;
    }

    void setupSuccessLayout(SuccessCallback successCallback) {
        callbacks.put(SuccessCallback.class, successCallback);
        addView(successCallback.getRootView(), 0,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        curCallback = SuccessCallback.class;
    }

    /**
     * Each page gets its own instance of a state, since a state holds its view.
     */
    void setupCallback(Callback callback) {
        Callback own;
        try {
            // LoadSir copies the registered state by serialization, but this stub builds a fresh
            // one through the public no-argument constructor, so fields set on the registered
            // instance are not carried over, and a class without that constructor throws here.
            own = callback.getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("LoadSir callback " + callback.getClass().getName()
                    + " needs a public no-argument constructor", e);
        }
        own.setCallback(null, context, onReloadListener);
        callbacks.put(callback.getClass(), own);
    }

    /**
     * May be called from any thread: off the main thread the change is posted to it.
     */
    public void showCallback(final Class<? extends Callback> status) {
        if (!callbacks.containsKey(status)) {
            throw new IllegalArgumentException(String.format("The Callback (%s) is nonexistent.", status.getSimpleName()));
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showCallbackView(status);
        } else {
            mainHandler.post(() -> showCallbackView(status));
        }
    }

    private void showCallbackView(Class<? extends Callback> status) {
        if (status == curCallback) {
            return;
        }
        if (curCallback != null && curCallback != SuccessCallback.class) {
            Callback previous = callbacks.get(curCallback);
            removeView(previous.getRootView());
            previous.onDetach();
        }
        SuccessCallback successCallback = (SuccessCallback) callbacks.get(SuccessCallback.class);
        if (status == SuccessCallback.class) {
            successCallback.show(true);
        } else {
            Callback callback = callbacks.get(status);
            View view = callback.getRootView();
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            successCallback.show(callback.getSuccessVisible());
        }
        curCallback = status;
    }
}
