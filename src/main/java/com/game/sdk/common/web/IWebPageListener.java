/*
 * Two no-argument callbacks, so listeners learn only that a load began or ended, not which URL.
 */
package com.game.sdk.common.web;

/**
 * Page load events of a WebView, passed on by SimpleWVClient.
 */
public interface IWebPageListener {

    void onPageStarted();

    void onPageFinished();
}
