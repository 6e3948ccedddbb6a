/*
 * Two overrides do the blocking: the drag callback refuses every drag on the bar, and
 * onStartNestedScroll refuses every nested scroll, so the bar keeps the offset it had when the
 * behaviour was installed.
 */
package com.prinodor.freemusic.mp3downloader.my;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout behaviour for a collapsed header that must stay collapsed: the list's nested
 * scrolling no longer moves the app bar, and the bar itself cannot be dragged.
 * CommonActivity.setExpanded(false) installs it; setExpanded(true) puts a standard behaviour back.
 */
public class DisableAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public DisableAppBarLayoutBehavior() {
        super();
        // The callback is set in the constructor, so every instance blocks drags from the moment
        // it is attached.
        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return false;
            }
        });
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child,
                                       @NonNull View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Returning false means the behaviour never joins a nested scroll, so it receives none of
        // the later nested scroll callbacks and the offset is left unchanged.
        return false;
    }
}
