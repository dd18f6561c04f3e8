/*
 * Typed result that the api.impl classes adapt each raw IResponseCallback into.
 */
package com.game.sdk.api;

/**
 * 接口结果回调。在网络线程回调，需要时由调用方切回UI线程
 */
public interface IApiListener<T> {

    void onSuccess(T data);

    void onFailed(int code, String msg);
}
