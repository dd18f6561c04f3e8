/*
 * Checks the update dialog that initSdk shows when the server reports a newer version. The config
 * is reset in finally right after initSdk, so the raised versionCode affects only that init. While
 * the dialog is open, the update button opens the download URL without closing it, and login fails
 * at once. After cancel, login goes ahead.
 */
package com.game.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.game.sdk.R;
import com.game.sdk.SdkTestSupport;
import com.game.sdk.app.UGApplication;
import com.game.sdk.data.UUser;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.ILoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = UGApplication.class)
public class UpdateDialogTest {

    @Test
    public void newerVersionBlocksLoginUntilCancelAndUpdateOpensURL() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // versionCode 99 marks the server's version as newer, so initSdk shows the update dialog.
        SdkTestSupport.server().config().getJSONObject("version").put("versionCode", 99);
        try {
            SdkTestSupport.initSdk(game);
        } finally {
            SdkTestSupport.server().resetConfig();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.0.0", ((TextView) dialog.findViewById(R.id.ug_update_title)).getText().toString());

        // Update starts an ACTION_VIEW intent for the download URL and leaves the dialog showing.
        dialog.findViewById(R.id.ug_update_ok).performClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:18086/download/game.apk", open.getDataString());
        assertTrue(dialog.isShowing());

        final String[] failed = {null};
        ILoginListener listener = new ILoginListener() {
            @Override
            public void onLoginSuccess(UUser user) {
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                failed[0] = msg;
            }
        };
        SDKManager.getInstance().login(game, listener);
        // login fails during the call itself while the update dialog is still open.
        assertTrue(failed[0].contains("checking update"));

        dialog.findViewById(R.id.ug_update_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cleared, so that null below means login did not fail at once.
        failed[0] = null;
        SDKManager.getInstance().login(game, listener);
        assertEquals(null, failed[0]);
    }
}
