/*
 * A Dialog subclass that shows a layout looked up by name on a transparent window with no title,
 * and ignores back presses and outside taps.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.game.sdk.common.utils.ResourceUtils;

/**
 * The loading spinner shown while a request runs; it can not be cancelled by the user.
 */
public class SimpleProgressDialog extends Dialog {

    /**
     * Without a mask: the screen behind stays undimmed.
     */
    public SimpleProgressDialog(Context context) {
        this(context, 0);
        // Runs after the two-argument constructor, so the window already exists; theme 0 makes
        // Dialog use the context's default dialog theme.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public SimpleProgressDialog(Context context, int theme) {
        super(context, theme);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_progress_dialog"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
