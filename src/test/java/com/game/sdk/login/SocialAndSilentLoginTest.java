/*
 * Covers logins that need no password page. A silent login finishes with no activity started.
 * WeChat is driven by calling WXLoginPlugin.onResp the way WeChat's answer would arrive, first as
 * a cancel and then with a code the server issued. The QR login runs into a network error and
 * leaves the phone page as it was, and the TapTap login completes and stores its openid on the
 * server. Each test starts through LoginUi and resets the server config afterwards.
 */
package com.game.sdk.login;

import static com.game.sdk.login.LoginUi.click;
import static com.game.sdk.login.LoginUi.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.game.sdk.R;
import com.game.sdk.SdkTestSupport;
import com.game.sdk.app.UGApplication;
import com.game.sdk.service.login.weixin.WXLoginPlugin;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Silent login, WeChat (app and QR) and TapTap from the phone page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UGApplication.class)
public class SocialAndSilentLoginTest {

    @After
    public void tearDown() {
        // Resets the server config, so loginType silent does not reach later tests.
        SdkTestSupport.server().resetConfig();
    }

    @Test
    public void silentLoginNeedsNoPage() throws Exception {
        // With the silent login type, no page is needed to log in.
        LoginUi ui = new LoginUi("loginType", "silent");
        ui.login();
        ui.awaitLogin();
        // No LoginActivity, or any other activity, was started.
        assertNull(shadowOf(ui.game).getNextStartedActivity());
        assertEquals(3, ui.user.getAccountType());
        // The user and the saved account carry the same type value.
        assertEquals(3, AccountStore.getInstance().getLastAccount().getLoginType());
    }

    @Test
    public void wechatAppNotInstalledThenWeChatAnswers() throws Exception {
        LoginUi ui = new LoginUi();
        ui.login();
        LoginActivity act = ui.loginActivity();
        click(act, R.id.ug_wx_login);
        // The WeChat button checks the protocol box before anything else, just as the phone login
        // does.
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) act.findViewById(R.id.ug_protocol_check)).setChecked(true);
        click(act, R.id.ug_wx_login);
        // showedToast searches every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("您还没有安装微信，请先安装微信"));
        assertNull(ui.user);

        // WeChat's part: the user cancels, then authorizes
        SendAuth.Resp resp = new SendAuth.Resp();
        // A cancel shows the retry toast and does not reach the game's listener. If it did,
        // awaitLogin below would fail on the recorded message.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXLoginPlugin.getInstance().onResp(resp);
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The server issues a code tied to a new openid, which the SDK exchanges for a login.
        resp.code = SdkTestSupport.server().wxCode("oWxUser" + System.nanoTime());
        WXLoginPlugin.getInstance().onResp(resp);
        ui.awaitLogin();
        // The user and the saved account both carry the same login type value, and the activity
        // finishes.
        assertEquals(4, ui.user.getLoginType());
        assertTrue(act.isFinishing());
        assertEquals(4, AccountStore.getInstance().getLastAccount().getLoginType());
    }

    @Test
    public void wechatQRCodeEndsInNetworkError() throws Exception {
        LoginUi ui = new LoginUi();
        ui.login();
        LoginActivity act = ui.loginActivity();
        ((CheckBox) act.findViewById(R.id.ug_protocol_check)).setChecked(true);
        click(act, R.id.ug_wx_qr_login);
        // The QR login ends in a network-error toast.
        SdkTestSupport.idleUntil(() -> "网络错误，无法连接微信服务器".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page(act) instanceof PhoneLoginFragment); // no QR page was shown, none is popped
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading is gone
    }

    @Test
    public void tapTapLogin() throws Exception {
        LoginUi ui = new LoginUi();
        ui.login();
        LoginActivity act = ui.loginActivity();
        ((CheckBox) act.findViewById(R.id.ug_protocol_check)).setChecked(true);
        click(act, R.id.ug_tap_login);
        // The TapTap login finishes without any page of its own.
        ui.awaitLogin();
        assertEquals(6, ui.user.getLoginType());
        // The openid of TapTap's current profile is the one stored on the server's user record.
        assertEquals(TapLoginHelper.getCurrentProfile().getOpenid(),
                SdkTestSupport.server().user(ui.user.getUid()).optString("tapOpenID"));
        assertTrue(act.isFinishing());
    }
}
