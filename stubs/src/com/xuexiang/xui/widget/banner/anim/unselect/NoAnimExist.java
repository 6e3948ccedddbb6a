/*
 * Stand-in for XUI's com.xuexiang.xui.widget.banner.anim.unselect.NoAnimExist (XUI,
 * github.com/xuexiangjys/XUI), which no package registry serves.
 */
package com.xuexiang.xui.widget.banner.anim.unselect;

import android.animation.ObjectAnimator;
import android.view.View;

import com.xuexiang.xui.widget.banner.anim.BaseAnimator;

/**
 * No animation for the dot that loses the selection: it just takes the unselected look.
 */
public class NoAnimExist extends BaseAnimator {
    @Override
    public void setAnimation(View view) {
        mAnimatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 1));
    }
}
