/*
 * Stand-in for LoadSir's com.kingja.loadsir.core.LoadService (LoadSir, github.com/KingJA/LoadSir),
 * which no package registry serves. Only the members the app calls.
 */
package com.kingja.loadsir.core;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

/**
 * Handle of one registered view: switches it between its content and the LoadSir states.
 */
public class LoadService<T> {
    private final LoadLayout loadLayout;

    LoadService(LoadLayout loadLayout) {
        this.loadLayout = loadLayout;
    }

    /**
     * Shows the registered view's own content.
     */
    public void showSuccess() {
        loadLayout.showCallback(SuccessCallback.class);
    }

    /**
     * Shows the state of the given class, which must have been added to the LoadSir builder.
     */
    public void showCallback(Class<? extends Callback> callback) {
        loadLayout.showCallback(callback);
    }
}
