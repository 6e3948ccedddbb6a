/*
 * Stand-in for LoadSir's com.kingja.loadsir.callback.Callback (LoadSir, github.com/KingJA/LoadSir),
 * which no package registry serves. Only what the app's four callbacks (views/loadSirCallBack) and
 * this replacement's LoadLayout use.
 */
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.View;

/**
 * One state of a page registered with LoadSir (loading, empty, error, timeout...): a layout shown
 * over the page's content. Tapping it reports a reload through the page's OnReloadListener, unless
 * onReloadEvent consumes the tap.
 */
public abstract class Callback {
    private View rootView;
    private Context context;
    private OnReloadListener onReloadListener;
    private boolean successViewVisible;

    public Callback() {
    }

    Callback(View view, Context context, OnReloadListener onReloadListener) {
        this.rootView = view;
        this.context = context;
        this.onReloadListener = onReloadListener;
    }

    /**
     * Binds this callback to one registered page (its context and reload listener).
     */
    public Callback setCallback(View view, Context context, OnReloadListener onReloadListener) {
        this.rootView = view;
        this.context = context;
        this.onReloadListener = onReloadListener;
        return this;
    }

    /**
     * The state's view, inflated from onCreateView on first use.
     */
    public View getRootView() {
        if (rootView != null) {
            return rootView;
        }
        rootView = View.inflate(context, onCreateView(), null);
        rootView.setOnClickListener(v -> {
            if (onReloadEvent(context, rootView)) {
                return;
            }
            if (onReloadListener != null) {
                onReloadListener.onReload(v);
            }
        });
        onViewCreate(context, rootView);
        return rootView;
    }

    /**
     * Whether the page's content stays visible under this state's view. False by default.
     */
    public boolean getSuccessVisible() {
        return successViewVisible;
    }

    public void setSuccessVisible(boolean visible) {
        this.successViewVisible = visible;
    }

    /**
     * Called on a tap on the state's view; returning true consumes the tap, so no reload is
     * reported.
     */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }

    /**
     * The state's layout resource.
     */
    protected abstract int onCreateView();

    /**
     * Called once, right after the state's view is inflated.
     */
    protected void onViewCreate(Context context, View view) {
    }

    /**
     * Called when the state's view is taken off the page (another state is shown).
     */
    public void onDetach() {
    }

    public interface OnReloadListener {
        void onReload(View v);
    }
}
