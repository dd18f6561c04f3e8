/*
 * Builds, shows and returns the dialog in one static call, filling its title and text from
 * UGConfig.Version with the layout and strings looked up by name. Back presses and outside taps
 * are off, so the cancel button is the only way the user can close it. The returned Dialog also
 * lets the caller dismiss it.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.config.UGConfig;

/**
 * Tells of a newer version. Update opens its download URL and keeps the dialog up; later closes it
 * and calls onCanceled.
 */
public class UpdateDialog {

    public static Dialog show(final Activity activity, final UGConfig.Version version, final VersionUpdateListener listener) {
        final Dialog dialog = new Dialog(activity, ResourceUtils.getResourceID(activity, "R.style.ug_dialog_with_mask"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown first and its window filled afterwards; the view lookups below
        // depend on setContentView having already run.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(activity, "R.layout.ug_update_dialog_view"));

        TextView txtTitle = ResourceUtils.getViewByWindow(window, "R.id.ug_update_title");
        // A null version name becomes empty, so the word "null" never appears in the title.
        // Example: "2.1" is put into the ug_update_title format string in place of its specifier.
        String versionName = version.getVersionName() == null ? "" : version.getVersionName();
        txtTitle.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_update_title"), versionName));
        TextView txtContent = ResourceUtils.getViewByWindow(window, "R.id.ug_update_content");
        txtContent.setText(version.getUpdateContent());
        // Lets long update notes scroll inside the TextView.
        txtContent.setMovementMethod(new ScrollingMovementMethod());

        Button btnOk = ResourceUtils.getViewByWindow(window, "R.id.ug_update_ok");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = version.getDownloadURL();
                // An empty URL is logged and the click does nothing, so the dialog stays open.
                if (TextUtils.isEmpty(url)) {
                    Log.e("XSDK", "update failed. download url is empty.");
                    return;
                }
                try {
                    // A URL that no app can open throws, and the catch logs it so the click does
                    // not crash; the dialog stays open either way.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.e("XSDK", "open update url failed:" + url, e);
                }
            }
        });

        Button btnCancel = ResourceUtils.getViewByWindow(window, "R.id.ug_update_cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so onCanceled sees the dialog already
                // closed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCanceled();
                }
            }
        });
        return dialog;
    }

    public interface VersionUpdateListener {
        void onCanceled();
    }
}
