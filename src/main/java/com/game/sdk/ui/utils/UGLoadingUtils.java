/*
 * Keeps at most one loading dialog on screen through a single static reference. Each show
 * dismisses and drops any previous dialog before building a new one, and hide dismisses the
 * current one if it is visible. Exceptions from either path are printed and swallowed.
 */
package com.game.sdk.ui.utils;

import android.content.Context;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.activities.dialog.SimpleProgressDialog;

public class UGLoadingUtils {

    private static SimpleProgressDialog progressDialog;

    /**
     * Uses the masked style by default.
     */
    public static void showLoading(Context context) {
        showLoading(context, true);
    }

    public static void showLoading(Context context, boolean dialogWithMask) {
        try {
            if (progressDialog != null) {
                hideLoading();
                progressDialog = null;
            }

            // The masked variant passes a style resolved by name; the other uses the dialog's
            // default theme.
            if (dialogWithMask) {
                progressDialog = new SimpleProgressDialog(context, ResourceUtils.getResourceID(context, "R.style.ug_dialog_with_mask"));
            } else {
                progressDialog = new SimpleProgressDialog(context);
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideLoading() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null; // holds its activity
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
