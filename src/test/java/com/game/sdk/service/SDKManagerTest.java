package com.game.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.game.sdk.SdkTestSupport;
import com.game.sdk.app.UGApplication;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.login.OnlineManager;
import com.game.sdk.utils.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

/** SDKManager's init with the device update, role data, online time, logout and exit, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UGApplication.class)
public class SDKManagerTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void initRefusesMissingKeyAndReportsServerErrorAsCodeOne() {
        SdkTestSupport.server();
        SdkTestSupport.reset(SDKManager.class);
        try {
            SDKManager.getInstance().init(game, new UInitParams("10001", "", 1), null);
            fail("init params not valid");
        } catch (RuntimeException expected) {
            assertEquals("init params not valid.", expected.getMessage());
        }
        final String[] failed = {null};
        SDKManager.getInstance().init(game, new UInitParams("10001", "wrong-key", 1), new IInitListener() {
            public void onInitSuccess() { failed[0] = "success"; }
            public void onInitFailed(int code, String msg) { failed[0] = code + ":" + msg; }
        });
        SdkTestSupport.idleUntil(() -> failed[0] != null);
        assertEquals("1:sign error", failed[0]);

        // a good init is followed by /device/update with the device's OAID
        SdkTestSupport.initSdk(game);
        String deviceID = DeviceUtils.getDeviceID(game);
        SdkTestSupport.idleUntil(() -> !((JSONObject) serverMap("devices").get(deviceID)).optString("oaid").isEmpty());
    }

    @Test
    public void roleDataOnlineTimeAndLogout() throws Exception {
        UUser user = SdkTestSupport.login(game);
        SdkTestSupport.idleUntil(() -> user.getOnlineInfo() != null); // startGame after login
        String session = user.getOnlineInfo().getSessionID();
        assertTrue(serverMap("sessions").containsKey(session));

        URoleData role = new URoleData();
        role.setType(2);
        role.setServerID("s1");
        role.setRoleID("r1");
        role.setRoleName("Hero");
        role.setRoleLevel(3);
        SDKManager.getInstance().submitGameData(game, role);
        SdkTestSupport.idleUntil(() -> SdkTestSupport.server().user(user.getUid()).optJSONObject("roles") != null);
        JSONObject uploaded = SdkTestSupport.server().user(user.getUid()).getJSONObject("roles").getJSONObject("s1/r1");
        assertEquals("Hero", uploaded.getString("roleName"));

        final boolean[] toldGame = {false};
        SDKManager.getInstance().setLogoutListener(() -> toldGame[0] = true);
        SDKManager.getInstance().onLogout();
        assertTrue(toldGame[0]);
        assertFalse(LoginManager.getInstance().isLogin());
        SdkTestSupport.idleUntil(() -> !serverMap("sessions").containsKey(session)); // stopGame on logout

        // exit while logged in stops the new session
        UUser again = SdkTestSupport.login(game);
        SdkTestSupport.idleUntil(() -> again.getOnlineInfo() != null);
        String second = again.getOnlineInfo().getSessionID();
        assertTrue(serverMap("sessions").containsKey(second));
        SDKManager.getInstance().exit(game);
        SdkTestSupport.idleUntil(() -> !serverMap("sessions").containsKey(second));

        // a stop before the start's reply: the reply starts no report timer
        OnlineManager.getInstance().startGame(game, again);
        OnlineManager.getInstance().stopGame();
        SdkTestSupport.idleUntil(() -> !second.equals(again.getOnlineInfo().getSessionID()));
        Thread.sleep(200);
        Field timer = OnlineManager.class.getDeclaredField("onlineTimer");
        timer.setAccessible(true);
        assertNull(timer.get(OnlineManager.getInstance()));
    }

    /** One of the server stand-in's in-memory maps, by its field name. */
    private static Map<?, ?> serverMap(String name) {
        try {
            Field f = SdkTestSupport.server().getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (Map<?, ?>) f.get(SdkTestSupport.server());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
