/*
 * Drives SECocosCreatorProxyApi's static methods with the JSON strings a game script would send.
 * It then checks what reaches SolarEngineManager (its config, recorded events and flush count) and
 * which JavaScript callbacks land in CocosJavascriptJavaBridge.scripts. setUp gives SDKWrapper a
 * fresh Activity and empties the shared event and script lists before each test. Callbacks posted
 * to the main looper appear only after idle(). assertHas compares only the keys a test names, so
 * extra fields on an event never fail a check.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.reyun.remote.config.RemoteConfigManager;
import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;
import com.reyun.solar.engine.config.RemoteConfig;
import com.reyun.solar.engine.infos.PresetEventType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The bridge as a game script calls it, with the engine and SolarEngine stand-ins behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SECocosCreatorProxyApiTest {

    /**
     * The singleton whose recorded state every test reads; between tests only its events and flush
     * count are cleared, not its config.
     */
    private final SolarEngineManager se = SolarEngineManager.getInstance();
    private final List<String> scripts = CocosJavascriptJavaBridge.scripts;

    @Before
    public void setUp() {
        // An Activity is needed, since without one init answers with INIT_NO_CONTEXT, as the
        // second test shows.
        SDKWrapper.shared().init(Robolectric.buildActivity(Activity.class).setup().get());
        scripts.clear();
        se.events.clear();
        se.flushed = 0;
    }

    @Test
    public void initHandsTheSdkTheConfigAndPostsTheCallbacks() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?turlid=t1"));
        // A second Activity, launched from a VIEW intent whose link carries a turlid query,
        // replaces the one from setUp before init runs.
        SDKWrapper.shared().init(Robolectric.buildActivity(Activity.class, link).setup().get());
        // mergeType 1 is expected to come out as MergeType.WITH_USER, and sub_lib_version to show
        // up as _sub_lib_version in the preset properties.
        SECocosCreatorProxyApi.initSDKWithConfig("key-1", q("{'sub_lib_version':'1.4.0','logEnabled':true,"
                + "'enableDelayDeeplink':true,'isEnable2GReporting':false,'fbAppID':'fb-9',"
                + "'customDomain':{'enable':true,'receiverDomain':'https://rcv.example'},"
                + "'remoteConfig':{'enable':true,'mergeType':1,'customIDProperties':{'uid':'u1'}}}"));
        // Idling runs the posted callbacks. The script check below then masks every nonzero code
        // as N, so "code":1003 reads "code":N while "code":0 stays, which keeps the SDK's failure
        // values out of the test.
        idle();
        SolarEngineConfig config = se.config;
        // The three flags map from logEnabled, enableDelayDeeplink and isEnable2GReporting.
        assertTrue(config.logEnabled && config.delayDeeplinkEnabled && !config.enable2GReporting);
        assertEquals("fb-9", config.fbAppID);
        assertEquals("https://rcv.example", config.customDomain.receiverDomain);
        assertEquals(RemoteConfig.MergeType.WITH_USER, config.remoteConfig.mergeType);
        assertEquals("u1", config.remoteConfig.customIDProperties.getString("uid"));
        assertHas(new JSONObject(SECocosCreatorProxyApi.getPresetProperties()),
                "{'_appkey':'key-1','_sdk_type':'CocosCreator','_sub_lib_version':'1.4.0'}");
        // each callback reaches the script; the failure codes are the SDK's own
        assertEquals("window.__se__initCallback('{\"code\":0}')\n"
                + "window.__se__attributionCallback('{\"code\":N}')\n"
                + "window.__se__delayDeeplinkCallback('{\"code\":N}')\n"
                + "window.__se__deeplinkCallback('{\"code\":N,\"data\":{}}')",
                String.join("\n", scripts).replaceAll("\"code\":[1-9]\\d*", "\"code\":N"));
        // Init also records _appStart as the latest event.
        assertEquals("_appStart", last().getString("_event"));
    }

    @Test
    public void initNeedsBothArgumentsAndAnActivity() {
        // The current config is kept so the test can show that refused calls never replace it.
        SolarEngineConfig before = se.config;
        // A null app key or a null config string is refused before anything reaches the SDK: no
        // new config and no callback.
        SECocosCreatorProxyApi.initSDKWithConfig(null, "{}");
        SECocosCreatorProxyApi.initSDKWithConfig("key-1", null);
        idle();
        assertTrue(scripts.isEmpty());
        assertSame(before, se.config);

        // With no Activity, init still answers the script, but with INIT_NO_CONTEXT as its code.
        SDKWrapper.shared().init(null);
        SECocosCreatorProxyApi.initSDKWithConfig("key-1", "{}");
        idle();
        assertEquals(Collections.singletonList("window.__se__initCallback('{\"code\":"
                + SolarEngineManager.INIT_NO_CONTEXT + "}')"), scripts);
    }

    @Test
    public void identityIsKeptAndEmptyValuesAreIgnored() throws Exception {
        SECocosCreatorProxyApi.preInitSDK("key-1");
        String distinctId = SECocosCreatorProxyApi.getDistinctId();
        // Calling preInitSDK again with the same key leaves the distinct id unchanged.
        SECocosCreatorProxyApi.preInitSDK("key-1");
        assertFalse(distinctId.isEmpty());
        assertEquals(distinctId, SECocosCreatorProxyApi.getDistinctId());
        // Each setter gets a value and then an empty or null one; the expected properties show
        // that the empty call is ignored rather than clearing the value.
        SECocosCreatorProxyApi.setGaid("gaid-1");
        SECocosCreatorProxyApi.setGaid("");
        SECocosCreatorProxyApi.setChannel("huawei");
        SECocosCreatorProxyApi.setChannel(null);
        SECocosCreatorProxyApi.setVisitorId("visitor-1");
        SECocosCreatorProxyApi.setVisitorId("");
        SECocosCreatorProxyApi.login("acc-1");
        SECocosCreatorProxyApi.login("");
        assertHas(new JSONObject(SECocosCreatorProxyApi.getPresetProperties()),
                "{'_distinct_id':'" + distinctId + "','_gaid':'gaid-1','_channel':'huawei'}");
        assertEquals("visitor-1", SECocosCreatorProxyApi.getVisitorId());
        assertEquals("acc-1", SECocosCreatorProxyApi.getAccountId());
        // Unlike an empty login, logout clears the account id to "".
        SECocosCreatorProxyApi.logout();
        assertEquals("", SECocosCreatorProxyApi.getAccountId());
    }

    @Test
    public void timedFirstAndCustomEventsCarryTheScriptsFields() throws Exception {
        // eventStart followed by eventFinish records one event, with the finish properties under
        // customProperties.
        SECocosCreatorProxyApi.eventStart("level");
        SECocosCreatorProxyApi.eventFinish("level", q("{'stage':3}"));
        // registerType and registerStatus come out as regType and status, and checkId carries the
        // first argument.
        SECocosCreatorProxyApi.trackFirstEvent("c-1", "_appReg",
                q("{'registerType':'wechat','registerStatus':'success','customProperties':{'a':1}}"));
        // A second _appReg with the same checkId c-1 is dropped, which is why four events are
        // recorded and not five.
        SECocosCreatorProxyApi.trackFirstEvent("c-1", "_appReg", q("{'registerType':'again'}"));
        // A name that is not a preset event is sent as a custom first event, with eventName set to
        // it.
        SECocosCreatorProxyApi.trackFirstEvent("c-2", "tutorial", q("{'step':5}"));
        // The script's preAttributes become preEventData on the event.
        SECocosCreatorProxyApi.trackCustom(q("{'eventName':'boss','customProperties':{'hp':9},'preAttributes':{'p':'x'}}"));
        assertEquals(4, se.events.size());
        assertHas(se.events.get(0), "{'_event':'level','customProperties':{'stage':3}}");
        assertHas(se.events.get(1), "{'_event':'_appReg','regType':'wechat','status':'success','checkId':'c-1',"
                + "'customProperties':{'a':1}}");
        assertHas(se.events.get(2), "{'_event':'tutorial','eventName':'tutorial','checkId':'c-2',"
                + "'customProperties':{'step':5}}");
        assertHas(se.events.get(3), "{'_event':'boss','customProperties':{'hp':9},'preEventData':{'p':'x'}}");
    }

    @Test
    public void adPayAccountAndAttrEventsCarryTheScriptsFields() throws Exception {
        // adType comes here as a number and in the click below as the string "3", and both come
        // out as integers; adEcpm 2 becomes the double 2.0.
        SECocosCreatorProxyApi.trackAdImpression(q("{'adPlatform':'csj','adType':2,'adAppId':'app','adId':'ad-1',"
                + "'mediationPlatform':'max','adEcpm':2,'currencyType':'CNY','isRendered':true}"));
        SECocosCreatorProxyApi.trackAdClick(q("{'adPlatform':'csj','adType':'3','adId':'ad-1'}"));
        // payAmount given as the string "6.5" reaches the event as the number 6.5.
        SECocosCreatorProxyApi.trackPurchase(q("{'orderId':'o-1','payAmount':'6.5','currencyType':'CNY',"
                + "'payType':'wechat','productId':'p1','productName':'gems','productNum':2,'payStatus':1}"));
        // The order keeps payAmount as a double, so 10 reads back as 10.0.
        SECocosCreatorProxyApi.trackOrder(q("{'orderId':'o-1','payAmount':10,'payType':'wechat','status':'paid'}"));
        SECocosCreatorProxyApi.trackRegister(q("{'registerType':'phone','registerStatus':'ok'}"));
        SECocosCreatorProxyApi.trackLogin(q("{'loginType':'phone','loginStatus':'ok'}"));
        SECocosCreatorProxyApi.trackAppAttr(q("{'adNetwork':'toutiao','subChannel':'s1','adCampaignId':'cmp',"
                + "'attributionPlatform':'se'}"));
        assertHas(se.events.get(0), "{'_event':'_appImp','adNetworkPlatform':'csj','adType':2,'adNetworkAppID':'app',"
                + "'adNetworkADID':'ad-1','mediationPlatform':'max','ecpm':2.0,'currencyType':'CNY','renderSuccess':true}");
        assertHas(se.events.get(1), "{'_event':'_appClick','adPlatform':'csj','adType':3,'adNetworkADID':'ad-1'}");
        assertHas(se.events.get(2), "{'_event':'_appPur','orderId':'o-1','payAmount':6.5,'currencyType':'CNY',"
                + "'payType':'wechat','productId':'p1','productName':'gems','productNum':2,'payStatus':1}");
        assertHas(se.events.get(3), "{'_event':'_appOrder','orderId':'o-1','payAmount':10.0,'status':'paid'}");
        assertHas(se.events.get(4), "{'_event':'_appReg','regType':'phone','status':'ok'}");
        assertHas(se.events.get(5), "{'_event':'_appLogin','loginType':'phone','status':'ok'}");
        assertHas(se.events.get(6), "{'_event':'_appAttr','adNetwork':'toutiao','subChannel':'s1',"
                + "'adCampaignId':'cmp','attributionPlatform':'se'}");

        // After the flush, the flush count matches the seven events recorded above.
        SECocosCreatorProxyApi.reportEventImmediately();
        assertEquals(7, se.flushed);
    }

    @Test
    public void userOperationsHandTheSdkTheScriptsProperties() throws Exception {
        // Each user call records one event named after its operation with the parsed properties;
        // userUnset takes a JSON array of keys instead.
        SECocosCreatorProxyApi.userInit(q("{'level':1}"));
        SECocosCreatorProxyApi.userUpdate(q("{'vip':'platinum'}"));
        SECocosCreatorProxyApi.userAdd(q("{'gems':3}"));
        SECocosCreatorProxyApi.userAppend(q("{'tags':['pvp']}"));
        SECocosCreatorProxyApi.userUnset(q("['level','vip']"));
        // byVisitorId and byAccountId map to DELETE_BY_VISITORID and DELETE_BY_ACCOUNTID.
        SECocosCreatorProxyApi.userDelete("byVisitorId");
        SECocosCreatorProxyApi.login("acc-1");
        SECocosCreatorProxyApi.userDelete("byAccountId");
        SECocosCreatorProxyApi.userDelete("byName"); // not a delete type: nothing
        SECocosCreatorProxyApi.logout();
        // Seven, not eight: the unknown delete type adds no event, and login and logout record
        // none.
        assertEquals(7, se.events.size());
        assertHas(se.events.get(0), "{'_event':'_userInit','properties':{'level':1}}");
        assertHas(se.events.get(1), "{'_event':'_userUpdate','properties':{'vip':'platinum'}}");
        assertHas(se.events.get(2), "{'_event':'_userAdd','properties':{'gems':3}}");
        assertHas(se.events.get(3), "{'_event':'_userAppend','properties':{'tags':['pvp']}}");
        assertHas(se.events.get(4), "{'_event':'_userUnset','keys':['level','vip']}");
        assertHas(se.events.get(5), "{'_event':'_userDelete','type':'DELETE_BY_VISITORID'}");
        assertHas(se.events.get(6), "{'_event':'_userDelete','type':'DELETE_BY_ACCOUNTID'}");
    }

    @Test
    public void superAndPresetPropertiesReachTheSdk() throws Exception {
        // The mix covers every JSON value kind. 4000000000 exceeds int and must stay a Long, 0.5 a
        // Double, the array and object stay JSON types, and null is dropped.
        SECocosCreatorProxyApi.setSuperProperties(q("{'level':3,'big':4000000000,'ratio':0.5,'vip':true,"
                + "'name':'neo','tags':['a'],'pet':{'kind':'cat'},'none':null}"));
        // Removing one key leaves the rest in place, as the has check below shows.
        SECocosCreatorProxyApi.unsetSuperProperty("name");
        SECocosCreatorProxyApi.trackCustom(q("{'eventName':'tick'}"));
        // Super properties ride on each tracked event under _super.
        JSONObject sup = last().getJSONObject("_super");
        assertTrue(sup.get("level") instanceof Integer && sup.get("big") instanceof Long
                && sup.get("ratio") instanceof Double && sup.get("vip") instanceof Boolean
                && sup.get("tags") instanceof JSONArray && sup.get("pet") instanceof JSONObject);
        assertFalse(sup.has("name") || sup.has("none"));
        SECocosCreatorProxyApi.clearSuperProperties();
        SECocosCreatorProxyApi.trackCustom(q("{'eventName':'tick'}"));
        // After clearSuperProperties, the next event carries no _super key at all.
        assertFalse(last().has("_super"));

        // Index i of this array is the type that the string i selects.
        PresetEventType[] types = {PresetEventType.AppInstall, PresetEventType.AppStart, PresetEventType.AppEnd};
        for (int i = 0; i < 3; i++) {
            SECocosCreatorProxyApi.setPresetEventProperties(String.valueOf(i), "{\"t\":" + i + "}");
            assertEquals(i, se.presetEventProperties.get(types[i]).getInt("t"));
        }
        // "3" sets all three types, as the loop below shows with t=3; "7" changes nothing, so t
        // stays 3.
        SECocosCreatorProxyApi.setPresetEventProperties("3", "{\"t\":3}");
        SECocosCreatorProxyApi.setPresetEventProperties("7", "{\"t\":7}");
        for (PresetEventType type : types) {
            assertEquals(3, se.presetEventProperties.get(type).getInt("t"));
        }

        SECocosCreatorProxyApi.setGaid("gaid-2");
        // GDPR area "TRUE" hides the gaid from the preset properties and "no" shows it again, so
        // the value is kept while hidden.
        SECocosCreatorProxyApi.setGDPRArea("TRUE");
        assertFalse(new JSONObject(SECocosCreatorProxyApi.getPresetProperties()).has("_gaid"));
        SECocosCreatorProxyApi.setGDPRArea("no");
        assertEquals("gaid-2", new JSONObject(SECocosCreatorProxyApi.getPresetProperties()).getString("_gaid"));
        // With no attribution received, getAttribution answers an empty object.
        assertEquals("{}", SECocosCreatorProxyApi.getAttribution());
    }

    @Test
    public void remoteConfigAnswersFromTheDefaults() throws Exception {
        // Entries are name, type and value; the text value holds a quote, so the escaping in the
        // async callbacks gets exercised.
        SECocosCreatorProxyApi.setDefaultConfig("[{\"name\":\"rc_lives\",\"type\":2,\"value\":3},"
                + "{\"name\":\"rc_text\",\"type\":1,\"value\":\"it's\"}]");
        // The call answers "{}" and stores the properties on RemoteConfigManager, as do the user
        // properties below.
        assertEquals("{}", SECocosCreatorProxyApi.setRemoteConfigEventProperties(q("{'stage':'boss'}")));
        SECocosCreatorProxyApi.setRemoteConfigUserProperties(q("{'vip':true}"));
        assertEquals("boss", RemoteConfigManager.getInstance().eventProperties.getString("stage"));
        assertTrue(RemoteConfigManager.getInstance().userProperties.getBoolean("vip"));

        // A fast fetch answers at once from the defaults: a known key gives {"data":value} and an
        // empty key gives {}.
        assertEquals("{\"data\":3}", SECocosCreatorProxyApi.fastFetchRemoteConfigWithKey("rc_lives"));
        assertEquals("{}", SECocosCreatorProxyApi.fastFetchRemoteConfigWithKey(""));
        String all = SECocosCreatorProxyApi.fastFetchRemoteConfig();
        assertEquals(3, new JSONObject(all).getInt("rc_lives"));
        assertEquals("it's", new JSONObject(all).getString("rc_text"));

        // Async fetches answer through scripts after idling; the empty-key call posts nothing, so
        // only two scripts appear.
        SECocosCreatorProxyApi.asyncFetchRemoteConfigWithKey("rc_text");
        SECocosCreatorProxyApi.asyncFetchRemoteConfigWithKey("");
        SECocosCreatorProxyApi.asyncFetchRemoteConfig();
        idle();
        // Single quotes in the payload come out as \' because the payload sits inside a
        // single-quoted JavaScript string.
        assertEquals(Arrays.asList("window.__se__asyncFetchRemoteConfigWithKeyCallback('{\"data\":\"it\\'s\"}')",
                "window.__se__asyncFetchRemoteConfigCallback('" + all.replace("'", "\\'") + "')"), scripts);
    }

    private static void idle() {
        // Runs every task queued on the main looper, where the bridge posts its callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject last() {
        // Most recent event; this throws when none has been recorded.
        return se.events.get(se.events.size() - 1);
    }

    /** JSON written with single quotes, for readability. */
    private static String q(String json) {
        // Every single quote is swapped, so expected text may not contain one; the apostrophe
        // cases above use real JSON instead.
        return json.replace('\'', '"');
    }

    /** Each key of the expected JSON is in the object with that value. */
    private static void assertHas(JSONObject actual, String expectedJson) throws JSONException {
        JSONObject expected = new JSONObject(q(expectedJson));
        for (Iterator<String> keys = expected.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Compares String.valueOf of both sides, so 2 and 2.0 differ, 2 and "2" match, and a
            // missing key reads as "null".
            assertEquals(key, String.valueOf(expected.get(key)), String.valueOf(actual.opt(key)));
        }
    }
}
