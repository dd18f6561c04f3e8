/*
 * Drives FindPasswordActivity page by page against the test server. setUp initialises the SDK and
 * opens the activity on its select page. One test registers a phone account through UserApi,
 * resets its password through the phone and reset pages, and proves that the new password logs in.
 * The other opens the help page and walks back out with the back button, checking the
 * LoginActivity intent that this starts.
 */
package com.game.sdk.account;

import static com.game.sdk.SdkTestSupport.*;
import static com.game.sdk.account.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.game.sdk.R;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.activities.FindPasswordActivity;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.fragments.FindPasswordSelectFragment;
import com.game.sdk.ui.activities.fragments.PhoneNumInputFragment;
import com.game.sdk.ui.activities.fragments.ResetPasswordFragment;
import com.game.sdk.ui.activities.fragments.UserHelpFragment;
import com.game.sdk.utils.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FindPasswordActivity: select → phone → reset, the help page, and the way back to login. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
    private FindPasswordActivity find;

    @Before
    public void setUp() {
        // initSdk gets its own plain activity; FindPasswordActivity is built only after the SDK is
        // initialised.
        initSdk(Robolectric.buildActivity(Activity.class).setup().get());
        find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        assertTrue(page(find) instanceof FindPasswordSelectFragment);
    }

    @Test
    public void resetByPhoneThenBackToLogin() {
        String phone = newPhone();
        String deviceID = DeviceUtils.getDeviceID(find);
        // Registering by phone needs an SMS code first: sendCodeForNoneExistsPhoneNum issues one,
        // and smsCode(phone) supplies it to registerWithPhone.
        await(l -> UserApi.sendCodeForNoneExistsPhoneNum(phone, l));
        await((IApiListener<UUser> l) -> UserApi.registerWithPhone(phone, smsCode(phone), "old123", deviceID, l));

        click(find, R.id.ug_find_pwd_by_phone);
        assertTrue(page(find) instanceof PhoneNumInputFragment);
        type(find, R.id.ug_phone_num, phone);
        click(find, R.id.ug_phone_ok);
        idleUntil(() -> page(find) instanceof ResetPasswordFragment);
        // The tip hides the 4th to 7th digits: for 13912345678 it reads 139****5678.
        assertEquals("验证码已发送至 " + phone.substring(0, 3) + "****" + phone.substring(7), text(find, R.id.ug_reset_phone_tip));
        assertFalse(find.findViewById(R.id.ug_reset_send_sms).isEnabled()); // the code's countdown goes on

        type(find, R.id.ug_reset_code, smsCode(phone));
        type(find, R.id.ug_reset_pwd, "new456");
        click(find, R.id.ug_reset_ok);
        // A successful reset finishes the activity and starts LoginActivity.
        idleUntil(find::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        // Logging in with new456 through the API proves that the server took the new password.
        UUser user = await(l -> UserApi.login(phone, "new456", deviceID, l));
        assertEquals(phone, server().user(user.getUid()).optString("phone"));
    }

    @Test
    public void helpShowsQQAndCancelOpensQuickLogin() {
        // The other-way button opens the help page, which shows the support QQ number.
        click(find, R.id.ug_find_pwd_by_other);
        assertTrue(page(find) instanceof UserHelpFragment);
        assertTrue(text(find, R.id.ug_help_kefu_qq).endsWith("800800800"));
        click(find, R.id.ug_btn_back);
        assertTrue(page(find) instanceof FindPasswordSelectFragment);

        // Back on the select page leaves the activity and opens LoginActivity on quick login,
        // without filling in an account.
        click(find, R.id.ug_btn_back);
        assertTrue(find.isFinishing());
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showQuickLogin", false));
        // The default of true makes this fail if the extra is missing, so the extra must be
        // present and false.
        assertFalse(next.getBooleanExtra("fillAccount", true));
    }
}
