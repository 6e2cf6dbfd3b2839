/*
 * Numbered SDK errors with messages; AdLoader reports 2001 when a request fails, AdRenderer 3001
 * when a banner view fails.
 */
package com.miui.zeus.mimo.sdk.utils.error;

public enum ErrorCode {
    ERROR_2001(2001, "no ad"),
    ERROR_3000(3000, "resource download failed"),
    ERROR_3001(3001, "create view failed"),
    ERROR_3008(3008, "template is empty");

    public final int code;
    public final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
