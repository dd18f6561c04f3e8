/*
 * A test helper that plays the game's side of a login. The constructor writes the server config
 * and runs SDK init against a bare activity. login() calls SDKManager.login with a listener that
 * records either the user or the failure message. loginActivity() turns the intent the SDK started
 * into a live LoginActivity, and awaitLogin() idles until the listener has answered. The static
 * helpers read, type and click views by id, and newPhone() makes a fresh phone number.
 */
package com.game.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.game.sdk.R;
import com.game.sdk.SdkTestSupport;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.data.UUser;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.ui.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Random;

/** The game's side of a login test: an activity, the SDK's login call and what its listener heard. */
class LoginUi {
    /**
     * The activity handed to the SDK as the game; loginActivity() reads the intents it started.
     */
    final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by the listener on success; login() clears it and awaitLogin() polls it.
     */
    UUser user;
    /**
     * The failure message from the listener, or null while none has come.
     */
    String failed;

    /** Config keys and values for /device/init, then init; real name, age limit and bind off unless given. */
    LoginUi(Object... config) throws Exception {
        // The defaults go in before the caller's pairs, so a pair can override them:
        // LoginUi("bindState", 1) ends with bindState 1. The keys come in pairs, so an odd-length
        // array throws on config[i + 1], and a key that is not a String fails its cast.
        SdkTestSupport.server().config().put("rnLoginState", 0).put("rnLimitState", 0).put("bindState", 0);
        for (int i = 0; i < config.length; i += 2) {
            SdkTestSupport.server().config().put((String) config[i], config[i + 1]);
        }
        // the SMS cooldown is app-wide: let one left by an earlier test run out
        GlobalTimer.getInstance().delayRun("phone_sms_code", 1, null);
        // The idle has to come before initSdk, so the reset timer has already run out when the
        // test reaches any SMS page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SdkTestSupport.initSdk(game);
    }

    void login() {
        // Clearing both fields lets a reused LoginUi start afresh instead of awaitLogin seeing the
        // last call's result.
        user = null;
        failed = null;
        SDKManager.getInstance().login(game, new ILoginListener() {
            public void onLoginSuccess(UUser u) { user = u; }
            public void onLoginFailed(int code, String msg) { failed = msg; }
        });
        // Runs the work the SDK posted, such as starting the page or showing the auto-login bar,
        // before the test inspects it.
        ShadowLooper.idleMainLooper();
    }

    LoginActivity loginActivity() {
        // Each call takes the next started intent off the queue, so a second call sees the next
        // intent or null.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the intent by itself, so the test builds the activity from
        // it and runs it through setup.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    void awaitLogin() {
        SdkTestSupport.idleUntil(() -> user != null || failed != null);
        // A failed login also ends the wait, and this assertion then shows the server's message.
        assertEquals(null, failed);
    }

    static Fragment page(FragmentActivity act) {
        return act.getSupportFragmentManager().findFragmentById(R.id.ug_fragment_container);
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    static void type(Activity act, int id, String value) {
        ((TextView) act.findViewById(id)).setText(value);
    }

    static void click(Activity act, int id) {
        // performClick returns true only when the view has a click listener, so a view left
        // unwired fails here.
        assertTrue(act.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    static String newPhone() {
        // nextInt(90000000) gives 0 to 89999999, so the suffix is always eight digits: 2345678
        // becomes 12345678 and the number is 13812345678.
        return "138" + (10000000 + new Random().nextInt(90000000));
    }
}
