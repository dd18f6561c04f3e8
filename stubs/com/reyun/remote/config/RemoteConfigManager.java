// Stand-in for the SolarEngine SDK's RemoteConfigManager (not served, no network). It keeps the
// defaults from setRemoteDefaultConfig and the properties a fetch would send; with no SolarEngine
// service to ask, the fast and async fetches answer from the defaults (async on the main looper).
package com.reyun.remote.config;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class RemoteConfigManager {

    /** The "type" of a default item: which JSON value its "value" must be. */
    public static final int TYPE_STRING = 1, TYPE_INT = 2, TYPE_BOOLEAN = 3, TYPE_JSON = 4;

    private static final String TAG = "SolarEngine";
    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    /** Sent with each fetch so the service picks the config for this event and user. */
    public JSONObject eventProperties = new JSONObject(), userProperties = new JSONObject();
    private final JSONObject defaults = new JSONObject();

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }

    /** Items are {"name":key,"type":1..4,"value":v}; one whose value does not fit its type is skipped. */
    public void setRemoteDefaultConfig(JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String name = item == null ? "" : item.optString("name");
            Object value = item == null ? null : item.opt("value");
            int type = item == null ? 0 : item.optInt("type");
            boolean fits = type == TYPE_STRING ? value instanceof String
                    : type == TYPE_INT ? value instanceof Number
                    : type == TYPE_BOOLEAN ? value instanceof Boolean
                    : type == TYPE_JSON && value instanceof JSONObject;
            if (name.isEmpty() || !fits) {
                Log.e(TAG, "setRemoteDefaultConfig: skipped invalid item " + item);
                continue;
            }
            try {
                defaults.put(name, value);
            } catch (JSONException e) {
                Log.e(TAG, "setRemoteDefaultConfig", e);
            }
        }
    }

    public void setRemoteConfigEventProperties(JSONObject properties) {
        eventProperties = properties;
    }

    public void setRemoteConfigUserProperties(JSONObject properties) {
        userProperties = properties;
    }

    public Object fastFetchRemoteConfig(String key) {
        return defaults.opt(key);
    }

    public JSONObject fastFetchRemoteConfig() {
        JSONObject all = new JSONObject();
        try {
            for (Iterator<String> keys = defaults.keys(); keys.hasNext(); ) {
                String key = keys.next();
                all.put(key, defaults.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "fastFetchRemoteConfig", e);
        }
        return all;
    }

    public void asyncFetchRemoteConfig(final String key, final OnRemoteConfigReceivedData callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "asyncFetchRemoteConfig: no SolarEngine service, answering from defaults");
                callback.onResult(fastFetchRemoteConfig(key));
            }
        });
    }

    public void asyncFetchRemoteConfig(final OnRemoteConfigReceivedGenericsData<JSONObject> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "asyncFetchRemoteConfig: no SolarEngine service, answering from defaults");
                callback.onResult(fastFetchRemoteConfig());
            }
        });
    }
}
