/*
 * Turns download requests from a WebView into an ACTION_VIEW intent on the download URL, so
 * another app fetches the file. The user agent, content disposition, mime type and length are
 * received but not used.
 */
package com.game.sdk.common.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.game.sdk.common.log.Log;

/**
 * A download link in the page (e.g. an apk) is handed to the system browser.
 */
public class SimpleWVDownloadListener implements DownloadListener {

    private Context context;

    public SimpleWVDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.d("XSDK", "web view download start:" + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The context may be the application, which needs a new task to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A URL that no app can open, or one that cannot be parsed, is caught and logged, so
            // the WebView never sees an exception.
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("XSDK", "open download url failed:" + url, e);
        }
    }
}
