/*
 * Stand-in for LoadSir's com.kingja.loadsir.callback.SuccessCallback (LoadSir,
 * github.com/KingJA/LoadSir), which no package registry serves.
 */
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.View;

/**
 * The "success" state: the registered page's own content view.
 */
public class SuccessCallback extends Callback {

    public SuccessCallback(View view, Context context, OnReloadListener onReloadListener) {
        super(view, context, onReloadListener);
    }

    @Override
    protected int onCreateView() {
        return 0;
    }

    /**
     * Shows the content, or keeps its place but hides it (INVISIBLE) under another state's view.
     */
    public void show(boolean visible) {
        getRootView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
