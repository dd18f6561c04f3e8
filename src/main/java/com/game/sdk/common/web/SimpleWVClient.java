/*
 * WebViewClient that keeps web links in the view and sends other URL schemes to outside apps. It
 * also forwards page start and finish to an optional IWebPageListener, after WebViewClient's own
 * handling.
 */
package com.game.sdk.common.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.common.log.Log;

/**
 * Tells the listener when a page starts and finishes. Subclasses may override any method (e.g.
 * to open links elsewhere).
 */
public class SimpleWVClient extends WebViewClient {

    private IWebPageListener listener;

    public SimpleWVClient(IWebPageListener listener) {
        this.listener = listener;
    }

    /**
     * Web links load in this view; other schemes (e.g. a pay app's) go to the app that handles them.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            // false lets the WebView load the page itself; a null URL is left to the WebView too.
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A new task is added because the view's context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e("XSDK", "no app to open url:" + url, e);
        }
        // Returns true even when no app opened the link, so the WebView never tries to load that
        // scheme itself.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageFinished();
        }
    }
}
