/*
 * Event names that FeedbackCache writes into each record through name().
 */
package com.miui.zeus.mimo.sdk.utils.analytics;

public enum EventType {
    VIEW,
    CLICK,
    CLOSE
}
