package com.miui.zeus.mimo.sdk.utils;

public class AdLayoutUtils {
    public static final String TEMPLATE_FLIPPER = "flipper";

    /**
     * The banner layout for an ad's template type: the flipper template, or the single image.
     */
    public static int getLayoutId(String templateType) {
        if (TEMPLATE_FLIPPER.equals(templateType)) {
            return ResourceUtils.getLayoutId("mimo_banner_view_layout");
        }
        return ResourceUtils.getLayoutId("mimo_banner_view_image_layout");
    }
}
