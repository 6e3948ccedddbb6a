/*
 * Common base of the app's fragments. It casts and keeps the host activity, offers a LoadService
 * field for subclasses, and ties EventBus registration to the view's lifetime: registered in
 * onViewCreated, dropped in onDestroyView. Subclasses that override either method must call super.
 * Otherwise they stop receiving events, or they stay registered after their views are gone.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kingja.loadsir.core.LoadService;
import com.prinodor.freemusic.mp3downloader.utils.AppPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every fragment: keeps the host activity, holds the LoadSir service of fragments that use
 * one, and delivers EventBus messages to onEvent while the fragment's view exists.
 */
public class BaseFragment extends Fragment {
    /**
     * The host activity, set in onAttach, so it is ready before onCreateView.
     */
    protected Activity activity;
    /**
     * Null until a subclass registers its content with LoadSir.
     */
    protected LoadService mLoadService;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered only while the view exists, because the overrides of onEvent touch views.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, so no event reaches onEvent while the views are being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Called on the main thread for every posted MessageEvent. Subclasses override it to react to
     * the messages they care about; the base ignores them all.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
    }

    /**
     * Asks for the storage (or, from API 33, media) permissions. The answer arrives in the host
     * activity's permission callbacks under request code 102, where a denial opens the guide to
     * the settings.
     */
    protected void requestExternalStoragePermission() {
        AppPermissionUtils.isHasReadWritePermission(activity);
    }
}
