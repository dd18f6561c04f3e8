/*
 * Drives SECocosCreatorProxyApi under Robolectric the way a Cocos game script would, then prints
 * what came back. An activity is handed to SDKWrapper first, and the bridge calls follow in the
 * order a game makes them. The main looper is then idled so that work posted to it runs. Only
 * after that are the read-back getters, the scripts in CocosJavascriptJavaBridge.scripts and the
 * events held by SolarEngineManager printed.
 */
package com.cocos.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.cocos.game.SECocosCreatorProxyApi;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.reyun.solar.engine.SolarEngineManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Plays the Cocos engine for SECocosCreatorProxyApi: hands SDKWrapper an activity, calls the bridge
 * as a game script would, then prints the scripts that reached evalString and the events the
 * SolarEngine stand-in got. Run: mvn -q -B test -Dtest=CocosBridgeExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CocosBridgeExample {

    /**
     * This is the only test, and it asserts nothing: the printed sections are the result, read by
     * eye.
     */
    @Test
    public void run() throws Exception {
        // The engine's activity registers itself with the service layer.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This runs before any proxy call, so every bridge call below happens with an activity
        // already registered.
        SDKWrapper.shared().init(activity);

        // What the game script calls, in order.
        SECocosCreatorProxyApi.preInitSDK("demo-app-key");
        // The config is one JSON string; remoteConfig.enable is true here, and the remote-config
        // calls further down rely on that setting.
        SECocosCreatorProxyApi.initSDKWithConfig("demo-app-key", "{\"sub_lib_version\":\"1.0.0\","
                + "\"logEnabled\":true,\"enableDelayDeeplink\":true,\"remoteConfig\":{\"enable\":true}}");
        // The defaults are a JSON array of name/type/value entries; daily_reward gets 50, and both
        // fetches below ask for that key.
        SECocosCreatorProxyApi.setDefaultConfig("[{\"name\":\"daily_reward\",\"type\":2,\"value\":50}]");
        SECocosCreatorProxyApi.setSuperProperties("{\"server\":\"s1\",\"vip\":2}");
        // The same account id is passed to login and to trackFirstEvent below.
        SECocosCreatorProxyApi.login("player-42");
        SECocosCreatorProxyApi.trackFirstEvent("player-42", "_appReg",
                "{\"registerType\":\"phone\",\"registerStatus\":\"success\"}");
        // Event payloads go in as JSON strings whose fields the proxy reads, with numbers such as
        // adEcpm 2 and payAmount 6 left unquoted.
        SECocosCreatorProxyApi.trackAdImpression("{\"adPlatform\":\"csj\",\"adType\":2,\"adId\":\"reward-1\","
                + "\"adEcpm\":2,\"currencyType\":\"CNY\",\"isRendered\":true}");
        SECocosCreatorProxyApi.trackPurchase("{\"orderId\":\"o-1001\",\"payAmount\":6,\"currencyType\":\"CNY\","
                + "\"payType\":\"wechat\",\"productId\":\"gems_60\",\"productName\":\"60 gems\",\"productNum\":1,"
                + "\"payStatus\":1}");
        SECocosCreatorProxyApi.trackCustom("{\"eventName\":\"boss_down\",\"customProperties\":{\"stage\":7}}");
        SECocosCreatorProxyApi.userUpdate("{\"level\":7}");
        // The async fetch only queues work; it runs when the looper is idled below.
        SECocosCreatorProxyApi.asyncFetchRemoteConfigWithKey("daily_reward");
        SECocosCreatorProxyApi.reportEventImmediately();
        // The game thread runs what was queued for it.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== What the game script read back");
        // These getters are read after the idle, so they see whatever the queued work produced.
        System.out.println("getDistinctId: " + SECocosCreatorProxyApi.getDistinctId());
        System.out.println("getAccountId: " + SECocosCreatorProxyApi.getAccountId());
        System.out.println("getAttribution: " + SECocosCreatorProxyApi.getAttribution());
        System.out.println("fastFetchRemoteConfigWithKey(daily_reward): "
                + SECocosCreatorProxyApi.fastFetchRemoteConfigWithKey("daily_reward"));
        System.out.println("getPresetProperties: " + SECocosCreatorProxyApi.getPresetProperties());
        System.out.println("== Scripts evaluated by the engine");
        // Scripts print in the order the engine evaluated them.
        for (String script : CocosJavascriptJavaBridge.scripts) {
            System.out.println(script);
        }
        System.out.println("== Events the SolarEngine SDK got");
        for (JSONObject event : SolarEngineManager.getInstance().events) {
            System.out.println(event);
        }
    }
}
