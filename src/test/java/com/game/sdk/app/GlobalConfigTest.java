/*
 * Checks how GlobalConfig turns a config into intervals, switches and values. Each test starts and
 * ends with no config set, and tearDown also resets the server's config because
 * initTakesTheServersConfig edits it. One test goes through initSdk so the config comes from the
 * server. The others build a UGConfig from a JSON literal with set and read the getters.
 */
package com.game.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.game.sdk.SdkTestSupport;
import com.game.sdk.config.UGConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalConfigTest {
    /**
     * GlobalConfig is a single shared instance, so a config set here stays visible to other tests
     * until it is cleared.
     */
    private final GlobalConfig gc = GlobalConfig.getInstance();

    @Before
    public void setUp() {
        gc.setConfig(null);
    }

    @After
    public void tearDown() {
        SdkTestSupport.server().resetConfig();
        gc.setConfig(null);
    }

    @Test
    public void initTakesTheServersConfig() throws Exception {
        // UGApplication loaded the example's local config
        assertTrue(UGApplicationWrapper.getCurrApplication() instanceof UGApplication);
        // The local config points at the test server on port 18086.
        assertEquals("http://127.0.0.1:18086", gc.getLocalConfig("ug.server.url"));

        SdkTestSupport.server().config().put("onlineReportIntervalMinutes", 7).put("wxLoginState", 0);
        SdkTestSupport.initSdk(Robolectric.buildActivity(Activity.class).setup().get());
        // Seven minutes from the server give 420 seconds.
        assertEquals(7 * 60, gc.getOnlineReportIntervalSecs());
        assertFalse(gc.isWxLoginOpen());
        // Values not changed above come from the server's own config.
        assertEquals("wx1234567890abcdef", gc.getWxAppID());
        assertEquals(Integer.valueOf(0), gc.getVersion().getVersionCode());
    }

    @Test
    public void reportIntervalUsesServerMinutesAboveOne() throws Exception {
        assertEquals(0, gc.getOnlineReportIntervalSecs());   // no config
        // Minutes above one are used as they are, so 10 gives 600. A value of 1, or none, falls
        // back to 300, and state 0 gives 0 whatever the minutes.
        assertEquals(600, interval("{onlineReportState:1, onlineReportIntervalMinutes:10}"));
        assertEquals(300, interval("{onlineReportState:1, onlineReportIntervalMinutes:1}"));
        assertEquals(300, interval("{onlineReportState:1}"));
        assertEquals(0, interval("{onlineReportState:0, onlineReportIntervalMinutes:10}"));
    }

    @Test
    public void switches() throws Exception {
        // without a config: normal login and real-name on, the rest off
        assertTrue(gc.isLoginNormalTypeOpen());
        assertTrue(gc.isShowIDCardAfterLogin());
        assertFalse(gc.isBindOpen());
        assertFalse(gc.isSilentLogin());

        // rnState off switches off every real-name step; the login type is matched in any case
        set("{rnState:0, rnLoginState:1, rnPayState:1, rnLimitState:1, loginType:'SILENT', userCenterURL:' http://h/uc// '}");
        assertFalse(gc.isShowIDCardAfterLogin());
        assertFalse(gc.isShowIDCardBeforePay());
        assertFalse(gc.isIDCardLimitOpen());
        assertTrue(gc.isSilentLogin());
        assertEquals("http://h/uc", gc.getUserCenterURL());
    }

    private int interval(String json) throws Exception {
        set(json);
        return gc.getOnlineReportIntervalSecs();
    }

    private void set(String json) throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings used in these literals.
        gc.setConfig(UGConfig.buildFromJSON(new JSONObject(json)));
    }
}
