/*
 * Checks how ApiRequest reports each outcome to its IResponseCallback, using routes that setUp
 * adds to the test server: one echoes request params, one fails with a server code and one throws.
 * call runs a request and blocks for up to fifteen seconds on a latch. It returns the response, or
 * the failure code and message, in one array. Tests that change where requests go replace
 * GlobalConfig's private localParams by reflection, and tearDown puts back the value saved in
 * setUp.
 */
package com.game.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.game.sdk.SdkTestSupport;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UParams;
import com.game.server.SDKServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    /**
     * GlobalConfig's localParams as found before each test, put back in tearDown.
     */
    private Object savedLocalParams;

    @Before
    public void setUp() throws Exception {
        SDKServer server = SdkTestSupport.server();
        // Echoes the name param and the appID the request carries, so the test can see both arrive
        // unchanged.
        server.route("/test/echo", p -> new JSONObject(Map.of("name", p.get("name"), "appID", p.get("appID"))));
        server.route("/test/fail", p -> {
            // Fail carries a server code and message, which the test expects to reach onFailed
            // unchanged.
            throw new SDKServer.Fail(7, "refused");
        });
        server.route("/test/crash", p -> {
            throw new IllegalStateException("boom");
        });
        // These init params supply the app ID that the echo route sends back.
        GlobalConfig.getInstance().setInitParams(new UInitParams(SdkTestSupport.APP_ID, SdkTestSupport.APP_KEY, 1));
        savedLocalParams = localParams().get(GlobalConfig.getInstance());
    }

    @After
    public void tearDown() throws Exception {
        localParams().set(GlobalConfig.getInstance(), savedLocalParams);
    }

    @Test
    public void successGivesWholeResponseWithSignedAppID() throws Exception {
        // Spaces, & and = inside a value must survive encoding: name comes back equal to what was
        // sent.
        Object[] r = call(new ApiRequest.Builder("/test/echo").addParam("name", "张 三&x=1"));
        JSONObject response = (JSONObject) r[0];
        // onSuccess gets the whole response, code 0 included, with the route's object under data.
        assertEquals(0, response.getInt("code"));
        assertEquals("张 三&x=1", response.getJSONObject("data").getString("name"));
        assertEquals(SdkTestSupport.APP_ID, response.getJSONObject("data").getString("appID"));
    }

    @Test
    public void serverCodeReachesOnFailed() throws Exception {
        Object[] r = call(new ApiRequest.Builder("/test/fail"));
        // r[0] stays null because onFailed is called instead of onSuccess.
        assertNull(r[0]);
        assertEquals(7, r[1]);
        assertEquals("refused", r[2]);
    }

    @Test
    public void transportErrorsReachOnFailed() throws Exception {
        // HTTP 500 from the server
        assertEquals(ApiRequest.CODE_NET_ERROR, call(new ApiRequest.Builder("/test/crash"))[1]);
        // nothing listens on port 1
        localParams().set(GlobalConfig.getInstance(), new UParams(Collections.singletonMap("ug.server.url", "http://127.0.0.1:1")));
        assertEquals(ApiRequest.CODE_NET_ERROR, call(new ApiRequest.Builder("/test/echo"))[1]);
        // no server url in the local config
        localParams().set(GlobalConfig.getInstance(), new UParams(null));
        // With no ug.server.url at all, the request fails with CODE_NO_SERVER rather than the
        // network code.
        assertEquals(ApiRequest.CODE_NO_SERVER, call(new ApiRequest.Builder("/test/echo"))[1]);
    }

    /** @return {response, code, msg} */
    private static Object[] call(ApiRequest.Builder builder) throws Exception {
        // r is filled by whichever callback runs: slot 0 on success, slots 1 and 2 on failure.
        final Object[] r = new Object[3];
        final CountDownLatch latch = new CountDownLatch(1);
        builder.build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                r[0] = response;
                latch.countDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                r[1] = code;
                r[2] = msg;
                latch.countDown();
            }
        });
        // The result of await is ignored, so after a timeout all three slots stay null and the
        // caller's asserts fail on them.
        latch.await(15, TimeUnit.SECONDS);
        return r;
    }

    private static Field localParams() throws Exception {
        // localParams is private, so the field is opened by reflection; each call looks it up
        // again.
        Field f = GlobalConfig.class.getDeclaredField("localParams");
        f.setAccessible(true);
        return f;
    }
}
