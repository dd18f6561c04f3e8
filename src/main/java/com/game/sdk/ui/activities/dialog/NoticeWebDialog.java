/*
 * Shows a notice as a modal dialog with a title, a close button and an HTML body rendered in a
 * WebView. showDialog builds it with the mask style and fills in the title, content and callback,
 * and doShow lays it out. Closing through dismiss tells the NoticeManager callback that the notice
 * was closed.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.service.notice.NoticeManager;

public class NoticeWebDialog {
    private Context context;
    private Dialog dialog;
    private String content;
    private String title;
    private NoticeManager.INoticeCallback noticeCallback;
    private WebView webview;

    public NoticeWebDialog(Context context, int theme) {
        this.context = context;
        dialog = new Dialog(context, theme);
        // No back key and no outside tap, so the close button is the only control here that closes
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Must run after the fields are set. The content view goes in after show(), and the WebView is
     * configured before the HTML is loaded.
     */
    private void doShow() {
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_notice_dialog_view"));

        LinearLayout llClose = ResourceUtils.getViewByWindow(window, "R.id.ug_btn_close");
        llClose.setClickable(true);
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView txtTitle = ResourceUtils.getViewByWindow(window, "R.id.ug_notice_title");
        txtTitle.setText(title);

        webview = ResourceUtils.getViewByWindow(window, "R.id.ug_webview");
        initWebView(context);
        // The content is loaded as an HTML string with a null base URL, so relative links and
        // resources inside it have no page address to resolve against.
        webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    public static void showDialog(Context context, String title, String content, NoticeManager.INoticeCallback callback) {
        NoticeWebDialog dialog = new NoticeWebDialog(context, ResourceUtils.getResourceID(context, "R.style.ug_dialog_with_mask"));
        dialog.context = context;
        dialog.content = content;
        dialog.title = title;
        dialog.noticeCallback = callback;
        dialog.doShow();
    }

    /**
     * The callback runs even when the dialog dismiss threw, and on every call, because it is never
     * cleared.
     */
    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (noticeCallback != null) {
            noticeCallback.onNoticeClosed();
        }
    }

    private void initWebView(Context context) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes any resources the notice pulls in come from the network each time.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
    }
}
