/*
 * Resolves resource ids by name and type in the host package through the context kept by
 * AppContext, so AppContext.init must run first.
 */
package com.miui.zeus.mimo.sdk.utils;

import android.content.Context;

/**
 * Looks up the host app's resources by name.
 */
public class ResourceUtils {

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    private static int getIdentifier(String name, String type) {
        Context context = AppContext.getContext();
        // Android returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
