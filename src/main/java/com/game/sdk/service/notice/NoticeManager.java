/*
 * A lazy singleton that asks UserApi for the notice at a posType and shows it in NoticeWebDialog.
 * The optional callback's onNoticeClosed is how the caller learns the flow may go on. Every path
 * ends either in the dialog, which is handed the callback, or in a direct notifyClosed.
 */
package com.game.sdk.service.notice;

import android.app.Activity;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UMessage;
import com.game.sdk.ui.activities.dialog.NoticeWebDialog;

/**
 * Notices the server has for a place in the game flow (posType: 1 after init, 2 after login,
 * 3 before pay).
 */
public class NoticeManager {

    private static NoticeManager instance;

    private NoticeManager() {
    }

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    public void checkAndShowNotice(Activity activity, int posType) {
        // A fire-and-forget form that passes no callback.
        checkAndShowNotice(activity, posType, null);
    }

    /**
     * Shows the notice for posType if the server has one; the callback runs on the UI thread when
     * it is closed, or at once when there is none.
     */
    public void checkAndShowNotice(final Activity activity, final int posType, final INoticeCallback callback) {
        // A null activity can show nothing, so the callback fires at once on the calling thread
        // rather than the UI thread.
        if (activity == null) {
            notifyClosed(callback);
            return;
        }
        UserApi.getMessage(posType, new IApiListener<UMessage>() {
            @Override
            public void onSuccess(final UMessage message) {
                // Posted to the UI thread, where the dialog is created and the callback is
                // promised to run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the post runs, not when the reply arrives: a finishing
                        // activity or an empty body skips the dialog and ends the flow as if there
                        // were no notice.
                        if (activity.isFinishing() || TextUtils.isEmpty(message.getContent())) {
                            notifyClosed(callback);
                            return;
                        }
                        Log.d("XSDK", "show notice. posType:" + posType + ";title:" + message.getTitle());
                        NoticeWebDialog.showDialog(activity, message.getTitle(), message.getContent(), callback);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                // No notice (or none reachable) lets the flow go on.
                Log.d("XSDK", "no notice. posType:" + posType + ";code:" + code + ";msg:" + msg);
                // Failure is also posted to the UI thread, so the callback runs there on every
                // path that has an activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyClosed(callback);
                    }
                });
            }
        });
    }

    private void notifyClosed(INoticeCallback callback) {
        if (callback != null) {
            callback.onNoticeClosed();
        }
    }

    public interface INoticeCallback {
        void onNoticeClosed();
    }
}
