/*
 * Exposes the analytics and remote-config SDK to Cocos game scripts as static methods that take
 * and return strings, mostly JSON text. Incoming calls parse their text with stringToJSONObject or
 * stringToMap, copy the recognised keys onto SDK model objects, and forward them to the
 * SolarEngineManager or RemoteConfigManager singletons. Results go back either as return values
 * or, for asynchronous events, through callJSMethod, which queues a script call on the game
 * thread. initSDKWithConfig registers the initialisation, attribution and deeplink callbacks, and
 * getCocosContext supplies the Android context that init, pre-init and super-property calls need.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.reyun.remote.config.OnRemoteConfigReceivedData;
import com.reyun.remote.config.OnRemoteConfigReceivedGenericsData;
import com.reyun.remote.config.RemoteConfigManager;
import com.reyun.solar.engine.DeepLinkCallBack;
import com.reyun.solar.engine.DelayDeepLinkCallback;
import com.reyun.solar.engine.Global;
import com.reyun.solar.engine.OnAttributionListener;
import com.reyun.solar.engine.OnInitializationCallback;
import com.reyun.solar.engine.SeSdkSource;
import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;
import com.reyun.solar.engine.config.CustomDomain;
import com.reyun.solar.engine.config.RemoteConfig;
import com.reyun.solar.engine.infos.DeeplinkInfo;
import com.reyun.solar.engine.infos.PresetEventType;
import com.reyun.solar.engine.infos.SEAdClickEventModel;
import com.reyun.solar.engine.infos.SEAdImpEventModel;
import com.reyun.solar.engine.infos.SEAppRegisterFirstEventModel;
import com.reyun.solar.engine.infos.SEAttrEventModel;
import com.reyun.solar.engine.infos.SECustomEventModel;
import com.reyun.solar.engine.infos.SECustomFirstEventModel;
import com.reyun.solar.engine.infos.SELoginEventModel;
import com.reyun.solar.engine.infos.SEOrderEventModel;
import com.reyun.solar.engine.infos.SEPurchaseEventModel;
import com.reyun.solar.engine.infos.SERegisterEventModel;
import com.reyun.solar.engine.tracker.SEUserDeleteType;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Android Api类
 *
 */
public class SECocosCreatorProxyApi {

    /**
     * Log tag used by every Log.e call in this class; JSON errors caught inside callbacks and
     * loops go to the SDK's own logger instead.
     */
    private static final String TAG = "Cocos.SolarEngineSDK";

    /**
     * Writes the given text to standard output and touches no SDK state.
     */
    public static void hello(String name) {
        System.out.println(name);
    }

    /**
     * Pre-initialises with the key and the context from getCocosContext, which is null when
     * neither Cocos context holder class can be found; no config or callbacks are set up here,
     * unlike initSDKWithConfig.
     */
    public static void preInitSDK(String appKey) {
        Context context = getCocosContext();
        SolarEngineManager.getInstance().preInit(context, appKey);
    }

    /**
     * 初始化SDK
     * @param appKey appKey
     * @param initConfigJson 初始化配置Json序列化的字符串
     */
    public static void initSDKWithConfig(String appKey, String initConfigJson) {
        // The start marker and the raw config text are logged at error level. A null config is
        // logged as the text null before the check below returns.
        Log.e(TAG, "initSDK.......");
        Log.e(TAG, String.valueOf(initConfigJson));
        // If either argument is null the method returns without initialising and without calling
        // initCallback, so a script waiting for that callback receives nothing.
        if (initConfigJson == null) {
          return;
        }
        if (appKey == null) {
          return;
        }
        // Everything below runs inside one try. Any exception, such as a config value of the wrong
        // JSON type, is logged and stops the method at that point, so later steps like initialize
        // or the deeplink callback registration do not run.
        try {
            Context context = getCocosContext();
            // Malformed or empty config text yields an empty object here rather than an exception,
            // so the SDK is then initialised with only the builder's own settings.
            JSONObject initConfigJO = stringToJSONObject(initConfigJson);
            SolarEngineConfig.Builder builder = new SolarEngineConfig.Builder();

            // Stays empty unless the config supplies sub_lib_version. It is handed to SeSdkSource
            // further down, not to the builder.
            String subLibVersion = "";
            if (initConfigJO.has("sub_lib_version")){
                subLibVersion = initConfigJO.optString("sub_lib_version");
            }
            if (initConfigJO.has("enableDelayDeeplink")) {
                builder.enableDelayDeeplink(initConfigJO.optBoolean("enableDelayDeeplink"));
            }

            // logEnabled, and isDebugModel further down, can only switch a feature on: a false
            // value leaves the builder untouched instead of passing false to it.
            if (initConfigJO.has("logEnabled")) {
                if (initConfigJO.optBoolean("logEnabled")) {
                    builder.logEnabled();
                }
            }

            // Only a true value reaches the builder. False is skipped rather than forwarded,
            // unlike the COPPA, kids-app and ad-personalisation flags below, which forward either
            // value.
            if (initConfigJO.has("isGDPRArea")) {
                boolean isGDPRArea =  initConfigJO.optBoolean("isGDPRArea");
                if (isGDPRArea) {
                    builder.isGDPRArea(isGDPRArea);
                }
            }

            if (initConfigJO.has("isCoppaEnabled")) {
                builder.setCoppaEnabled(initConfigJO.optBoolean("isCoppaEnabled"));
            }

            if (initConfigJO.has("isKidsAppEnabled")) {
                builder.setKidsAppEnabled(initConfigJO.optBoolean("isKidsAppEnabled"));
            }

            if (initConfigJO.has("adPersonalizationEnabled")) {
                builder.adPersonalizationEnabled(initConfigJO.optBoolean("adPersonalizationEnabled"));
            }

            if (initConfigJO.has("adUserDataEnabled")) {
                builder.adUserDataEnabled(initConfigJO.optBoolean("adUserDataEnabled"));
            }

            // Only has() is checked, so a present fbAppID is forwarded even when it is an empty
            // string.
            if (initConfigJO.has("fbAppID")) {
                builder.setFbAppID(initConfigJO.optString("fbAppID"));
            }


            // customDomain must be a JSON object: opt returns the raw value and the cast throws
            // for any other type, which the outer catch turns into an ended init. Each domain and
            // host field is copied only when its key is present.
            if (initConfigJO.has("customDomain")) {
                JSONObject customDomainJO = (JSONObject) initConfigJO.opt("customDomain");
                if (customDomainJO!=null) {
                    CustomDomain customDomain = new CustomDomain();
                    if (customDomainJO.has("enable")) {
                        customDomain.setEnable(customDomainJO.optBoolean("enable"));
                    }

                    if (customDomainJO.has("receiverDomain")) {
                        customDomain.setReceiverDomain(customDomainJO.optString("receiverDomain"));
                    }

                    if ((customDomainJO.has("ruleDomain"))) {
                        customDomain.setRuleDomain(customDomainJO.optString("ruleDomain"));
                    }

                    if (customDomainJO.has("tcpReceiverHost"))  {
                        customDomain.setTcpReceiverHost(customDomainJO.optString("tcpReceiverHost"));
                    }

                    if (customDomainJO.has("tcpRuleHost")) {
                        customDomain.setTcpRuleHost(customDomainJO.optString("tcpRuleHost"));
                    }

                    if (customDomainJO.has("tcpGatewayHost")) {
                        customDomain.setTcpGatewayHost(customDomainJO.optString("tcpGatewayHost"));
                    }
                    builder.withCustomDomain(customDomain);
                }
            }

            // The remote-config section follows the same pattern. enable and the three custom-ID
            // objects are copied when present, and optJSONObject yields null for an ID entry that
            // is not an object, so that entry is skipped instead of throwing.
            if (initConfigJO.has("remoteConfig")) {
                JSONObject remoteConfigJO = (JSONObject) initConfigJO.opt("remoteConfig");
                if (remoteConfigJO!=null) {
                    RemoteConfig remoteConfig = new RemoteConfig();
                    if (remoteConfigJO.has("enable")) {
                        remoteConfig.setEnable(remoteConfigJO.optBoolean("enable"));
                    }

                    // mergeType 1 selects WITH_USER. Every other value, including 0, 2 or a
                    // non-numeric value that optInt reads as 0, selects WITH_CACHE. A missing key
                    // leaves whatever merge type RemoteConfig already had.
                    if (remoteConfigJO.has("mergeType")) {
                        int mergeType = remoteConfigJO.optInt("mergeType");
                        if (mergeType == 1) {
                            remoteConfig.setMergeType(RemoteConfig.MergeType.WITH_USER);
                        } else {
                            remoteConfig.setMergeType(RemoteConfig.MergeType.WITH_CACHE);
                        }
                    }

                    if ((remoteConfigJO.has("customIDProperties"))) {
                        JSONObject customIDProperties = remoteConfigJO.optJSONObject("customIDProperties");
                        if (customIDProperties!=null) {
                            remoteConfig.setCustomIDProperties(customIDProperties);
                        }
                    }
                    
                    if ((remoteConfigJO.has("customIDEventProperties"))) {
                        JSONObject customIDEventProperties = remoteConfigJO.optJSONObject("customIDEventProperties");
                        if (customIDEventProperties!=null) {
                            remoteConfig.setCustomIDEventProperties(customIDEventProperties);
                        }
                    }
                    
                    if ((remoteConfigJO.has("customIDUserProperties"))) {
                        JSONObject customIDUserProperties = remoteConfigJO.optJSONObject("customIDUserProperties");
                        if (customIDUserProperties!=null) {
                            remoteConfig.setCustomIDUserProperties(customIDUserProperties);
                        }
                    }
                    
                    builder.withRemoteConfig(remoteConfig);
                }
            }


            if (initConfigJO.has("isDebugModel")) {
                if (initConfigJO.optBoolean("isDebugModel")) {
                    builder.isDebugModel(true);
                }
            }

            // Unlike logEnabled, this flag is forwarded whether it is true or false.
            if (initConfigJO.has("isEnable2GReporting")) {
                builder.enable2GReporting(initConfigJO.optBoolean("isEnable2GReporting"));
            }

            // The config is built first, and the attribution listener is then attached to that
            // built object, so it is in place when initialize receives the config below.
            SolarEngineConfig config = builder.build();

            // Created once per initSDKWithConfig call and shared by both attribution callbacks.
            // Each callback writes its code, and on success the data, into this same object and
            // sends the object's whole current text to the script.
            final JSONObject attrResult = new JSONObject();
            config.setOnAttributionListener(new OnAttributionListener() {
                @Override
                public void onAttributionSuccess(JSONObject attribution) {
                    try {
                        // Example: a non-null attribution sends code 0 with the attribution under
                        // data to window.__se__attributionCallback; a null attribution sends code
                        // -1.
                        if (attribution != null) {
                            attrResult.put("code", 0);
                            attrResult.put("data", attribution);
                        } else {
                            attrResult.put("code", -1);
                        }
                    } catch (JSONException e) {
                        Global.getInstance().getLogger().logError(e);
                    }
                    callJSMethod("attributionCallback", attrResult.toString());
                }

                @Override
                public void onAttributionFail(int errorCode) {
                    // The SDK error code is written as code in the shared object, so an errorCode
                    // of n reaches the script as code n.
                    try {
                        attrResult.put("code", errorCode);
                    } catch (JSONException e) {
                        Global.getInstance().getLogger().logError(e);
                    }
                    callJSMethod("attributionCallback", attrResult.toString());
                }
            });

            // Tags the SDK with this bridge's type and the optional sub-library version. It is set
            // on the manager before initialize is called, so the values are present for that call.
            SeSdkSource  sdkSource = new SeSdkSource();
            sdkSource.setSubLibVersion(subLibVersion);
            sdkSource.setSdkType("CocosCreator");
            SolarEngineManager.getInstance().setSeSdkSource(sdkSource);
            // Completion reaches the script as a JSON object holding only code, through
            // window.__se__initCallback; the code is passed on unchanged whatever its value.
            SolarEngineManager.getInstance().initialize(context, appKey, config, new OnInitializationCallback() {
                @Override
                public void onInitializationCompleted(int code) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", code);
                    } catch (JSONException e) {
                        Global.getInstance().getLogger().logError(e);
                    }
                    callJSMethod("initCallback", json.toString());
                }
            });

            // Shared by both delayed-deeplink callbacks in the same way as attrResult: success
            // writes code 0 and the data, a null payload writes code -1, and failure writes the
            // SDK's error code.
            final JSONObject deeplinkResult = new JSONObject();
            SolarEngineManager.getInstance().setDelayDeepLinkCallback(new DelayDeepLinkCallback() {
                @Override
                public void onReceivedSuccess(JSONObject data) {
                    try {
                        if (data != null) {
                            deeplinkResult.put("code", 0);
                            deeplinkResult.put("data", data);
                        } else {
                            deeplinkResult.put("code", -1);
                        }
                    } catch (JSONException e) {
                        Global.getInstance().getLogger().logError(e);
                    }
                    callJSMethod("delayDeeplinkCallback", deeplinkResult.toString());
                }

                @Override
                public void onReceivedFailed(int errorCode) {
                    try {
                        deeplinkResult.put("code", errorCode);
                    } catch (JSONException e) {
                        Global.getInstance().getLogger().logError(e);
                    }
                    callJSMethod("delayDeeplinkCallback", deeplinkResult.toString());
                }
            });

            SolarEngineManager.getInstance().setDeepLinkCallback(new DeepLinkCallBack() {

                @Override
                public void onReceived(int retCode, DeeplinkInfo deeplinkInfo) {
                    JSONObject json = new JSONObject();
                    JSONObject info = new JSONObject();
                    // Direct deeplinks always send both code and data. data carries sedpLink,
                    // turlId, from and customParams, or stays an empty object when no info
                    // arrives, giving code retCode with data {}.
                    if (deeplinkInfo != null) {
                        try {
                            info.put("sedpLink",deeplinkInfo.sedpLink);
                            info.put("turlId",deeplinkInfo.turlId);
                            info.put("from",deeplinkInfo.from);
                            info.put("customParams",deeplinkInfo.customParams);
                        } catch (JSONException e) {
                            Global.getInstance().getLogger().logError(e);
                        }
                    }
                    try {
                        json.put("code",retCode);
                        json.put("data",info);
                    } catch (JSONException e) {
                        Global.getInstance().getLogger().logError(e);
                    }
                    callJSMethod("deeplinkCallback", json.toString());
                }
            });
        } catch (Exception e) {
            // Any failure while building or registering is only logged here; no callback reports
            // it to the script.
            Log.e(TAG, "initialize cause exception:" + e);
        }
    }

    public static String getDistinctId() {
        return SolarEngineManager.getInstance().getDistinctId();
    }

    /**
     * 设置获取的Android Ad ID
     * @param gaid Ad ID
     */
    public static void setGaid(String gaid) {
        // Null or empty IDs are ignored without a log. The same rule guards setChannel,
        // setVisitorId and login below.
        if (!TextUtils.isEmpty(gaid)) {
            SolarEngineManager.getInstance().setGaid(gaid);
        }
    }

    /**
     * 注册渠道号
     * @param channel 渠道号
     */
    public static void setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            SolarEngineManager.getInstance().setChannel(channel);
        }
    }

    /**
     * 设置访客ID
     * @param visitorID 设置visitorID
     */
    public static void setVisitorId(String visitorID) {
        if (!TextUtils.isEmpty(visitorID)) {
            SolarEngineManager.getInstance().setVisitorID(visitorID);
        }
    }
    
    public static String getVisitorId() {
        return SolarEngineManager.getInstance().getVisitorID();
    }

    /***
     * 用户登陆时调用
     *
     * @param accountID 用户ID
     */
    public static void  login(String accountID) {
        if (!TextUtils.isEmpty(accountID)) {
            SolarEngineManager.getInstance().login(accountID);
        }
    }

    public static String getAccountId() {
        return SolarEngineManager.getInstance().getAccountID();
    }
    /**
     * Forwarded unconditionally; nothing in this class records whether login was called first.
     */
    public static void logout() {
        SolarEngineManager.getInstance().logout();
    }
    
    public static void eventStart(String eventName) {
        // An empty or null name is logged and not forwarded; any other name is passed through
        // unchanged.
        if (!TextUtils.isEmpty(eventName)) {
            SolarEngineManager.getInstance().eventStart(eventName);
        } else {
            Log.e(TAG, "eventStart failed, eventName is empty!");
        }
    }

    public static void eventFinish(String eventName, String properties) {
        if (TextUtils.isEmpty(eventName)) {
            Log.e(TAG, "eventFinish failed, eventName is empty!");
            return;
        }
        // A null properties string forwards null, while an empty or malformed string forwards an
        // empty JSONObject, so the two cases reach the SDK differently.
        JSONObject propertiesJO = null;
        if (properties != null) {
            propertiesJO = stringToJSONObject(properties);
        }
        SolarEngineManager.getInstance().eventFinish(eventName, propertiesJO);

    }

    /**
     * Routes first-occurrence events. The reserved name _appReg builds a registration model from
     * fields inside json, and any other name builds a custom model whose properties are the whole
     * parsed json object. checkId is attached only when non-empty.
     */
    public static void trackFirstEvent(String checkId, String eventName, String json) {
        if (TextUtils.isEmpty(eventName)) {
            Log.e(TAG, "eventFinish failed, eventName is empty!");
            return;
        }

        // Parsed before the branch; the _appReg path does not use it and re-reads json itself.
        JSONObject properties = null;
        if (json != null) {
            properties = stringToJSONObject(json);
        }

        if (eventName.equals("_appReg")) {
            // A null or malformed json still gives an empty object here, so the registration model
            // is sent with at most checkId set.
            JSONObject eventJO = stringToJSONObject(json);
            SEAppRegisterFirstEventModel firstModel = new SEAppRegisterFirstEventModel();
         
            // customProperties must be a JSON object; optJSONObject returns null for any other
            // type, and the model then keeps no custom properties.
            JSONObject customProperties = eventJO.optJSONObject("customProperties");
            if (customProperties != null) {
                firstModel.setCustomProperties(customProperties);
            }

            // optString returns an empty string for a missing key, which the emptiness check then
            // skips.
            String registerType = eventJO.optString("registerType");
            if (!TextUtils.isEmpty(registerType)) {
                firstModel.setRegType(registerType);
            }

            String registerStatus = eventJO.optString("registerStatus");
            if (!TextUtils.isEmpty(registerStatus)) {
                firstModel.setStatus(registerStatus);
            }

            if (!TextUtils.isEmpty(checkId)) {
                firstModel.setCheckId(checkId);
            }

            SolarEngineManager.getInstance().trackFirstEvent(firstModel);
        } else {
            // Other names that start with an underscore are logged as unsupported but are still
            // sent as custom first events below. eventName is non-empty at this point, so
            // charAt(0) is in range.
            if (eventName.charAt(0) == '_') {
                Log.e(TAG, "trackFirstEvent Error:trackFirstEvent api only support _appReg event and custom event.");
            }

            SECustomFirstEventModel firstModel = new SECustomFirstEventModel();
            if (properties != null) {
                firstModel.setCustomProperties(properties);
            }
            if (!TextUtils.isEmpty(eventName)) {
                firstModel.setEventName(eventName);
            }
            if (!TextUtils.isEmpty(checkId)) {
                firstModel.setCheckId(checkId);
            }

            SolarEngineManager.getInstance().trackFirstEvent(firstModel);
        }
    }

    /**
     * A null string is ignored. Otherwise eventName, customProperties and preAttributes are copied
     * onto a custom event model; a missing eventName leaves the model without a name, but it is
     * still tracked.
     */
    public static void trackCustom(String eventJson) {
        if (eventJson != null) {
            JSONObject eventJO = stringToJSONObject(eventJson);
            SECustomEventModel customModel = new SECustomEventModel();
            JSONObject customProperties = eventJO.optJSONObject("customProperties");
            if (customProperties != null) {
                customModel.setCustomProperties(customProperties);
            }
            String eventName = eventJO.optString("eventName");
            if (!TextUtils.isEmpty(eventName)) {
                customModel.setCustomEventName(eventName);
            }
            JSONObject preEventData = eventJO.optJSONObject("preAttributes");
            if (preEventData != null) {
                customModel.setPreEventData(preEventData);
            }
            SolarEngineManager.getInstance().track(customModel);
        }
    }

    /**
     * Reads the impression from a map of top-level JSON values, so each field keeps the type
     * org.json parsed: objects stay JSONObject, strings stay String, and whole numbers become
     * Integer when they fit in an int.
     */
    public static void trackAdImpression(String eventJson) {
        if (eventJson != null) {
            Map<String, Object> adImpMap = stringToMap(eventJson);
            SEAdImpEventModel adImpModel = new SEAdImpEventModel();
            // A missing key yields null, which passes the cast and is then skipped by the null or
            // empty check.
            JSONObject customProperties = (JSONObject) adImpMap.get("customProperties");
            if (customProperties != null) {
                adImpModel.setCustomProperties(customProperties);
            }
            String adNetworkPlatform = (String) adImpMap.get("adPlatform");
            if (!TextUtils.isEmpty(adNetworkPlatform)) {
                adImpModel.setAdNetworkPlatform(adNetworkPlatform);
            }

            try {
                // The cast succeeds only for an Integer value such as 2. A decimal like 2.5 parses
                // as Double, so the cast throws, the exception is logged, and adType stays unset.
                adImpModel.setAdType((Integer) adImpMap.get("adType"));
            } catch (Exception e) {
                Log.e(TAG, "setAdType Exception:" + e.toString());
            }
            // Objects.toString lets adAppId and adId arrive as strings or numbers: 12345 becomes
            // the text 12345, and a missing key becomes null and is skipped.
            String adNetworkAppID = Objects.toString(adImpMap.get("adAppId"), null);
            if (!TextUtils.isEmpty(adNetworkAppID)) {
                adImpModel.setAdNetworkAppID(adNetworkAppID);
            }
            String adNetworkADID = Objects.toString(adImpMap.get("adId"), null);
            if (!TextUtils.isEmpty(adNetworkADID)) {
                adImpModel.setAdNetworkADID(adNetworkADID);
            }

            String mediationPlatform = (String) adImpMap.get("mediationPlatform");
            if (!TextUtils.isEmpty(mediationPlatform)) {
                adImpModel.setMediationPlatform(mediationPlatform);
            }

            // The ecpm may be any JSON number: 1.5 gives 1.5 and a whole 2 (a script's 2.0) gives
            // 2.0. A missing or non-numeric value is logged, and the impression is sent without one.
            try {
                adImpModel.setEcpm(((Number) adImpMap.get("adEcpm")).doubleValue());
            } catch (Exception e) {
                Log.e(TAG, "setEcpm Exception:" + e.toString());
            }

            String currencyType = (String) adImpMap.get("currencyType");
            if (!TextUtils.isEmpty(currencyType)) {
                adImpModel.setCurrencyType(currencyType);
            }

            try {
                // isRendered must be a JSON boolean; a string such as "true" fails the cast and is
                // only logged.
                adImpModel.setRenderSuccess((Boolean) adImpMap.get("isRendered"));
            } catch (Exception e) {
                Log.e(TAG, "setRenderSuccess Exception:" + e.toString());
            }
            SolarEngineManager.getInstance().trackAdImpression(adImpModel);
        }
    }

    /**
     * Builds a purchase from map values the same way as trackAdImpression. Optional strings are
     * set only when non-empty, and each numeric field sits in its own try, so one bad field does
     * not stop the event from being sent.
     */
    public static void trackPurchase(String eventJson) {
        if (eventJson != null) {
            Map<String, Object> purchaseMap = stringToMap(eventJson);
            SEPurchaseEventModel purchaseModel = new SEPurchaseEventModel();
            JSONObject customProperties = (JSONObject)purchaseMap.get("customProperties");
            if (customProperties != null) {
                purchaseModel.setCustomProperties(customProperties);
            }
            String orderId = (String) purchaseMap.get("orderId");
            if (!TextUtils.isEmpty(orderId)) {
                purchaseModel.setOrderId(orderId);
            }

            try {
                // payAmount accepts two forms: the string "9.99" parses to 9.99 and the number 6
                // becomes 6.0. Any other type, including a missing key, reaches the explicit
                // throw, is logged, and leaves the amount unset.
                Object payAmount = purchaseMap.get("payAmount");
                double payAmountValue;
                if (payAmount instanceof String) {
                    payAmountValue = Double.parseDouble((String) payAmount);
                } else if (payAmount instanceof Number) {
                    payAmountValue = ((Number) payAmount).doubleValue();
                } else {
                    throw new IllegalArgumentException("payAmount 格式不正确");
                }
                purchaseModel.setPayAmount(payAmountValue);
            } catch (Exception e) {
                Log.e(TAG, "trackPurchase setPayAmount Exception:" + e.toString());
            }
            String currencyType = (String) purchaseMap.get("currencyType");
            if (!TextUtils.isEmpty(currencyType)) {
                purchaseModel.setCurrencyType(currencyType);
            }

            //支付方式
            String payType = (String) purchaseMap.get("payType");
            if (!TextUtils.isEmpty(payType)) {
                purchaseModel.setPayType(payType);
            }
            String productId = (String) purchaseMap.get("productId");
            if (!TextUtils.isEmpty(productId)) {
                purchaseModel.setProductId(productId);
            }

            String productName = (String) purchaseMap.get("productName");
            if (!TextUtils.isEmpty(productName)) {
                purchaseModel.setProductName(productName);
            }
            try {
                // productNum and payStatus must be JSON integers such as 1; decimals or strings
                // fail the cast and are only logged.
                purchaseModel.setProductNum((Integer) purchaseMap.get("productNum"));
            } catch (Exception e) {
                Log.e(TAG, "productNum Exception:" + e.toString());
            }
            try {
                purchaseModel.setPayStatus((Integer) purchaseMap.get("payStatus"));
            } catch (Exception e) {
                Log.e(TAG, "payStatus Exception:" + e.toString());
            }

            String failReason = (String) purchaseMap.get("failReason");
            if (!TextUtils.isEmpty(failReason)) {
                purchaseModel.setFailReason(failReason);
            }

            SolarEngineManager.getInstance().trackPurchase(purchaseModel);
        }
    }

    public static void trackAdClick(String eventJson) {
        if (eventJson != null) {
            // Ad clicks read through JSONObject opt calls, which coerce values instead of
            // throwing, unlike the map-based impression code: optString turns a numeric adId into
            // text.
            JSONObject eventJO = stringToJSONObject(eventJson);
            SEAdClickEventModel clickModel = new SEAdClickEventModel();
            JSONObject customProperties = eventJO.optJSONObject("customProperties");
            if (customProperties != null) {
                clickModel.setCustomProperties(customProperties);
            }
            String adNetworkPlatform = eventJO.optString("adPlatform");
            if (!TextUtils.isEmpty(adNetworkPlatform)) {
                clickModel.setAdPlatform(adNetworkPlatform);
            }
            // adType is always set; it becomes 0 when the key is absent or its value is not
            // numeric.
            clickModel.setAdType(eventJO.optInt("adType"));

            String adNetworkADID = eventJO.optString("adId");
            if (!TextUtils.isEmpty(adNetworkADID)) {
                clickModel.setAdNetworkADID(adNetworkADID);
            }

            String mediationPlatform = eventJO.optString("mediationPlatform");
            if (!TextUtils.isEmpty(mediationPlatform)) {
                clickModel.setMediationPlatform(mediationPlatform);
            }

            SolarEngineManager.getInstance().trackAdClick(clickModel);
        }
    }

    public static void trackRegister(String eventJson) {
        if (eventJson != null) {
            // Only a null string is rejected, and silently; empty or malformed text still sends a
            // registration model with no fields set.
            JSONObject eventJO = stringToJSONObject(eventJson);
            SERegisterEventModel registerModel = new SERegisterEventModel();

            JSONObject customProperties = eventJO.optJSONObject("customProperties");
            if (customProperties != null) {
                registerModel.setCustomProperties(customProperties);
            }

            String registerType = eventJO.optString("registerType");
            if (!TextUtils.isEmpty(registerType)) {
                registerModel.setRegType(registerType);
            }

            String registerStatus = eventJO.optString("registerStatus");
            if (!TextUtils.isEmpty(registerStatus)) {
                registerModel.setStatus(registerStatus);
            }
            SolarEngineManager.getInstance().trackAppRegister(registerModel);
        }
    }

    public static void trackLogin(String eventJson) {
        if (eventJson != null) {
            // Follows the trackRegister pattern with loginType and loginStatus read as optional
            // strings.
            JSONObject eventJO = stringToJSONObject(eventJson);
            SELoginEventModel loginModel = new SELoginEventModel();

            JSONObject customProperties = eventJO.optJSONObject("customProperties");
            if (customProperties != null) {
                loginModel.setCustomProperties(customProperties);
            }

            String loginType = eventJO.optString("loginType");
            if (!TextUtils.isEmpty(loginType)) {
                loginModel.setLoginType(loginType);
            }

            String loginStatus = eventJO.optString("loginStatus");
            if (!TextUtils.isEmpty(loginStatus)) {
                loginModel.setStatus(loginStatus);
            }
            SolarEngineManager.getInstance().trackAppLogin(loginModel);
        }
    }

    public static void trackOrder(String eventJson) {
        if (eventJson != null) {
            // Orders reuse the purchase parsing rules: payAmount may be a numeric string or a
            // number, and the other fields are optional strings cast directly from the map.
            Map<String, Object> orderModelMap = stringToMap(eventJson);

            SEOrderEventModel orderModel = new SEOrderEventModel();
            JSONObject customProperties = (JSONObject)orderModelMap.get("customProperties");
            if (customProperties != null) {
                orderModel.setCustomProperties(customProperties);
            }

            String orderId = (String) orderModelMap.get("orderId");
            if (!TextUtils.isEmpty(orderId)) {
                orderModel.setOrderId(orderId);
            }

            try {
                Object payAmount = orderModelMap.get("payAmount");
                double payAmountValue;
                if (payAmount instanceof String) {
                    payAmountValue = Double.parseDouble((String) payAmount);
                } else if (payAmount instanceof Number) {
                    payAmountValue = ((Number) payAmount).doubleValue();
                } else {
                    throw new IllegalArgumentException("payAmount 格式不正确");
                }
                orderModel.setPayAmount(payAmountValue);
            } catch (Exception e) {
                Log.e(TAG, "trackOrder setPayAmount Exception:" + e.toString());
            }

            String currencyType = (String) orderModelMap.get("currencyType");
            if (!TextUtils.isEmpty(currencyType)) {
                orderModel.setCurrencyType(currencyType);
            }

            //支付方式
            String payType = (String) orderModelMap.get("payType");
            if (!TextUtils.isEmpty(payType)) {
                orderModel.setPayType(payType);
            }

            // Order status is read as a string, unlike the integer payStatus of purchases.
            String status = (String) orderModelMap.get("status");
            if (!TextUtils.isEmpty(status)) {
                orderModel.setStatus(status);
            }

            SolarEngineManager.getInstance().trackOrder(orderModel);
        }
    }

    public static void trackAppAttr(String eventJson) {
        if (eventJson != null) {
            // Every attribution field is an optional string copied only when non-empty; optString
            // also turns a numeric value such as an adCampaignId of 42 into the text 42.
            JSONObject eventJO = stringToJSONObject(eventJson);
            SEAttrEventModel attrModel = new SEAttrEventModel();

            JSONObject customProperties = eventJO.optJSONObject("customProperties");
            if (customProperties != null) {
                attrModel.setCustomProperties(customProperties);
            }

            String adNetwork = eventJO.optString("adNetwork");
            if (!TextUtils.isEmpty(adNetwork)) {
                attrModel.setAdNetwork(adNetwork);
            }

            String subChannel = eventJO.optString("subChannel");
            if (!TextUtils.isEmpty(subChannel)) {
                attrModel.setSubChannel(subChannel);
            }

            String adAccountId = eventJO.optString("adAccountId");
            if (!TextUtils.isEmpty(adAccountId)) {
                attrModel.setAdAccountId(adAccountId);
            }

            String adAccountName = eventJO.optString("adAccountName");
            if (!TextUtils.isEmpty(adAccountName)) {
                attrModel.setAdAccountName(adAccountName);
            }

            String adCampaignId = eventJO.optString("adCampaignId");
            if (!TextUtils.isEmpty(adCampaignId)) {
                attrModel.setAdCampaignId(adCampaignId);
            }

            String adCampaignName = eventJO.optString("adCampaignName");
            if (!TextUtils.isEmpty(adCampaignName)) {
                attrModel.setAdCampaignName(adCampaignName);
            }

            String adOfferId = eventJO.optString("adOfferId");
            if (!TextUtils.isEmpty(adOfferId)) {
                attrModel.setAdOfferId(adOfferId);
            }

            String adOfferName = eventJO.optString("adOfferName");
            if (!TextUtils.isEmpty(adOfferName)) {
                attrModel.setAdOfferName(adOfferName);
            }

            String adCreativeId = eventJO.optString("adCreativeId");
            if (!TextUtils.isEmpty(adCreativeId)) {
                attrModel.setAdCreativeId(adCreativeId);
            }

            String adCreativeName = eventJO.optString("adCreativeName");
            if (!TextUtils.isEmpty(adCreativeName)) {
                attrModel.setAdCreativeName(adCreativeName);
            }

            String attributionPlatform = eventJO.optString("attributionPlatform");
            if (!TextUtils.isEmpty(attributionPlatform)) {
                attrModel.setAttributionPlatform(attributionPlatform);
            }
            SolarEngineManager.getInstance().trackAttr(attrModel);
        }
    }

    /**
     * The user property methods share one rule: null text is logged and dropped, while empty or
     * malformed text still reaches the SDK as an empty JSONObject.
     */
    public static void userInit(String properties) {
        if (properties != null) {
            JSONObject propertiesJO = stringToJSONObject(properties);
            SolarEngineManager.getInstance().userInit(propertiesJO);
        } else {
            Log.e(TAG, "userInit failed, properties is null!");
        }
    }

    public static void userUpdate(String properties) {
        if (properties != null) {
            JSONObject propertiesJO = stringToJSONObject(properties);
            SolarEngineManager.getInstance().userUpdate(propertiesJO);
        } else {
            Log.e(TAG, "userUpdate failed, properties is null!");
        }
    }

    public static void userAdd(String properties) {
        if (properties != null) {
            JSONObject propertiesJO = stringToJSONObject(properties);
            SolarEngineManager.getInstance().userAdd(propertiesJO);
        } else {
            Log.e(TAG, "userAdd failed, properties is null!");
        }
    }

    public static void userAppend(String properties) {
        if (properties != null) {
            JSONObject propertiesJO = stringToJSONObject(properties);
            SolarEngineManager.getInstance().userAppend(propertiesJO);
        } else {
            Log.e(TAG, "userAppend failed, properties is null!");
        }
    }

    /**
     * Expects JSON array text of keys: ["level","vip"] becomes a two-element String array passed
     * to userUnset. Text that is not an array is reported through the SDK logger.
     */
    public static void userUnset(String keys) {
        if (keys != null) {
            try {
                ArrayList<String> keyList = new ArrayList<>();
                JSONArray jsonArr = new JSONArray(keys);
                for (int i = 0; i < jsonArr.length(); i++) {
                    String s = jsonArr.getString(i);
                    keyList.add(s);
                }

                // An empty array sends nothing to the SDK.
                if (keyList.size() > 0) {
                    String[] keyArray = keyList.toArray(new String[0]);
                    SolarEngineManager.getInstance().userUnset(keyArray);
                }
            } catch (JSONException e) {
               Global.getInstance().getLogger().logError(e);
            }
        } else {
            Log.e(TAG, "userUnset failed, keys is invalid!");
        }
    }

    public static void userDelete(String deleteType) {
        if (!TextUtils.isEmpty(deleteType)) {
            // Only the exact strings byAccountId and byVisitorId map to delete types. Matching is
            // case-sensitive, so ByAccountId is logged as unsupported.
            switch (deleteType) {
                case "byAccountId":
                    SolarEngineManager.getInstance().userDelete(SEUserDeleteType.DELETE_BY_ACCOUNTID);
                    break;
                case "byVisitorId":
                    SolarEngineManager.getInstance().userDelete(SEUserDeleteType.DELETE_BY_VISITORID);
                    break;
                default:
                    Log.e(TAG, "userDelete failed,deleteType is not support! deleteType:" + deleteType);
                    break;
            }
        } else {
            Log.e(TAG, "userDelete failed, deleteType is empty!");
        }
    }

    public static void setSuperProperties(String superProperties) {
        if (superProperties != null) {
            JSONObject jo = stringToJSONObject(superProperties);
            // Each top-level key is forwarded on its own through doProperties, which picks the SDK
            // overload from the value's runtime type; a JSON error on one key is logged and the
            // loop moves on to the next.
            Iterator<String> sIterator  = jo.keys();
            while (sIterator.hasNext()) {
                try {
                    String key = sIterator.next();
                    Object obj = jo.get(key);
                    // getCocosContext repeats its reflection lookup for every key.
                    doProperties(getCocosContext(), key, obj);
                } catch (JSONException e) {
                    Global.getInstance().getLogger().logError(e);
                }
            }
        } else {
            Log.e(TAG, "setSuperProperties failed, superProperties is null!");
        }
    }

    /**
     * Dispatches on the value's Java type. The checks are separate ifs, but the listed types are
     * unrelated classes, so at most one matches. Values of any other type, including org.json's
     * NULL marker for a JSON null, match none and are dropped without a log.
     */
    private static void doProperties(Context context, String key, Object obj) {
        // Empty keys and null values are skipped silently.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (obj == null) {
            return;
        }

        if (obj instanceof Integer) {
            SolarEngineManager.getInstance().setSuperProperties(context, key, (int) obj);
        }

        if (obj instanceof Float) {
            SolarEngineManager.getInstance().setSuperProperties(context, key, (float) obj);
        }

        if (obj instanceof Long) {
            SolarEngineManager.getInstance().setSuperProperties(context, key, (long) obj);
        }

        if (obj instanceof Double) {
            SolarEngineManager.getInstance().setSuperProperties(context, key, (double) obj);
        }

        if (obj instanceof Boolean) {
            SolarEngineManager.getInstance().setSuperProperties(context, key, (boolean) obj);
        }

        if (obj instanceof String) {
            SolarEngineManager.getInstance().setSuperProperties(context, key, (String) obj);
        }

        if (obj instanceof JSONArray) {
            SolarEngineManager.getInstance().setSuperProperties(context, key, (JSONArray) obj);
        }

        if (obj instanceof JSONObject) {
            SolarEngineManager.getInstance().setSuperProperties(context, key, (JSONObject) obj);
        }
    }

    public static void unsetSuperProperty(String superPropertyKey) {
        if (!TextUtils.isEmpty(superPropertyKey)) {
            // Uses the Cocos context, which is null when no context holder class is found;
            // clearSuperProperties below does the same.
            SolarEngineManager.getInstance().unsetSuperProperty(getCocosContext(), superPropertyKey);
        } else {
            Log.e(TAG, "unsetSuperProperty failed, key is empty!");
        }
    }

    public static void clearSuperProperties() {
        SolarEngineManager.getInstance().clearSuperProperties(getCocosContext());
    }

    /**
     * eventType is a decimal string: 0 selects AppInstall, 1 AppStart, 2 AppEnd and 3 All, and any
     * other integer such as 4 is logged as unsupported. The null check on presetProperties runs
     * before eventType is parsed.
     */
    public static void setPresetEventProperties(String eventType, String presetProperties) {
        if (presetProperties != null) {
            JSONObject presetPropertiesJO = stringToJSONObject(presetProperties);
            int presetEventType = Integer.parseInt(eventType);
            switch (presetEventType) {
                case 0:
                    SolarEngineManager.getInstance().setPresetEventProperties(PresetEventType.AppInstall, presetPropertiesJO);
                    break;
                case 1:
                    SolarEngineManager.getInstance().setPresetEventProperties(PresetEventType.AppStart, presetPropertiesJO);
                    break;
                case 2:
                    SolarEngineManager.getInstance().setPresetEventProperties(PresetEventType.AppEnd, presetPropertiesJO);
                    break;
                case 3:
                    SolarEngineManager.getInstance().setPresetEventProperties(PresetEventType.All, presetPropertiesJO);
                    break;
                default:
                    Log.e(TAG, "setPresetEventProperties failed,presetEventType is not support! eventType:" + eventType);
                    break;
            }
        } else {
            Log.e(TAG, "setPresetEventProperties failed, presetEventProperties is null!");
        }
    }

    public static void setGDPRArea(String isGDPRArea) {
        // Boolean.parseBoolean yields true only for "true" in any letter case; null, "1" or "yes"
        // all give false.
        SolarEngineManager.getInstance().setGDPRArea(Boolean.parseBoolean(isGDPRArea));
    }
    
    public static String getAttribution() {
        // Returns the attribution as JSON text, or an empty object when the SDK returns null, so
        // scripts always receive parseable text.
        JSONObject attribution = SolarEngineManager.getInstance().getAttribution();
        if (attribution != null) {
            return attribution.toString();
        } else {
            return "{}";
        }
    }

    public static String getPresetProperties() {
        //该接口一定返回非空json
        return SolarEngineManager.getInstance().getPresetProperties().toString();
    }

    public static void reportEventImmediately() {
        SolarEngineManager.getInstance().reportEventImmediately();
    }

    /**
     * defaultConfig must be JSON array text; malformed text is reported through the SDK logger and
     * no defaults are set.
     */
    public static void setDefaultConfig(String defaultConfig) {
        if (defaultConfig != null) {
            try {
                JSONArray ja = new JSONArray(defaultConfig);
                RemoteConfigManager.getInstance().setRemoteDefaultConfig(ja);
            } catch (JSONException e) {
                Global.getInstance().getLogger().logError(e);
            }
        } else {
            Log.e(TAG, "setDefaultConfig failed, defaultConfig is invalid!");
        }
        
    }

    /**
     * Always returns an empty JSON object whatever the input; the return value carries no result
     * from the SDK.
     */
    public static String setRemoteConfigEventProperties(String eventProperties) {
        if (eventProperties != null) {
            JSONObject jo =  stringToJSONObject(eventProperties);
            RemoteConfigManager.getInstance().setRemoteConfigEventProperties(jo);
        } else {
            Log.e(TAG, "setRemoteConfigEventProperties failed, properties is null!");
        }
        return "{}";
    }

    public static void setRemoteConfigUserProperties(String userProperties) {
        if (userProperties != null) {
            JSONObject jo =  stringToJSONObject(userProperties);
            RemoteConfigManager.getInstance().setRemoteConfigUserProperties(jo);
        } else {
            Log.e(TAG,  "setRemoteConfigUserProperties failed, properties is null!");
        }
    }

    /**
     * Wraps the cached value under data, so a stored 3 gives {"data":3}. A null value gives an
     * empty object, and so does an empty key, which is also logged.
     */
    public static String fastFetchRemoteConfigWithKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            Object ret =  RemoteConfigManager.getInstance().fastFetchRemoteConfig(key);
            JSONObject jsonObject = new JSONObject();
            if (ret != null) {
                try {
                    // ret is stored as it is, so a nested JSONObject or JSONArray is embedded as
                    // JSON rather than as quoted text.
                    jsonObject.put("data", ret);
                } catch (JSONException e) {
                    Global.getInstance().getLogger().logError(e);
                }
            }
            return jsonObject.toString();
        } else {
            Log.e(TAG, "fastFetchRemoteConfigWithKey failed, key is empty!");
        }
        return "{}";
    }
    
    public static String fastFetchRemoteConfig() {
        // Returns the whole cached config as JSON text, or an empty object when the manager
        // returns null.
        JSONObject object = RemoteConfigManager.getInstance().fastFetchRemoteConfig();
        if (object != null) {
            return object.toString();
        } else {
            return "{}";
        }
    }

    public static void asyncFetchRemoteConfigWithKey(String key) {
        // An empty key returns at once with no log and no callback, so a script waiting on
        // asyncFetchRemoteConfigWithKeyCallback gets nothing. Otherwise the result is wrapped
        // under data, and a null result gives an empty object.
        if (!TextUtils.isEmpty(key)) {
            RemoteConfigManager.getInstance().asyncFetchRemoteConfig(key, new OnRemoteConfigReceivedData() {
                @Override
                public void onResult(Object o) {
                    JSONObject jsonObject = new JSONObject();
                    if (o != null) {
                        try {
                            jsonObject.put("data", o);
                        } catch (JSONException e) {
                            Global.getInstance().getLogger().logError(e);
                        }
                    }
                    callJSMethod("asyncFetchRemoteConfigWithKeyCallback", jsonObject.toString());
                }
            });
        }
    }

    public static void asyncFetchRemoteConfig() {
        // The callback always fires with JSON text, using an empty object when the result is null.
        RemoteConfigManager.getInstance().asyncFetchRemoteConfig(new OnRemoteConfigReceivedGenericsData<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                if (jsonObject != null) {
                    callJSMethod("asyncFetchRemoteConfigCallback", jsonObject.toString());
                } else {
                    callJSMethod("asyncFetchRemoteConfigCallback", "{}");
                }
            }
        });
    }

    /**
     * 获取Cocos SDKWrapper 中缓存的 Activity 没有接入 Service 的 SDK
     * 走本类的逻辑
     *
     * @return cocos activity
     */
    public static Context getCocosContext() {
        // The context holder classes are looked up by name through reflection, so neither Cocos
        // class has to be present at compile time. SDKWrapper is tried first; a missing class only
        // prints a stack trace.
        Class<?> cls = null;
        try {
            cls = Class.forName("com.cocos.service.SDKWrapper");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback path: calls the static getContext on the older activity class, and returns null
        // when that class is also missing or the call fails.
        if (cls == null) {
            // Fall back to the static context of Cocos2dxActivity
            try {
                cls = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (cls == null) {
                return null;
            }
            Context context = null;
            try {
                context = (Context) cls.getMethod("getContext").invoke(null);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
            return context;
        } else {
            // SDKWrapper path: the static shared method returns the wrapper instance, and its
            // getActivity supplies the context. A null wrapper or a failed call returns null.
            Context context = null;
            try {
                Object sdkWrapper = cls.getMethod("shared").invoke(null);
                if (sdkWrapper != null) {
                    context = (Activity) cls.getMethod("getActivity").invoke(sdkWrapper);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
            return context;
        }
    }

    /**
     * Delivers text to the script side by evaluating window.__se__ followed by the method name,
     * with the message as a single-quoted argument. The evaluation is queued on the game thread
     * through CocosHelper rather than run on the calling thread.
     */
    private static  void callJSMethod(final String method, final String msg) {
        // Escape for embedding in a single-quoted JS string literal
        final String escapedMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'");
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // Example: method initCallback with message {"code":0} evaluates
                // window.__se__initCallback('{"code":0}'). A message containing it's is embedded
                // as it\'s, and each backslash is doubled, so the literal decodes back to the
                // original text.
                CocosJavascriptJavaBridge.evalString("window.__se__"+method+"('"+escapedMsg+"')");
            }
        });
    }

    /**
     * Never returns null: null, empty or malformed text all give a new empty JSONObject, and a
     * parse error is only printed. Callers therefore use opt getters without null checks, but they
     * cannot tell bad input from an empty object.
     */
    private static JSONObject stringToJSONObject(String string) {
        if (string == null || string.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Copies the top-level entries of the parsed object into a HashMap without converting them:
     * {"payAmount":"9.99","productNum":2} gives payAmount as the String 9.99 and productNum as the
     * Integer 2. Malformed text gives an empty map, so every lookup returns null.
     */
    private static Map<String, Object> stringToMap(String json) {
        Map<String, Object> properties = new HashMap<>();
        JSONObject jo = stringToJSONObject(json);
        Iterator<String> sIterator  = jo.keys();
        while (sIterator.hasNext()) {
            try {
                String key = sIterator.next();
                Object obj = jo.get(key);
                properties.put(key, obj);
            } catch (JSONException e) {
                Global.getInstance().getLogger().logError(e);
            }
        }
        return properties;
    }

}
