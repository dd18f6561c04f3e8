/*
 * Shows a modal dialog with a title, a close button and a web page loaded from a URL, built
 * through showDialog. doShow sets the layout and scrollbars, and initWebView configures the
 * WebView and its client. The page at the URL then loads inside the dialog, while any link the
 * page follows is handed to another app.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.web.IWebPageListener;
import com.game.sdk.common.web.SimpleWVClient;

public class ProtocolWebDialog {
    private Context context;
    private Dialog dialog;
    private String title;
    private String url;
    /**
     * Assigned in doShow before initWebView runs, since initWebView and the client callbacks use
     * it.
     */
    private WebView webview;

    public ProtocolWebDialog(Context context, int theme) {
        this.context = context;
        dialog = new Dialog(context, theme);
        // No back key and no outside tap, so only the close button closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    private void doShow() {
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_protocol_dialog_view"));

        LinearLayout llClose = ResourceUtils.getViewByWindow(window, "R.id.ug_btn_close");
        llClose.setClickable(true);
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView txtTitle = ResourceUtils.getViewByWindow(window, "R.id.ug_protocol_title");
        txtTitle.setText(title);

        webview = ResourceUtils.getViewByWindow(window, "R.id.ug_webview");
        // Scrollbars sit over the content instead of taking layout space, and only the vertical
        // one is shown.
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        initWebView(context);
        // loadUrl is not passed to shouldOverrideUrlLoading, so this first page loads in the
        // dialog and only navigations from it go outside.
        webview.loadUrl(url);
    }

    public static void showDialog(Context context, String title, String url) {
        ProtocolWebDialog dialog = new ProtocolWebDialog(context, ResourceUtils.getResourceID(context, "R.style.ug_dialog_with_mask"));
        dialog.context = context;
        dialog.url = url;
        dialog.title = title;
        dialog.doShow();
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initWebView(final Context context) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode scales the page to fit the WebView's width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageStarted() {
            }

            @Override
            public void onPageFinished() {
                // When a page finishes loading, the WebView is resized to full width and to the
                // height of its content.
                webview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }) {
            // links inside the page open in an external viewer
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link is opened through an ACTION_VIEW intent, so a tapped https
                // link goes to whichever app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("XSDK", "no app to open url:" + url, e);
                }
                // Returning true stops the WebView from loading the URL itself, even when no app
                // could open it.
                return true;
            }
        });
    }
}
