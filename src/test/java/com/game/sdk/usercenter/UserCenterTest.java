package com.game.sdk.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.R;
import com.game.sdk.SdkTestSupport;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplication;
import com.game.sdk.common.utils.DimenUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.store.UserStore;
import com.game.sdk.support.floatingview2.FloatWindowService;
import com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog;
import com.game.sdk.ui.utils.UserCenterHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The floating icon after login and the user centre drawer with its page's platform calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UGApplication.class)
public class UserCenterTest {
    private Activity activity;
    private UUser user;
    private int logouts;

    @Before
    public void setUp() {
        SdkTestSupport.reset(FloatWindowService.class);
        SdkTestSupport.reset(UserCenterHelper.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        user = SdkTestSupport.login(activity);
        ShadowLooper.idleMainLooper();
        SDKManager.getInstance().setLogoutListener(() -> logouts++);
    }

    @Test
    public void iconShownAfterLoginWhenAllowedHiddenOnPauseAndLogout() {
        assertNotNull(icon());
        SDKManager.getInstance().onPause(activity);
        assertNull(icon());
        SDKManager.getInstance().onResume(activity);
        assertNotNull(icon());

        // the user's own hide flag keeps it away on resume
        SDKManager.getInstance().onPause(activity);
        user.setHideFloatingView(true);
        SDKManager.getInstance().onResume(activity);
        assertNull(icon());
        user.setHideFloatingView(false);
        SDKManager.getInstance().onResume(activity);
        assertNotNull(icon());

        SDKManager.getInstance().logout(activity);
        assertNull(icon());
    }

    @Test
    public void iconHiddenWhenConfigTurnsItOff() throws Exception {
        SdkTestSupport.server().config().put("showFloatingView", 0);
        try {
            SDKManager.getInstance().logout(activity);
            SdkTestSupport.login(activity);
            ShadowLooper.idleMainLooper();
            assertTrue(LoginManager.getInstance().isLogin());
            assertNull(icon());
        } finally {
            SdkTestSupport.server().config().put("showFloatingView", 1);
        }
    }

    @Test
    public void tapOpensUserCenterDragMovesIconThenHalfHides() {
        View icon = icon();
        touch(icon, MotionEvent.ACTION_DOWN, 10, 600);
        touch(icon, MotionEvent.ACTION_UP, 10, 600);
        Dialog drawer = ShadowDialog.getLatestDialog();
        assertTrue(drawer.isShowing());
        assertSame(webView(), ((ViewGroup) drawer.findViewById(R.id.ug_user_center_container)).getChildAt(0));
        // a second tap while it is open opens no other drawer
        touch(icon, MotionEvent.ACTION_DOWN, 10, 600);
        touch(icon, MotionEvent.ACTION_UP, 10, 600);
        assertSame(drawer, ShadowDialog.getLatestDialog());
        drawer.findViewById(R.id.ug_btn_close).performClick();
        assertFalse(drawer.isShowing());

        touch(icon, MotionEvent.ACTION_DOWN, 10, 600);
        touch(icon, MotionEvent.ACTION_MOVE, 50, 640);
        touch(icon, MotionEvent.ACTION_MOVE, 90, 680);
        touch(icon, MotionEvent.ACTION_UP, 90, 680);
        assertSame(drawer, ShadowDialog.getLatestDialog());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();
        assertEquals(80, lp.x);
        RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) ((View) icon.getParent()).getLayoutParams();
        assertEquals(0, parent.leftMargin);

        // after resting, the icon goes back to the left edge, half hidden
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, lp.x);
        parent = (RelativeLayout.LayoutParams) ((View) icon.getParent()).getLayoutParams();
        assertEquals(-DimenUtils.dp2px(activity.getResources(), 25), parent.leftMargin);
    }

    @Test
    public void drawerLoadsUserPageAndClosingTellsListener() throws Exception {
        Field f = GlobalConfig.class.getDeclaredField("subChannelID");
        f.setAccessible(true);
        Object channel = f.get(GlobalConfig.getInstance());
        f.set(GlobalConfig.getInstance(), 12);
        final boolean[] closed = {false};
        try {
            UserCenterDrawerDialog drawer = new UserCenterDrawerDialog(activity);
            drawer.setClosedListener(() -> closed[0] = true);
            drawer.show();
        } finally {
            f.set(GlobalConfig.getInstance(), channel);
        }
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18086/uc?platform=android"));
        assertTrue(url, url.contains("&uid=" + user.getUid() + "&token=" + user.getToken()));
        assertTrue(url, url.contains("&channelID=12&"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(closed[0]);
        assertFalse(dialog.isShowing());
        assertNull(webView().getParent());

        // the game's own call opens one too, the shared web view moved into it
        SDKManager.getInstance().showUserCenter(activity);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertNotNull(webView().getParent());
    }

    @Test
    public void platformCallsFromThePage() {
        SDKManager.getInstance().showUserCenter(activity);
        Dialog drawer = ShadowDialog.getLatestDialog();
        UserCenterHelper.JsCallInterface js = platform();

        js.switchAutoLogin("0");
        assertFalse(UserStore.getInstance().getAutoLoginState());
        js.switchAutoLogin("1");
        assertTrue(UserStore.getInstance().getAutoLoginState());

        js.switchFloatView("0");
        assertTrue(user.isHideFloatingView());
        assertNull(icon());
        js.switchFloatView("1");
        assertFalse(user.isHideFloatingView());
        assertNotNull(icon());

        js.showWebView("{\"title\":\"用户协议\",\"url\":\"http://127.0.0.1:18086/protocol/user.html\"}");
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.ug_protocol_title)).getText().toString());
        assertEquals("http://127.0.0.1:18086/protocol/user.html",
                shadowOf((WebView) page.findViewById(R.id.ug_webview)).getLastLoadedUrl());
        page.dismiss();

        js.pay("{\"payType\":3,\"orderID\":\"o1\",\"payData\":\"http://127.0.0.1:18086/pay/h5?orderID=o1\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:18086/pay/h5?orderID=o1", intent.getDataString());

        // switching account: the game is told and logs in again
        final UUser[] again = {null};
        SDKManager.getInstance().setLogoutListener(() -> {
            logouts++;
            assertNull(icon());
            SDKManager.getInstance().login(activity, new ILoginListener() {
                @Override
                public void onLoginSuccess(UUser u) {
                    again[0] = u;
                }

                @Override
                public void onLoginFailed(int code, String msg) {
                }
            });
        });
        js.switchAccount();
        assertEquals(1, logouts);
        assertFalse(drawer.isShowing());
        SdkTestSupport.idleUntil(() -> again[0] != null);
        ShadowLooper.idleMainLooper();
        assertNotNull(icon());
    }

    @Test
    public void passwordChangedLogsOut() {
        SDKManager.getInstance().showUserCenter(activity);
        Dialog drawer = ShadowDialog.getLatestDialog();
        platform().onPasswordChanged();
        assertEquals(1, logouts);
        assertFalse(LoginManager.getInstance().isLogin());
        assertFalse(drawer.isShowing());
        assertNull(icon());
        assertEquals("密码已修改，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    private WebView webView() {
        return UserCenterHelper.getInstance().getWebView(activity);
    }

    private UserCenterHelper.JsCallInterface platform() {
        return (UserCenterHelper.JsCallInterface) shadowOf(webView()).getJavascriptInterface("platform");
    }

    private View icon() {
        return SdkTestSupport.floatingIcon(activity);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
