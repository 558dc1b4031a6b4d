// Stand-in for Amazon APS's bid error (the APS SDK is not served here).
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode { REQUEST_ERROR }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() { return code; }

    public String getMessage() { return message; }
}
