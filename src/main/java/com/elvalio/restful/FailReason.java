/*
 * Holds the error code and message of a failed request, passed unchanged from the REST layer to
 * the screens' callbacks.
 */
package com.elvalio.restful;

/**
 * 请求失败原因
 */
public class FailReason {

    private final String errorCode;
    private final String message;

    public FailReason(String errorCode, String message, Throwable throwable) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
