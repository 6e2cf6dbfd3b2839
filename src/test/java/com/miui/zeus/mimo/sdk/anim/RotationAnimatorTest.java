/*
 * Steps RotationAnimator's animation on a view one fake millisecond and one frame at a time and
 * records the rotation at each change of direction. It expects peaks of 10, -10, 6, -6, 3 and -3,
 * and a rest at 0 within the 1000 stepped milliseconds.
 */
package com.miui.zeus.mimo.sdk.anim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotationAnimatorTest {

    @Test
    public void shakesThroughTheAnglesAndBack() {
        // a frame each millisecond the fake clock is stepped
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        View view = new View(RuntimeEnvironment.getApplication());
        RotationAnimator animator = new RotationAnimator();
        animator.playRotation(view);
        animator.getAnimatorSet().start();
        List<Integer> turns = new ArrayList<>();
        float before = 0;
        float direction = 1;
        for (int ms = 0; ms < 1000; ms++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            float now = view.getRotation();
            // A change against the current direction means before was a peak. For example, 9.8, 10
            // and then 9.7 while rising records 10 and turns to falling. Starting with direction 1
            // expects the first swing to be positive.
            if ((now - before) * direction < 0) {
                turns.add(Math.round(before));
                direction = -direction;
            }
            before = now;
        }
        assertEquals("[10, -10, 6, -6, 3, -3]", turns.toString());
        assertEquals(0, view.getRotation(), 0);
    }
}
