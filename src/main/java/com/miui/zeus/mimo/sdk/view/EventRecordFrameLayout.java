/*
 * Keeps the raw screen coordinates of the latest gesture that passes through this layout or any
 * child, recorded before normal dispatch, so a click handler reading getViewEventInfo afterwards
 * sees that tap's points and the layout's size.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.event.TouchInfo;

/**
 * Records where the last tap on it or its children went down and up.
 */
public class EventRecordFrameLayout extends FrameLayout {
    private TouchInfo touchInfo = new TouchInfo();

    public EventRecordFrameLayout(Context context) {
        super(context);
    }

    public EventRecordFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each down creates a new object, so an info handed out earlier keeps its old values
            // and is not changed by the next tap.
            touchInfo = new TouchInfo();
            touchInfo.downX = (int) event.getRawX();
            touchInfo.downY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchInfo.upX = (int) event.getRawX();
            touchInfo.upY = (int) event.getRawY();
            // Width and height are only filled in on the up, so before it the new object holds the
            // down point alone.
            touchInfo.viewWidth = getWidth();
            touchInfo.viewHeight = getHeight();
        }
        // The event always goes on to the children, and recording never consumes it.
        return super.dispatchTouchEvent(event);
    }

    public TouchInfo getViewEventInfo() {
        return touchInfo;
    }
}
