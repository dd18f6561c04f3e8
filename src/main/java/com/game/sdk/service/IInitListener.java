/*
 * Receives the outcome of SDK init: success, or a failure code with a message.
 */
package com.game.sdk.service;

/**
 * SDK init result, called on the UI thread.
 */
public interface IInitListener {

    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
