package com.miui.zeus.mimo.sdk.anim;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * Holds the animator set that an animation puts its animators into; start it to play them.
 */
public abstract class BaseAnimator {
    private final AnimatorSet animatorSet = new AnimatorSet();

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public abstract void playRotation(View view);
}
