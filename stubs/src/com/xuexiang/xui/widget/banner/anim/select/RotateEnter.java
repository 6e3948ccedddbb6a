/*
 * Stand-in for XUI's com.xuexiang.xui.widget.banner.anim.select.RotateEnter (XUI,
 * github.com/xuexiangjys/XUI), which no package registry serves.
 */
package com.xuexiang.xui.widget.banner.anim.select;

import android.animation.ObjectAnimator;
import android.view.View;

import com.xuexiang.xui.widget.banner.anim.BaseAnimator;

/**
 * The newly selected indicator dot turns half a turn while it grows.
 */
public class RotateEnter extends BaseAnimator {
    public RotateEnter() {
        mDuration = 250;
    }

    @Override
    public void setAnimation(View view) {
        mAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "rotation", 0, 180),
                ObjectAnimator.ofFloat(view, "scaleX", 0.6f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1f));
    }
}
