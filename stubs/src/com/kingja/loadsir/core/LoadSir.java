/*
 * Stand-in for LoadSir's com.kingja.loadsir.core.LoadSir (LoadSir, github.com/KingJA/LoadSir),
 * which no package registry serves. Only the members the app calls: the global builder
 * (beginBuilder, addCallback, setDefaultCallback, commit), getDefault and register.
 */
package com.kingja.loadsir.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts loading / empty / error states over a view. register(target, listener) replaces the target
 * (a View, or an Activity's content) in its parent by a LoadLayout that holds it, with the same
 * layout parameters and place, and shows the default state; tapping a state's view calls the
 * listener's onReload.
 */
public class LoadSir {
    private static volatile LoadSir loadSir;
    private Builder builder;

    private LoadSir() {
        this.builder = new Builder();
    }

    public static LoadSir getDefault() {
        if (loadSir == null) {
            synchronized (LoadSir.class) {
                if (loadSir == null) {
                    loadSir = new LoadSir();
                }
            }
        }
        return loadSir;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    public LoadService register(Object target, Callback.OnReloadListener onReloadListener) {
        ViewGroup parent;
        View oldContent;
        if (target instanceof Activity) {
            parent = ((Activity) target).findViewById(android.R.id.content);
            oldContent = parent.getChildAt(0);
        } else if (target instanceof View) {
            oldContent = (View) target;
            parent = (ViewGroup) oldContent.getParent();
        } else {
            throw new IllegalArgumentException("LoadSir registers a View or an Activity");
        }
        if (parent == null || oldContent == null) {
            throw new IllegalArgumentException("The registered view must have a parent");
        }
        Context context = oldContent.getContext();
        int index = parent.indexOfChild(oldContent);
        ViewGroup.LayoutParams layoutParams = oldContent.getLayoutParams();
        parent.removeView(oldContent);

        LoadLayout loadLayout = new LoadLayout(context, onReloadListener);
        loadLayout.setupSuccessLayout(new SuccessCallback(oldContent, context, onReloadListener));
        for (Callback callback : builder.callbacks) {
            loadLayout.setupCallback(callback);
        }
        parent.addView(loadLayout, index, layoutParams);

        if (builder.defaultCallback != null) {
            loadLayout.showCallback(builder.defaultCallback);
        }
        return new LoadService(loadLayout);
    }

    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private final List<Callback> callbacks = new ArrayList<>();
        private Class<? extends Callback> defaultCallback;

        public Builder addCallback(Callback callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> defaultCallback) {
            this.defaultCallback = defaultCallback;
            return this;
        }

        /**
         * Makes this builder the one getDefault() registers with.
         */
        public void commit() {
            getDefault().setBuilder(this);
        }
    }
}
