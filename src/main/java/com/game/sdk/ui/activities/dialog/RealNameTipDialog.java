/*
 * Shows a modal real-name notice with one button, whose label and effect depend on the canCancel
 * flag passed to showDialog. When the flag is true, the button reads as OK and closes the dialog
 * before calling the click listener. When it is false, the button reads as exit, the dialog stays
 * open and only the listener acts.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;

public class RealNameTipDialog {

    private Context context;
    private Dialog dialog;
    private String content;
    /**
     * True: the button closes the dialog. False: nothing here closes it except an outside call to
     * dismiss.
     */
    private boolean canDismiss;
    private IRealNameTipClickListener clickListener;

    public RealNameTipDialog(Context context, int theme) {
        this.context = context;
        dialog = new Dialog(context, theme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    private void doShow() {
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_real_name_tip_layout"));

        Button btnOk = ResourceUtils.getViewByWindow(window, "R.id.ug_rn_ok");
        // The label is picked once in doShow, so canDismiss must already be set.
        if (canDismiss) {
            btnOk.setText(ResourceUtils.getString(context, "R.string.ug_rn_tip_ok"));
        } else {
            btnOk.setText(ResourceUtils.getString(context, "R.string.ug_rn_tip_exit"));
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the listener, and the listener is called in both modes.
                if (canDismiss) {
                    dismiss();
                }

                if (clickListener != null) {
                    clickListener.onClicked();
                }
            }
        });

        TextView txtContent = ResourceUtils.getViewByWindow(window, "R.id.ug_rn_tip_content");
        txtContent.setText(content);
    }

    /**
     * canCancel is stored as canDismiss before doShow reads it for the label and the click
     * behaviour.
     */
    public static void showDialog(Context context, String content, boolean canCancel, IRealNameTipClickListener lis) {
        RealNameTipDialog dialog = new RealNameTipDialog(context, ResourceUtils.getResourceID(context, "R.style.ug_dialog_with_mask"));
        dialog.context = context;
        dialog.content = content;
        dialog.canDismiss = canCancel;
        dialog.clickListener = lis;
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

    public interface IRealNameTipClickListener {
        public void onClicked();
    }
}
