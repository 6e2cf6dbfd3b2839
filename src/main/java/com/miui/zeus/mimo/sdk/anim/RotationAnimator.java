/*
 * Shakes a view by rotating it through swings that shrink from 10 to 6 to 3 degrees each way, then
 * back to 0.
 */
package com.miui.zeus.mimo.sdk.anim;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotationAnimator extends BaseAnimator {
    @Override
    public void playRotation(View view) {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view,
                "rotation", 0f, 10f, -10f, 6f, -6f, 3f, -3f, 0f);
        getAnimatorSet().playTogether(rotation);
    }
}
