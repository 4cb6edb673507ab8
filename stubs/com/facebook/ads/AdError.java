// Stand-in for the Facebook Audience Network SDK: why an ad request failed.
package com.facebook.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error code. */
    public int getErrorCode() {
        return code;
    }

    /** The human-readable message. */
    public String getErrorMessage() {
        return message;
    }
}
