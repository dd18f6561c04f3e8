/*
 * Static helpers that the SDK's pages call to check inputs, start activities, run the SMS resend
 * countdown and switch password visibility. All text comes from resources looked up by name
 * through ResourceUtils. The countdown lives in GlobalTimer under a key. Its callbacks pass every
 * view change through runOnUiThread, so they may arrive on any thread.
 */
package com.game.sdk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;

/**
 * Small helpers shared by the SDK's pages.
 */
public class UGActivityHelper {

    /**
     * Shows the tip named by tipResName and returns true when the field is empty (blank counts
     * as empty).
     */
    public static boolean checkEmpty(Context context, EditText editText, String tipResName) {
        // A null field also counts as empty, so a page gets the tip rather than a crash when it
        // passes a view it did not find.
        if (editText == null || TextUtils.isEmpty(editText.getText().toString().trim())) {
            ResourceUtils.showTip(context, tipResName);
            return true;
        }
        return false;
    }

    public static void startForActivity(Activity activity, Intent intent, int requestCode) {
        // Any failure to launch, such as no activity resolving the intent, is logged and
        // swallowed; the method returns normally, so callers cannot tell that the launch failed.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.e("XSDK", "start activity failed:" + intent, e);
        }
    }

    /**
     * Runs a countdown of secs under timerKey and shows it on btn, which is disabled until the
     * countdown ends. Called again with the seconds left, it moves the countdown onto a new button.
     */
    public static void delaySMSSend(final Activity activity, final TextView btn, String timerKey, int secs) {
        // Zero or negative seconds leave the button exactly as it is, enabled or not.
        if (secs <= 0) {
            return;
        }
        btn.setEnabled(false);
        btn.setClickable(false);
        // The full count goes on the label at once, so the button reads for example 60 before any
        // timer callback arrives.
        btn.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_code_sent_quick_tip"), secs));
        GlobalTimer.getInstance().delayRun(timerKey, secs, new GlobalTimer.TTimerListener() {
            @Override
            public void onLeftTimeChanged(final GlobalTimer.TDelayTask task) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The seconds left are read from the task on every change rather than
                        // counted here, so the label follows the timer's own count.
                        btn.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_code_sent_quick_tip"), task.leftSecs.get()));
                    }
                });
            }

            @Override
            public void onTimeOver() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is the only place in this class that undoes the disabled state set
                        // when the countdown starts.
                        btn.setEnabled(true);
                        btn.setClickable(true);
                        btn.setText(ResourceUtils.getString(activity, "R.string.ug_send_code"));
                    }
                });
            }
        });
    }

    /**
     * Shows or hides the password text and keeps the cursor at the end.
     */
    public static void switchPasswordVisibility(EditText editText, boolean visible) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor after the last character, so typing continues at the end after the
        // switch.
        editText.setSelection(editText.getText().length());
    }
}
