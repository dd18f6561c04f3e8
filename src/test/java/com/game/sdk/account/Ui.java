/*
 * Static helpers shared by the account tests. The screen helpers find views by id, set text and
 * click, idling the main looper after each click so that posted work has run before the next
 * check. tip and closeTip read and close the latest real-name tip dialog. The server helpers
 * change the minor play-time rule and a user's age in the test server's data; restore undoes the
 * rule change, resets the config and stops AgeLimitManager's countdown, so any test that uses
 * minorsMayPlay must call it afterwards.
 */
package com.game.sdk.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.game.sdk.R;
import com.game.sdk.SdkTestSupport;
import com.game.sdk.data.UUser;
import com.game.sdk.service.idcard.AgeLimitManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Random;

/** Screen and server helpers of the account tests. */
final class Ui {
    /**
     * The minor rule as first read from the settings, kept for restore. It is set only once, so
     * later minorsMayPlay calls never replace it with a test's own rule.
     */
    private static JSONObject fileRule;

    static Fragment page(FragmentActivity act) {
        // The current page is whatever fragment sits in the shared container, or null if there is
        // none.
        return act.getSupportFragmentManager().findFragmentById(R.id.ug_fragment_container);
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    static void type(Activity act, int id, String value) {
        ((TextView) act.findViewById(id)).setText(value);
    }

    static void click(Activity act, int id) {
        // performClick returns false when the view has no click listener, so a missing handler
        // fails the test here.
        assertTrue(act.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The latest RealNameTipDialog: {content, button label}. Its exit button must not be clicked. */
    static String[] tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog without ug_rn_ok is not a real-name tip. Empty strings then make the callers'
        // contains and equals checks fail instead of throwing.
        if (d == null || d.findViewById(R.id.ug_rn_ok) == null) return new String[]{"", ""};
        return new String[]{((TextView) d.findViewById(R.id.ug_rn_tip_content)).getText().toString(),
                ((TextView) d.findViewById(R.id.ug_rn_ok)).getText().toString()};
    }

    /** Closes the latest tip with its OK button (never the exit one: that ends the process). */
    static void closeTip() {
        // The label is checked first, so the click can only land on the closable OK button.
        assertTrue("我知道了".equals(tip()[1]) && ShadowDialog.getLatestDialog().findViewById(R.id.ug_rn_ok).performClick());
        ShadowLooper.idleMainLooper();
    }

    static String newPhone() {
        // 139 plus eight zero-padded random digits makes 11 digits; for example, nextInt giving 42
        // yields 13900000042.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Minors may play now for at most dailySecs, or (0) not at all. */
    static void minorsMayPlay(int dailySecs) throws Exception {
        JSONObject settings = SdkTestSupport.server().settings();
        if (fileRule == null) fileRule = settings.getJSONObject("minorRule");
        // Every day of the week, from hour 0 to 24, so the rule applies whenever the test runs;
        // only dailySecs varies.
        settings.put("minorRule", new JSONObject().put("days", new JSONArray("[1,2,3,4,5,6,7]"))
                .put("fromHour", 0).put("toHour", 24).put("dailySecs", dailySecs));
    }

    /** The age in the server's record too: its play-time rule reads it there. */
    static void serverAge(UUser user, int age) throws Exception {
        user.setAge(age);
        SdkTestSupport.server().user(user.getUid()).put("age", age);
    }

    /** Puts back the settings' rule and config, and stops AgeLimitManager's countdown. */
    static void restore() throws Exception {
        // A rule is put back only when minorsMayPlay has saved one.
        if (fileRule != null) SdkTestSupport.server().settings().put("minorRule", fileRule);
        SdkTestSupport.server().resetConfig();
        // stopLeftTimeClock is private, so it goes through call.
        call(AgeLimitManager.getInstance(), "stopLeftTimeClock");
    }

    /** Runs a private step, e.g. a minute of AgeLimitManager's countdown. */
    static void call(Object target, String method) throws Exception {
        // getDeclaredMethod finds only a no-argument method declared on the target's own class,
        // not one inherited from a superclass.
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(target);
        // Idling afterwards lets anything the method posted run before the caller goes on.
        ShadowLooper.idleMainLooper();
    }
}
