/*
 * Stand-in for XUI's com.xuexiang.xui.widget.banner.anim.BaseAnimator (XUI,
 * github.com/xuexiangjys/XUI), which no package registry serves.
 */
package com.xuexiang.xui.widget.banner.anim;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * An animation of a banner's indicator dot, played when the dot becomes selected or unselected.
 * Subclasses fill mAnimatorSet in setAnimation; the banner creates them from their class, so they
 * need a no-argument constructor.
 */
public abstract class BaseAnimator {
    protected long mDuration = 200;
    protected AnimatorSet mAnimatorSet = new AnimatorSet();

    public abstract void setAnimation(View view);

    public void playOn(View view) {
        mAnimatorSet = new AnimatorSet();
        setAnimation(view);
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.start();
    }
}
