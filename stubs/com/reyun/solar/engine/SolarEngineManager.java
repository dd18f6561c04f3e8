// Stand-in for the SolarEngine SDK's SolarEngineManager (not served, no network). It keeps what later
// calls read back (distinct id per install, visitor and account ids, super, preset and user
// properties, GDPR), logs each tracked event with the fields that were set and keeps it in `events`,
// calls the init callback, and answers attribution and deeplink listeners as a device without the
// SolarEngine service does: ERROR_NO_SERVICE and no attribution.
package com.reyun.solar.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SolarEngineManager {

    /** Codes for OnInitializationCallback. */
    public static final int INIT_SUCCESS = 0, INIT_NO_APP_KEY = 101, INIT_NO_CONTEXT = 102;
    /** Answer of every request that needs the SolarEngine service (attribution, deeplinks). */
    public static final int ERROR_NO_SERVICE = 1001;

    private static final String TAG = "SolarEngine";
    private static final SolarEngineManager INSTANCE = new SolarEngineManager();

    /** Each tracked event as logged: _event, the ids, the fields set and the super properties. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** How many of `events` were handed to the sender (reportEventImmediately, or each in debug). */
    public int flushed;
    public SolarEngineConfig config;
    public SeSdkSource sdkSource;
    public final Map<PresetEventType, JSONObject> presetEventProperties =
            new EnumMap<>(PresetEventType.class);
    public JSONObject userProperties = new JSONObject();

    private Context context;
    private String appKey;
    private String distinctId = "", visitorId = "", accountId = "", gaid, channel;
    private boolean gdprArea;
    private JSONObject superProperties = new JSONObject();
    private final Map<String, Long> eventStarts = new HashMap<>();
    private final Set<String> firstEvents = new HashSet<>();
    private DelayDeepLinkCallback delayDeepLinkCallback;
    private DeepLinkCallBack deepLinkCallback;

    public static SolarEngineManager getInstance() {
        return INSTANCE;
    }

    /** Loads the install's distinct id from SharedPreferences, making one on the first run. */
    public void preInit(Context context, String appKey) {
        if (context == null) {
            Log.e(TAG, "preInit failed, context is null");
            return;
        }
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        SharedPreferences prefs = prefs();
        distinctId = prefs.getString("distinct_id", null);
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
            prefs.edit().putString("distinct_id", distinctId).apply();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("solar_engine", Context.MODE_PRIVATE);
    }

    public void setSeSdkSource(SeSdkSource sdkSource) {
        this.sdkSource = sdkSource;
    }

    public void initialize(Context context, String appKey, final SolarEngineConfig config,
                           final OnInitializationCallback callback) {
        // The code is chosen before any early return and the callback is posted either way, so a
        // null context gives 102 and an empty appKey gives 101 on the main looper.
        final int code = context == null ? INIT_NO_CONTEXT
                : TextUtils.isEmpty(appKey) ? INIT_NO_APP_KEY : INIT_SUCCESS;
        Log.i(TAG, "initialize appKey=" + appKey + " code=" + code);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInitializationCompleted(code);
                }
            }
        });
        if (code != INIT_SUCCESS) {
            return;
        }
        preInit(context, appKey);
        this.config = config;
        // Once a GDPR flag is set by setGDPRArea before initialize, a config with gdprArea false
        // does not clear it.
        gdprArea = gdprArea || config.gdprArea;
        SharedPreferences prefs = prefs();
        // The "installed" flag persists, so _appInstall is tracked only on the first initialize of
        // an install, while _appStart is tracked on every call.
        if (!prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            track("_appInstall", fieldOf("customProperties",
                    presetEventProperties.get(PresetEventType.AppInstall)));
        }
        track("_appStart", fieldOf("customProperties",
                presetEventProperties.get(PresetEventType.AppStart)));
        // Attribution and deeplinks are resolved by the service; without it each request fails.
        final Uri link = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "no SolarEngine service: attribution and deeplinks fail, " + ERROR_NO_SERVICE);
                if (config.attributionListener != null) {
                    config.attributionListener.onAttributionFail(ERROR_NO_SERVICE);
                }
                if (config.delayDeeplinkEnabled && delayDeepLinkCallback != null) {
                    delayDeepLinkCallback.onReceivedFailed(ERROR_NO_SERVICE);
                }
                if (link != null && deepLinkCallback != null) {
                    deepLinkCallback.onReceived(ERROR_NO_SERVICE, null);
                }
            }
        });
    }

    public void setDelayDeepLinkCallback(DelayDeepLinkCallback callback) {
        this.delayDeepLinkCallback = callback;
    }

    public void setDeepLinkCallback(DeepLinkCallBack callback) {
        this.deepLinkCallback = callback;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setVisitorID(String visitorId) {
        this.visitorId = visitorId;
    }

    public String getVisitorID() {
        return visitorId;
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountID() {
        return accountId;
    }

    public void logout() {
        accountId = "";
    }

    public void setGDPRArea(boolean isGDPRArea) {
        gdprArea = isGDPRArea;
    }

    /** Attribution comes only from the SolarEngine service, which this device cannot reach. */
    public JSONObject getAttribution() {
        return null;
    }

    /** The device and app facts sent with each event; device ids are left out in the GDPR area. */
    public JSONObject getPresetProperties() {
        JSONObject preset = new JSONObject();
        try {
            preset.put("_appkey", appKey).put("_distinct_id", distinctId).put("_channel", channel)
                    .put("_gaid", gdprArea ? null : gaid).put("_os", "Android")
                    .put("_os_version", Build.VERSION.RELEASE).put("_device_model", Build.MODEL)
                    .put("_package_name", context == null ? null : context.getPackageName());
            if (sdkSource != null) {
                preset.put("_sdk_type", sdkSource.sdkType).put("_sub_lib_version", sdkSource.subLibVersion);
            }
        } catch (JSONException e) {
            Global.getInstance().getLogger().logError(e);
        }
        return preset;
    }

    public void setPresetEventProperties(PresetEventType type, JSONObject properties) {
        if (type == PresetEventType.All) {
            presetEventProperties.put(PresetEventType.AppInstall, properties);
            presetEventProperties.put(PresetEventType.AppStart, properties);
            presetEventProperties.put(PresetEventType.AppEnd, properties);
        } else {
            presetEventProperties.put(type, properties);
        }
    }

    public void setSuperProperties(Context context, String key, int value) {
        putSuper(key, value);
    }

    public void setSuperProperties(Context context, String key, long value) {
        putSuper(key, value);
    }

    public void setSuperProperties(Context context, String key, float value) {
        putSuper(key, value);
    }

    public void setSuperProperties(Context context, String key, double value) {
        putSuper(key, value);
    }

    public void setSuperProperties(Context context, String key, boolean value) {
        putSuper(key, value);
    }

    public void setSuperProperties(Context context, String key, String value) {
        putSuper(key, value);
    }

    public void setSuperProperties(Context context, String key, JSONArray value) {
        putSuper(key, value);
    }

    public void setSuperProperties(Context context, String key, JSONObject value) {
        putSuper(key, value);
    }

    private void putSuper(String key, Object value) {
        try {
            superProperties.put(key, value);
        } catch (JSONException e) {
            Global.getInstance().getLogger().logError(e);
        }
    }

    public void unsetSuperProperty(Context context, String key) {
        superProperties.remove(key);
    }

    public void clearSuperProperties(Context context) {
        superProperties = new JSONObject();
    }

    public void eventStart(String eventName) {
        eventStarts.put(eventName, SystemClock.elapsedRealtime());
    }

    /** Tracks the event with its _duration since eventStart; without a start it is dropped. */
    public void eventFinish(String eventName, JSONObject properties) {
        Long start = eventStarts.remove(eventName);
        if (start == null) {
            Log.e(TAG, "eventFinish: " + eventName + " was not started");
            return;
        }
        JSONObject fields = new JSONObject();
        try {
            fields.put("_duration", SystemClock.elapsedRealtime() - start)
                    .put("customProperties", properties);
        } catch (JSONException e) {
            Global.getInstance().getLogger().logError(e);
        }
        track(eventName, fields);
    }

    public void trackFirstEvent(SEAppRegisterFirstEventModel model) {
        trackFirst("_appReg", model.checkId, model);
    }

    public void trackFirstEvent(SECustomFirstEventModel model) {
        trackFirst(model.eventName, model.checkId, model);
    }

    /** A first event goes once per event name and check id; repeats are dropped. */
    private void trackFirst(String name, String checkId, Object model) {
        // The key is the name plus the check id, so "_appReg" with checkId null and with "" share
        // the key "_appReg/", and only the first is tracked.
        if (!firstEvents.add(name + "/" + (checkId == null ? "" : checkId))) {
            Log.w(TAG, "trackFirstEvent: " + name + " checkId=" + checkId + " already tracked");
            return;
        }
        track(name, fieldsOf(model));
    }

    public void track(SECustomEventModel model) {
        track(model.customEventName, fieldsOf(model));
    }

    public void trackAdImpression(SEAdImpEventModel model) {
        track("_appImp", fieldsOf(model));
    }

    public void trackAdClick(SEAdClickEventModel model) {
        track("_appClick", fieldsOf(model));
    }

    public void trackPurchase(SEPurchaseEventModel model) {
        track("_appPur", fieldsOf(model));
    }

    public void trackOrder(SEOrderEventModel model) {
        track("_appOrder", fieldsOf(model));
    }

    public void trackAppRegister(SERegisterEventModel model) {
        track("_appReg", fieldsOf(model));
    }

    public void trackAppLogin(SELoginEventModel model) {
        track("_appLogin", fieldsOf(model));
    }

    public void trackAttr(SEAttrEventModel model) {
        track("_appAttr", fieldsOf(model));
    }

    public void reportEventImmediately() {
        Log.i(TAG, "reportEventImmediately: sending " + (events.size() - flushed) + " events");
        flushed = events.size();
    }

    /** userInit sets only keys not set yet. */
    public void userInit(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!userProperties.has(key)) {
                putUser(key, properties.opt(key));
            }
        }
        track("_userInit", fieldOf("properties", properties));
    }

    public void userUpdate(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            putUser(key, properties.opt(key));
        }
        track("_userUpdate", fieldOf("properties", properties));
    }

    /** Adds numbers to the stored ones; other values are skipped. */
    public void userAdd(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = properties.opt(key);
            if (value instanceof Number) {
                // A missing stored value counts as 0 and the sum is a double: stored 2 plus 3
                // gives 5.0.
                putUser(key, userProperties.optDouble(key, 0) + ((Number) value).doubleValue());
            } else {
                Log.e(TAG, "userAdd: " + key + " is not a number");
            }
        }
        track("_userAdd", fieldOf("properties", properties));
    }

    /** Appends to the stored lists; an array value appends each item. */
    public void userAppend(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = properties.opt(key);
            JSONArray list = userProperties.optJSONArray(key);
            list = list == null ? new JSONArray() : list;
            // A single value is wrapped as a one-item array, so appending 3 to a stored [1] gives
            // [1,3], and appending [4,5] gives [1,4,5].
            JSONArray items = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
            for (int i = 0; i < items.length(); i++) {
                list.put(items.opt(i));
            }
            putUser(key, list);
        }
        track("_userAppend", fieldOf("properties", properties));
    }

    public void userUnset(String... keys) {
        for (String key : keys) {
            userProperties.remove(key);
        }
        track("_userUnset", fieldOf("keys", new JSONArray(Arrays.asList(keys))));
    }

    /** Drops the user's properties, found by account id (needs a login) or by visitor id. */
    public void userDelete(SEUserDeleteType type) {
        if (type == SEUserDeleteType.DELETE_BY_ACCOUNTID && TextUtils.isEmpty(accountId)) {
            Log.e(TAG, "userDelete by account id failed, no account logged in");
            return;
        }
        userProperties = new JSONObject();
        track("_userDelete", fieldOf("type", type.name()));
    }

    private void putUser(String key, Object value) {
        try {
            userProperties.put(key, value);
        } catch (JSONException e) {
            Global.getInstance().getLogger().logError(e);
        }
    }

    /** Logs and keeps the event: its name, the ids, the fields and the super properties. */
    private void track(String name, JSONObject fields) {
        if (TextUtils.isEmpty(name)) {
            Log.e(TAG, "track failed, event name is empty: " + fields);
            return;
        }
        try {
            // org.json drops a key put with a null value, so an empty account or visitor id leaves
            // its key out.
            JSONObject event = new JSONObject().put("_event", name).put("_distinct_id", distinctId)
                    .put("_account_id", TextUtils.isEmpty(accountId) ? null : accountId)
                    .put("_visitor_id", TextUtils.isEmpty(visitorId) ? null : visitorId);
            copy(fields, event);
            if (superProperties.length() > 0) {
                event.put("_super", copy(superProperties, new JSONObject()));
            }
            Log.i(TAG, "track " + event);
            events.add(event);
            // In debug mode each event counts as sent as soon as it is kept, so
            // reportEventImmediately then reports 0 pending.
            if (config != null && config.debugModel) {
                flushed = events.size();
            }
        } catch (JSONException e) {
            Global.getInstance().getLogger().logError(e);
        }
    }

    private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
        return to;
    }

    /** The model's public fields that were set. */
    private static JSONObject fieldsOf(Object model) {
        JSONObject fields = new JSONObject();
        // Every public instance field is put, including inherited ones, but put drops the fields
        // left null, so only the fields that were set appear.
        for (Field field : model.getClass().getFields()) {
            try {
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.put(field.getName(), field.get(model));
                }
            } catch (IllegalAccessException | JSONException e) {
                Global.getInstance().getLogger().logError(e);
            }
        }
        return fields;
    }

    private static JSONObject fieldOf(String key, Object value) {
        JSONObject field = new JSONObject();
        try {
            field.put(key, value);
        } catch (JSONException e) {
            Global.getInstance().getLogger().logError(e);
        }
        return field;
    }
}
