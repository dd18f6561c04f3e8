/*
 * Drives the SDK's post-login account flows end to end against the test server: a newly registered
 * account is walked through the phone-bind page and the real-name page inside LoginActivity, and a
 * silent-mode login is walked through IDCardActivity. The game's ILoginListener writes into
 * result. Each test can then check that the outcome is held back while an age tip is open, and
 * that it only arrives once the anti-addiction step is done. Every test starts from
 * loginWithNewAccount or silentLogin, and tearDown calls restore so that rule and config changes
 * made here do not reach other tests.
 */
package com.game.sdk.account;

import static com.game.sdk.SdkTestSupport.*;
import static com.game.sdk.account.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.game.sdk.R;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.data.UUser;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.activities.IDCardActivity;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.fragments.PhoneBindFragment;
import com.game.sdk.ui.activities.fragments.RealNameFragment;
import com.game.sdk.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * After login: phone bind and real name in LoginActivity with the age tips, and the real-name
 * check in IDCardActivity (silent login); both end in the anti-addiction check.
 */
@RunWith(RobolectricTestRunner.class)
public class BindAndRealNameTest {
    /**
     * Host activity passed to initSdk and login; the activities the SDK starts are read from its
     * shadow.
     */
    private Activity game;
    private String result; // what the game's login listener heard

    /**
     * Records only the kind of outcome. result stays null until the SDK calls one of these, which
     * the assertNull checks rely on.
     */
    private final ILoginListener listener = new ILoginListener() {
        public void onLoginSuccess(UUser user) { result = "success"; }
        public void onLoginFailed(int code, String msg) { result = "failed"; }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // restore puts back the minor rule saved by minorsMayPlay and resets the server config
        // changed by silentLogin. It also stops AgeLimitManager's countdown.
        restore();
    }

    @Test
    public void bindThenRealNameThenAgeTipAndLogin() throws Exception {
        // Lets minors play one hour a day at any hour, so the 12-year-old below passes the
        // play-time check and login can succeed.
        minorsMayPlay(3600);
        LoginActivity login = loginWithNewAccount();
        // A new account has no bound phone, so the login page opens on PhoneBindFragment.
        assertTrue(page(login) instanceof PhoneBindFragment);
        String phone = newPhone();
        type(login, R.id.ug_bind_phone_num, phone);
        click(login, R.id.ug_bind_send_sms);
        idleUntil(() -> !login.findViewById(R.id.ug_bind_send_sms).isEnabled()); // counting down
        type(login, R.id.ug_bind_phone_code, smsCode(phone));
        click(login, R.id.ug_bind_ok);
        // A successful bind moves the page on to RealNameFragment; only then is the phone looked
        // for in the server's record.
        idleUntil(() -> page(login) instanceof RealNameFragment);
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        assertEquals(phone, server().user(user.getUid()).optString("phone"));

        type(login, R.id.ug_real_name, "张小明");
        // idNumber(12) gives an ID number the SDK reads as age 12, which the getAge check and the
        // 8-to-16 age tip below depend on.
        type(login, R.id.ug_real_name_card, idNumber(12));
        click(login, R.id.ug_real_name_ok);
        // The activity finishes once real name is accepted, yet result is still null: the age tip
        // must be closed before the login result is given.
        idleUntil(login::isFinishing);
        assertEquals(12, user.getAge());
        assertTrue(tip()[0].contains("8周岁以上未满16周岁"));
        assertNull(result);
        closeTip(); // then the play-time check: a minor in play time gets the closable rule tip
        idleUntil(() -> result != null);
        assertEquals("success", result);
        // The latest tip is now the play-time rule tip, not the age tip.
        assertTrue(tip()[0].contains("20时至21时"));
    }

    @Test
    public void skipBindGoesOnToRealNameAndAgeTips() {
        LoginActivity login = loginWithNewAccount();
        // Skipping the bind still leads to the real-name page, and the server record keeps no
        // phone.
        click(login, R.id.ug_bind_skip);
        assertTrue(page(login) instanceof RealNameFragment);
        Intent intent = login.getIntent();
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        assertEquals("", server().user(user.getUid()).optString("phone"));
        // The age is set on the client user only. onRealNameCheckSuccess is then called directly
        // on fresh LoginActivity instances built from the same intent, to see which tip each limit
        // flag gives.
        user.setAge(17);
        // false means not limited, so the age-17 tip gets the closable OK label.
        Robolectric.buildActivity(LoginActivity.class, intent).setup().get().onRealNameCheckSuccess(false);
        assertTrue(tip()[0].contains("16周岁以上未满18周岁"));
        assertEquals("我知道了", tip()[1]);
        Robolectric.buildActivity(LoginActivity.class, intent).setup().get().onRealNameCheckSuccess(true);
        assertEquals("退出游戏", tip()[1]); // limited now: the tip cannot be closed
        // Neither tip passes a result to the game's listener.
        assertNull(result);
    }

    @Test
    public void realNameInIDCardActivityThenLogin() throws Exception {
        IDCardActivity check = silentLogin();
        type(check, R.id.ug_real_name, "王大明");
        // Age 30 needs no tip to be closed, so the listener hears success as soon as the check
        // passes.
        type(check, R.id.ug_real_name_card, idNumber(30));
        click(check, R.id.ug_real_name_ok);
        idleUntil(() -> result != null);
        assertEquals("success", result);
        assertTrue(check.isFinishing() && LoginManager.getInstance().isLogin());
    }

    @Test
    public void idCardCancelFailsLogin() throws Exception {
        IDCardActivity check = silentLogin();
        // The close button gives onLoginFailed at once, within the looper idle that click runs.
        click(check, R.id.ug_real_name_close);
        assertEquals("failed", result);
        assertTrue(check.isFinishing());
    }

    /** SDK login; on the login page a new account that needs bind and real name logs in. */
    private LoginActivity loginWithNewAccount() {
        initSdk(game);
        SDKManager.getInstance().login(game, listener);
        // login starts LoginActivity from the game activity; the intent is taken from its shadow
        // and the activity is built by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // A fresh name from nanoTime is registered straight through UserApi. The user it returns
        // is handed to onLoginSuccess, so the account has neither a phone nor a real name yet.
        login.onLoginSuccess(await(l -> UserApi.registerWithUserName("acc" + System.nanoTime(), "pwd123",
                DeviceUtils.getDeviceID(game), l))); // as the account page reports it
        // Idling lets the page that follows login, the bind page, be in place before the test
        // reads it.
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** SDK login in silent mode: the guest still needs real name, so IDCardActivity opens. */
    private IDCardActivity silentLogin() throws Exception {
        // The silent login type goes into the server config before initSdk, so the SDK sees it;
        // restore resets it afterwards.
        server().config().put("loginType", "silent");
        initSdk(game);
        SDKManager.getInstance().login(game, listener);
        Intent[] started = new Intent[1];
        // The idle loop repeats until the game activity has started something. The one-element
        // array lets the lambda keep the intent it found.
        idleUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(IDCardActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(IDCardActivity.class, started[0]).setup().get();
    }
}
