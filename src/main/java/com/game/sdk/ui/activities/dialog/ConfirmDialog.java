/*
 * Wraps an AlertDialog that shows a message with an OK button and an optional Cancel button, and
 * reports the choice to an IConfirmListener. The static showing flag is shared by every instance:
 * show does nothing while any confirm dialog is open, and only dismiss clears the flag. Each shown
 * dialog must therefore be closed through dismiss before the next one can appear.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;

public class ConfirmDialog {
    private Activity context;
    private String content;
    private IConfirmListener listener;
    private TextView confirmText;
    private AlertDialog alertDialog;
    /**
     * Process-wide, not per instance. It is set in show and cleared in dismiss.
     */
    private static boolean showing = false;

    public ConfirmDialog(Activity context, String content) {
        this.content = content;
        this.context = context;
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(true, true);
    }

    /**
     * showCancel false hides Cancel. With autoClose false, a click only notifies the listener, and
     * both the dialog and the showing flag stay until dismiss is called.
     */
    public void show(final boolean showCancel, final boolean autoClose) {
        if (showing) {
            return;
        }

        showing = true;
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This is set after alertDialog.show(), which has already installed the AlertDialog's own
        // layout, so it replaces that layout.
        window.setContentView(View.inflate(context, ResourceUtils.getResourceID(context, "R.layout.ug_layout_confirm_dialog"), null));
        confirmText = ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_content");
        confirmText.setText(content);
        Button btnCancel = ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_cancel");
        Button btnOk = ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_ok");

        if (showCancel) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener, so the flag is already clear and a listener
                // can open another confirm dialog right away.
                if (autoClose) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoClose) {
                    dismiss();
                }
                // The listener is read at click time, so setListener called after show still takes
                // effect.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * The flag is cleared first, so a dismiss that throws can't block later dialogs.
     */
    public void dismiss() {
        showing = false;

        try {
            alertDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface IConfirmListener {
        void onCancel();

        void onConfirm();
    }
}
