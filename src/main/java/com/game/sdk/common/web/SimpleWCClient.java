/*
 * WebChromeClient that diverts alert() to an IJsAlertListener when one is given.
 */
package com.game.sdk.common.web;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a page's alert() to the listener (which shows it as a tip) instead of a system dialog.
 */
public class SimpleWCClient extends WebChromeClient {

    private IJsAlertListener listener;

    public SimpleWCClient(IJsAlertListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (listener == null) {
            return super.onJsAlert(view, url, message, result);
        }
        listener.onJsAlert(message, result);
        // Returning true tells the WebView the alert is handled, so no default dialog appears and
        // the page waits on result.
        return true;
    }
}
