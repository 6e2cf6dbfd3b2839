/*
 * Builds fresh decode options asking for ARGB_8888, four bytes per pixel, so each caller may
 * change its own copy.
 */
package com.miui.zeus.mimo.sdk.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapOptionsUtils {

    public static BitmapFactory.Options getOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }
}
