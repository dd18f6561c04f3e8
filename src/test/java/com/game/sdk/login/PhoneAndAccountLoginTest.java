/*
 * Drives LoginActivity's pages the way a player would: the phone login with an SMS code, the
 * user-name register followed by an account login, and the phone register. Each test builds a
 * LoginUi, which sets the server config and inits the SDK, and then clicks through the pages. It
 * asserts the fragment shown, the toast texts, the saved AccountStore entry and the server's user
 * record. tearDown resets the server config so that keys such as bindState do not carry into the
 * next test.
 */
package com.game.sdk.login;

import static com.game.sdk.login.LoginUi.click;
import static com.game.sdk.login.LoginUi.page;
import static com.game.sdk.login.LoginUi.text;
import static com.game.sdk.login.LoginUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.game.sdk.R;
import com.game.sdk.SdkTestSupport;
import com.game.sdk.app.UGApplication;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.fragments.LoginFragment;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.game.sdk.ui.activities.fragments.PhoneRegisterFragment;
import com.game.sdk.ui.activities.fragments.SMSCodeFragment;
import com.game.sdk.ui.activities.fragments.UserRegisterFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Phone login with an SMS code, account login and the two registers, through LoginActivity's pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UGApplication.class)
public class PhoneAndAccountLoginTest {

    @After
    public void tearDown() {
        // Without this, a key one test set, such as bindState 1, would still hold for the next
        // test's init.
        SdkTestSupport.server().resetConfig();
    }

    @Test
    public void phoneLoginWithSmsCode() throws Exception {
        LoginUi ui = new LoginUi();
        ui.login();
        // Without a saved account the SDK opens LoginActivity, which starts on the phone page.
        LoginActivity act = ui.loginActivity(); // no saved account: the phone page
        assertTrue(page(act) instanceof PhoneLoginFragment);
        Spanned tip = (Spanned) ((TextView) act.findViewById(R.id.ug_protocol_txt)).getText();
        // The first clickable span in the protocol line is the user-agreement link, and its
        // spanned text has to read exactly as the title of the dialog it opens.
        ClickableSpan user = tip.getSpans(0, tip.length(), ClickableSpan.class)[0];
        assertEquals("用户协议", tip.subSequence(tip.getSpanStart(user), tip.getSpanEnd(user)).toString());
        user.onClick(act.findViewById(R.id.ug_protocol_txt));
        assertEquals("用户协议", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ug_protocol_title)).getText().toString());
        WebView protocol = ShadowDialog.getLatestDialog().findViewById(R.id.ug_webview);
        // With checkActivities on, starting an intent that no activity resolves throws. The
        // client's true return therefore shows that it took the mail link and that the missing
        // handler did not crash it.
        shadowOf(act.getApplication()).checkActivities(true); // no app here opens the page's mail link
        assertTrue(shadowOf(protocol).getWebViewClient().shouldOverrideUrlLoading(protocol, "mailto:kefu@example.com"));
        // Turned off again so that later activity starts in this test are not checked.
        shadowOf(act.getApplication()).checkActivities(false);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ug_btn_close).performClick());

        // The checks run in a fixed order: first an empty number is refused, then an unticked
        // protocol box, and only then does the code request go out.
        click(act, R.id.ug_login_ok);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        String phone = LoginUi.newPhone();
        type(act, R.id.ug_phone_num, phone);
        click(act, R.id.ug_login_ok);
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) act.findViewById(R.id.ug_protocol_check)).setChecked(true);
        click(act, R.id.ug_login_ok);
        // The SMS page comes only after the send to the server returns, hence the wait rather than
        // a single idle.
        SdkTestSupport.idleUntil(() -> page(act) instanceof SMSCodeFragment);
        // Only the first three and last four digits are shown: 13812345678 shows as 138****5678.
        assertEquals("138****" + phone.substring(7), text(act, R.id.ug_sms_phone));
        assertEquals("60秒后重发", text(act, R.id.ug_sms_resend)); // the phone page's countdown goes on here
        // The resend button stays disabled for as long as the countdown runs.
        assertFalse(act.findViewById(R.id.ug_sms_resend).isEnabled());

        type(act, R.id.ug_sms_code, "000000x");
        click(act, R.id.ug_sms_ok);
        // The server refuses the code, and the page stays open for another try.
        SdkTestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Keeps the code from the first send, so the wait below can tell when a new one has been
        // issued.
        String first = SdkTestSupport.smsCode(phone);
        // Sixty seconds of idling run the whole countdown out, and the button returns to its
        // request label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the countdown ends: resend
        assertEquals("获取验证码", text(act, R.id.ug_sms_resend));
        click(act, R.id.ug_sms_resend);
        // Waiting until the server holds a different code makes sure the code typed next is the
        // fresh one.
        SdkTestSupport.idleUntil(() -> !first.equals(SdkTestSupport.smsCode(phone)));
        SdkTestSupport.idleUntil(() -> "60秒后重发".equals(text(act, R.id.ug_sms_resend)));
        type(act, R.id.ug_sms_code, SdkTestSupport.smsCode(phone));
        click(act, R.id.ug_sms_ok);
        ui.awaitLogin();
        // A successful login finishes LoginActivity, saves the number as a phone account and
        // stores it on the server's user record.
        assertTrue(act.isFinishing());
        AccountStore.UserAccountItem saved = AccountStore.getInstance().getLastAccount();
        assertEquals(phone, saved.getName());
        assertTrue(saved.isPhone());
        assertEquals(phone, SdkTestSupport.server().user(ui.user.getUid()).optString("phone"));
    }

    @Test
    public void registerByNameThenAccountLogin() throws Exception {
        LoginUi ui = new LoginUi();
        ui.login();
        LoginActivity act = ui.loginActivity();
        click(act, R.id.ug_password_login);
        assertTrue(page(act) instanceof LoginFragment);
        click(act, R.id.ug_login_register);
        assertTrue(page(act) instanceof UserRegisterFragment);
        // The nanoTime remainder keeps the name to at most nine characters and makes it differ
        // between runs against the same server.
        String name = "u" + System.nanoTime() % 100000000;
        type(act, R.id.ug_register_username, name);
        click(act, R.id.ug_register_ok);
        // The empty password is caught on the page, before any request to the server.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(act, R.id.ug_register_pwd, "secret1");
        click(act, R.id.ug_register_ok);
        ui.awaitLogin();
        // A register reaches the game as a login whose user is marked as a new account.
        assertTrue(ui.user.isNewAccount());
        assertEquals(name, AccountStore.getInstance().getLastAccount().getName());

        // A second LoginUi inits again, this time with binding on.
        LoginUi again = new LoginUi("bindState", 1);
        AccountStore.getInstance().removeAccount(ui.user.getUid()); // no auto login: the pages again
        again.login();
        LoginActivity act2 = again.loginActivity();
        click(act2, R.id.ug_password_login);
        type(act2, R.id.ug_login_username, name);
        type(act2, R.id.ug_login_password, "wrong");
        click(act2, R.id.ug_login_ok);
        // The wrong password is refused by the server, and the login page stays open.
        SdkTestSupport.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(act2, R.id.ug_login_password, "secret1");
        click(act2, R.id.ug_login_ok);
        // no phone bound yet and binding is on: the account part's bind page comes next
        SdkTestSupport.idleUntil(() -> !(page(act2) instanceof LoginFragment));
        // The bind page is checked by its simple class name.
        assertEquals("PhoneBindFragment", page(act2).getClass().getSimpleName());
        // The login manager already holds the registered account while the bind page is open. The
        // test ends there without finishing the bind.
        assertEquals(ui.user.getUid(), LoginManager.getInstance().getCurrLoginUser().getUid());
    }

    @Test
    public void registerByPhoneFromThePhonePage() throws Exception {
        LoginUi ui = new LoginUi("wxLoginState", 0, "tapLoginState", 0); // then the register link shows
        ui.login();
        LoginActivity act = ui.loginActivity();
        // The register link opens the phone register. From it the user-name register can be
        // opened, and each back link pops one page: first to the phone register, then to the phone
        // page.
        click(act, R.id.ug_user_register);
        assertTrue(page(act) instanceof PhoneRegisterFragment);
        click(act, R.id.ug_goto_username);
        assertTrue(page(act) instanceof UserRegisterFragment);
        click(act, R.id.ug_back_login);
        assertTrue(page(act) instanceof PhoneRegisterFragment);
        click(act, R.id.ug_back_login); // back from the phone register pops to the phone page
        assertTrue(page(act) instanceof PhoneLoginFragment);
        click(act, R.id.ug_user_register);

        String phone = LoginUi.newPhone();
        type(act, R.id.ug_register_phone_num, phone);
        click(act, R.id.ug_register_send_sms);
        // The send button goes disabled once the code has been sent, so the code read next is the
        // one the server issued for this number.
        SdkTestSupport.idleUntil(() -> !act.findViewById(R.id.ug_register_send_sms).isEnabled());
        type(act, R.id.ug_register_phone_code, SdkTestSupport.smsCode(phone));
        type(act, R.id.ug_register_phone_pwd, "secret2");
        click(act, R.id.ug_register_ok);
        ui.awaitLogin();
        // The phone register logs in and saves the number both as the account name and as the
        // server user's phone.
        assertEquals(phone, AccountStore.getInstance().getLastAccount().getName());
        assertEquals(phone, SdkTestSupport.server().user(ui.user.getUid()).optString("phone"));
    }
}
