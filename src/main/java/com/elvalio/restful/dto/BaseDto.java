/*
 * The envelope of every server reply: a status code, a message and a typed data payload that
 * VoReviewInfoManager unwraps.
 */
package com.elvalio.restful.dto;

/**
 * 服务返回的统一结构
 */
public class BaseDto<T> {

    String statusCode;

    String message;

    T data;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
