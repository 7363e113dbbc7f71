/*
 * Subclasses handle a service call's outcome, getting either a typed result or a failure reason.
 */
package com.elvalio.restful;

/**
 * 服务数据结果回调， 只需暴露服务返回的数据实体
 */

public abstract class DataTravellerCallback<T> {

    /**
     * Receives the result entity, typed by the subclass's T.
     */
    public abstract void onSuccess(T t);

    /**
     * Receives a FailReason for the failure.
     */
    public abstract void onFail(FailReason e);
}
