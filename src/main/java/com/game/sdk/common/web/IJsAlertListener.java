/*
 * Carries the alert text and its pending JsResult from SimpleWCClient to the screen that handles
 * it.
 */
package com.game.sdk.common.web;

import android.webkit.JsResult;

/**
 * A page's alert(); the listener must confirm or cancel the result.
 */
public interface IJsAlertListener {

    void onJsAlert(String message, JsResult result);
}
