package com.miui.zeus.mimo.sdk.event;

/**
 * Where a tap went down and up on screen, and the size of the tapped view.
 */
public class TouchInfo {
    public int downX;
    public int downY;
    public int upX;
    public int upY;
    public int viewWidth;
    public int viewHeight;
}
