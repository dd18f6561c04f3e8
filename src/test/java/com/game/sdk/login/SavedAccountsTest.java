/*
 * Covers saved accounts. With a current user saved, login() shows the auto-login bar instead of
 * pages. The bar logs in with the saved token after two seconds unless its switch is pressed,
 * which opens LoginActivity on the quick page. Tests advance the main looper clock with
 * idle(millis) to cross that two-second mark, and they reach the account list, removal confirm and
 * choice through dialogs taken from ShadowDialog. save() registers a verified account on the
 * server and makes it the current user, which is what puts it in AccountStore.
 */
package com.game.sdk.login;

import static com.game.sdk.login.LoginUi.click;
import static com.game.sdk.login.LoginUi.page;
import static com.game.sdk.login.LoginUi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.sdk.R;
import com.game.sdk.SdkTestSupport;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.UGApplication;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.dialog.AutoLoginDialog;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.game.sdk.ui.activities.fragments.QuickLoginFragment;
import com.game.sdk.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Saved accounts: the auto-login bar (2 s, then autoLogin, or "switch"), the quick page and its account list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UGApplication.class)
public class SavedAccountsTest {

    @After
    public void tearDown() {
        // Resets the server config so that no test's keys reach the next one.
        SdkTestSupport.server().resetConfig();
    }

    @Test
    public void autoLoginAfterTwoSecondsAndStaleTokenFallsBackToLoginPage() throws Exception {
        LoginUi ui = new LoginUi();
        // A current, saved user makes login() show the bar instead of starting LoginActivity.
        UUser saved = save(ui, "auto");
        ui.login();
        // The bar is the last dialog the login call showed.
        Dialog bar = ShadowDialog.getLatestDialog();
        assertEquals(saved.getQuickName(), ((TextView) bar.findViewById(R.id.ug_auto_login_username)).getText().toString());
        // At 1900 ms the two seconds have not yet passed; 200 ms more, 2100 ms in all, crosses
        // them and the saved token is used.
        idle(1900);
        assertNull(ui.user); // the switch can still be pressed
        idle(200);
        ui.awaitLogin();
        assertEquals(saved.getUid(), ui.user.getUid());
        assertFalse(bar.isShowing());
        // The stored token follows the one the login returned.
        assertEquals(ui.user.getToken(), AccountStore.getInstance().getLastAccount().getToken());

        // a login elsewhere gives a new token: the saved one is refused, cleared, and the pages open
        SdkTestSupport.<UUser>await(l -> UserApi.login(saved.getQuickName(), "pwd123", "other-device", l));
        // A login of the same account from another device id makes the server issue a new token,
        // so the saved token is stale.
        LoginUi again = new LoginUi();
        again.login();
        // Crosses the two seconds so the bar tries the stale token.
        idle(2100);
        SdkTestSupport.idleUntil(() -> "自动登录失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The token is cleared to an empty string but the account stays, so the pages open on the
        // quick page instead of the phone page.
        assertEquals("", AccountStore.getInstance().getLastAccount().getToken());
        assertTrue(page(again.loginActivity()) instanceof QuickLoginFragment);
    }

    @Test
    public void barWithoutASavedAccountClosesItself() {
        // Built directly with no saved account, the bar closes itself once the two seconds have
        // passed and logs nobody in.
        AutoLoginDialog bar = new AutoLoginDialog(Robolectric.buildActivity(Activity.class).setup().get());
        bar.show();
        idle(2100);
        assertFalse(bar.isShowing());
    }

    @Test
    public void switchThenChooseAndRemoveOnTheQuickPage() throws Exception {
        LoginUi ui = new LoginUi();
        UUser a = save(ui, "first");
        // Saved last, so it is the last account and the one the quick page shows as selected.
        UUser b = save(ui, "second");
        ui.login();
        Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar.findViewById(R.id.ug_login_switch).performClick());
        // Three seconds is well past the two-second mark, so a login still pending would have run
        // by now.
        idle(3000);
        assertNull(ui.user); // switching stopped the auto login
        LoginActivity act = ui.loginActivity();
        assertTrue(page(act) instanceof QuickLoginFragment);
        assertEquals(b.getQuickName(), text(act, R.id.ug_selected_account));
        // The saved account's last-login line reads "just now".
        assertEquals("上次登录：刚刚", text(act, R.id.ug_last_time));

        click(act, R.id.btn_curr_account);
        Dialog list = ShadowDialog.getLatestDialog();
        ViewGroup rows = list.findViewById(R.id.ug_user_list);
        // One row per saved account, and row 0 is "second", the one saved most recently, as the
        // confirm text shows.
        assertEquals(2, rows.getChildCount());
        assertTrue(rows.getChildAt(0).findViewById(R.id.ug_user_item_remove).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.ug_confirm_content)).getText().toString().contains("second"));
        assertTrue(confirm.findViewById(R.id.ug_confirm_ok).performClick());
        ShadowLooper.idleMainLooper();
        // The open list drops the row in place, and the last account and the shown name move to
        // the one that is left.
        assertEquals(1, rows.getChildCount());
        assertEquals(a.getUid(), AccountStore.getInstance().getLastAccount().getUid());
        assertEquals(a.getQuickName(), text(act, R.id.ug_selected_account)); // the shown one went
        assertTrue(rows.getChildAt(0).performClick()); // choose
        // Choosing a row closes the list.
        assertFalse(list.isShowing());

        click(act, R.id.ug_login_ok);
        ui.awaitLogin();
        assertEquals(a.getUid(), ui.user.getUid());
        assertTrue(act.isFinishing());
    }

    @Test
    public void removingTheLastAccountGoesToThePhonePage() throws Exception {
        LoginUi ui = new LoginUi();
        save(ui, "only");
        // logout leaves the account saved: it is still listed on the quick page.
        LoginManager.getInstance().logout(); // no auto login: the quick page
        ui.login();
        LoginActivity act = ui.loginActivity();
        click(act, R.id.btn_curr_account);
        Dialog list = ShadowDialog.getLatestDialog();
        ViewGroup rows = list.findViewById(R.id.ug_user_list);
        assertTrue(rows.getChildAt(0).findViewById(R.id.ug_user_item_remove).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ug_confirm_ok).performClick());
        ShadowLooper.idleMainLooper();
        // Removing the only account closes the list, empties the store and replaces the quick page
        // with the phone page.
        assertFalse(list.isShowing());
        assertNull(AccountStore.getInstance().getLastAccount());
        assertTrue(page(act) instanceof PhoneLoginFragment);
    }

    /** A new user-name account, saved as a login saves it; its quick name is the user name. */
    private static UUser save(LoginUi ui, String prefix) {
        // The prefix plus a six-digit-or-shorter nanoTime remainder, such as first123456, so names
        // differ between tests and runs.
        String name = prefix + System.nanoTime() % 1000000;
        UUser u = SdkTestSupport.await(l -> UserApi.registerWithUserName(name, "pwd123", DeviceUtils.getDeviceID(ui.game), l));
        // The quick name is set locally to the user name, since the tests compare it with the bar
        // and the quick page.
        u.setQuickName(name);
        // a verified adult, so the auto login needs no real-name page
        SdkTestSupport.await((IApiListener<Boolean> l) -> UserApi.verifyIDCard(u.getUid(), SdkTestSupport.idNumber(30), "测试用户", l));
        // Making it the current user is what saves it the way a login would.
        LoginManager.getInstance().setCurrLoginUser(u);
        return u;
    }

    private static void idle(long millis) {
        // Advances the main looper clock by the given time, running every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
