/*
 * Wraps an ErrorCode for callbacks; the code and message are read from it.
 */
package com.miui.zeus.mimo.sdk.utils.error;

public class AdError {
    private final ErrorCode errorCode;

    public AdError(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public int getCode() {
        return errorCode.code;
    }

    public String getMessage() {
        return errorCode.message;
    }
}
