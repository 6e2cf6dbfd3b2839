/*
 * Fields of one ad request; adCount defaults to 1, the most ads AdLoader then keeps.
 */
package com.miui.zeus.mimo.sdk.server.model;

import com.miui.zeus.mimo.sdk.server.AdRequestCallback;

public class AdRequest {
    public int adType;
    public String adId;
    public int adCount = 1;
    public AdRequestCallback callback;
}
