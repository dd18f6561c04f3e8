/*
 * Checks NoticeManager.checkAndShowNotice for notice 3, with the SDK initialised against the test
 * server. With no notice on the server, the callback comes and no new dialog opens. With one, a
 * dialog shows the notice's title and the callback waits until its close button is clicked. closed
 * counts callback calls, and a notice added to the server's settings is removed in finally.
 */
package com.game.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.game.sdk.R;
import com.game.sdk.SdkTestSupport;
import com.game.sdk.app.UGApplication;
import com.game.sdk.service.notice.NoticeManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = UGApplication.class)
public class NoticeManagerTest {
    private Activity game;
    /**
     * An array, so the callback lambda can change the count.
     */
    private final int[] closed = {0};
    private final NoticeManager.INoticeCallback callback = () -> closed[0]++;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.initSdk(game);
    }

    @Test
    public void withoutMessageCallbackComesAtOnce() {
        // The latest dialog before the call; finding the same one afterwards shows that no dialog
        // was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        NoticeManager.getInstance().checkAndShowNotice(game, 3, callback);
        SdkTestSupport.idleUntil(() -> closed[0] == 1);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void messageShowsDialogAndCallbackWaitsForClose() throws Exception {
        JSONObject notices = SdkTestSupport.server().settings().getJSONObject("notices");
        notices.put("3", new JSONObject().put("title", "维护公告").put("content", "<p>今晚维护</p>"));
        try {
            Dialog before = ShadowDialog.getLatestDialog();
            NoticeManager.getInstance().checkAndShowNotice(game, 3, callback);
            // The looper is idled until a dialog other than the earlier one is the latest.
            SdkTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("维护公告", ((TextView) dialog.findViewById(R.id.ug_notice_title)).getText().toString());
            // Showing the dialog does not call back yet.
            assertEquals(0, closed[0]);

            assertTrue(dialog.findViewById(R.id.ug_btn_close).performClick());
            // The close click calls back at once and dismisses the dialog.
            assertEquals(1, closed[0]);
            assertFalse(dialog.isShowing());
        } finally {
            notices.remove("3");
        }
    }
}
