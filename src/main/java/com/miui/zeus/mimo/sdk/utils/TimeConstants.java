package com.miui.zeus.mimo.sdk.utils;

public class TimeConstants {
    // One second, in milliseconds; splash fades and timeouts are counted from it
    public static final int BASE_TIMEOUT = 1000;
}
