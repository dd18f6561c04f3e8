/*
 * Sends one POST form request per built ApiRequest to the server named in local config and reports
 * the result through IResponseCallback. The Builder collects parameters in insertion order. When
 * the request runs, appID is added and a sign computed over sorted key=value pairs plus the app
 * key. The body is sent URL-encoded, and the reply is parsed as JSON, where only code 0 counts as
 * success. Every failure path, from missing server and HTTP error to exceptions and bad JSON, ends
 * in exactly one onFailed, and callback exceptions are logged and swallowed.
 */
package com.game.sdk.api;

import android.text.TextUtils;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.EncryptUtils;
import com.game.sdk.common.utils.ResourceUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务器接口请求：POST表单参数，附带appID和签名，在后台线程执行。
 * 返回 {"code":0,"msg":"","data":...}，code为0时成功。
 */
public class ApiRequest {
    /**
     * These negative codes come from the client; any other non-zero code passed to onFailed is the
     * server's own "code".
     */
    public static final int CODE_NET_ERROR = -1;    // 网络错误或HTTP状态不是200
    public static final int CODE_PARSE_ERROR = -2;  // 返回内容不是JSON
    public static final int CODE_NO_SERVER = -3;    // 本地配置没有服务器地址

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Daemon threads do not keep the process alive, and a cached pool runs each queued request
     * without waiting for earlier ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ug-api");
        t.setDaemon(true);
        return t;
    });

    private final String path;
    private final Map<String, String> params;

    /**
     * The request keeps the builder's map itself rather than a copy, so params added to the
     * builder after build() also reach this request.
     */
    private ApiRequest(Builder builder) {
        this.path = builder.path;
        this.params = builder.params;
    }

    public static class Builder {
        private final String path;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder(String path) {
            this.path = path;
        }

        public Builder addParam(String key, String value) {
            // Null values are stored as "", so signing and URL encoding never see null.
            params.put(key, value == null ? "" : value);
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }

    /**
     * 签名：参数按key排序拼成 k1=v1&k2=v2 ，后接appKey，取sha1
     */
    private static String sign(Map<String, String> params, String appKey) {
        // Keys are sorted in natural String order and values are used unencoded. For example,
        // {b=2, a=1, appID=x} with key K gives sha1("a=1&appID=x&b=2K").
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            // The sign key is skipped, so the signature never covers itself even if "sign" is
            // already in the map.
            if ("sign".equals(k)) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(k).append('=').append(params.get(k));
        }
        sb.append(appKey == null ? "" : appKey);
        return EncryptUtils.sha1(sb.toString());
    }

    /**
     * 异步执行，回调在后台线程
     */
    public void execute(final IResponseCallback callback) {
        // This returns at once, and both callbacks run on a ug-api thread.
        executor.execute(() -> doRequest(callback));
    }

    private void doRequest(IResponseCallback callback) {
        // The server URL is read from local config on every request, not stored in the instance.
        String server = GlobalConfig.getInstance().getLocalConfig("ug.server.url");
        if (TextUtils.isEmpty(server)) {
            Log.e("XSDK", "api request failed. ug.server.url is not set. path:" + path);
            notifyFailed(callback, CODE_NO_SERVER, text("R.string.ug_api_no_server", "server url not configured"));
            return;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }

        // The work is done on a copy, so appID and sign never end up in the builder's map, and a
        // second execute signs again from scratch.
        Map<String, String> all = new LinkedHashMap<>(params);
        all.put("appID", GlobalConfig.getInstance().getAppID() == null ? "" : GlobalConfig.getInstance().getAppID());
        // appID is put in the map before signing so that it is covered by the signature.
        all.put("sign", sign(all, GlobalConfig.getInstance().getAppKey()));

        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(server + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(encode(all).getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Only exactly 200 goes on; any other status becomes CODE_NET_ERROR with the status
            // appended to the message.
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e("XSDK", "api request failed. path:" + path + ";http status:" + status);
                notifyFailed(callback, CODE_NET_ERROR, text("R.string.ug_api_net_error", "network error") + " (" + status + ")");
                return;
            }
            body = read(conn.getInputStream());
        } catch (Exception e) {
            Log.e("XSDK", "api request failed with exception. path:" + path, e);
            notifyFailed(callback, CODE_NET_ERROR, text("R.string.ug_api_net_error", "network error"));
            return;
        } finally {
            // The connection is also closed on the non-200 return and on the exception path.
            if (conn != null) conn.disconnect();
        }

        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            Log.e("XSDK", "api response parse failed. path:" + path + ";body:" + body);
            notifyFailed(callback, CODE_PARSE_ERROR, text("R.string.ug_api_parse_error", "response parse failed"));
            return;
        }

        // A missing "code" counts as CODE_PARSE_ERROR, so a JSON reply without it is treated as a
        // failure.
        int code = json.optInt("code", CODE_PARSE_ERROR);
        if (code != 0) {
            Log.w("XSDK", "api request failed. path:" + path + ";code:" + code + ";msg:" + json.optString("msg"));
            notifyFailed(callback, code, json.optString("msg", ""));
            return;
        }
        try {
            callback.onSuccess(json);
        } catch (Exception e) {
            // 回调自身的异常不再回调onFailed
            Log.e("XSDK", "api callback onSuccess failed with exception. path:" + path, e);
        }
    }

    private void notifyFailed(IResponseCallback callback, int code, String msg) {
        try {
            callback.onFailed(code, msg);
        } catch (Exception e) {
            Log.e("XSDK", "api callback onFailed failed with exception. path:" + path, e);
        }
    }

    // 错误提示会显示给用户，取本地化文字
    private static String text(String resName, String fallback) {
        String s = ResourceUtils.getString(UGApplicationWrapper.getCurrApplication(), resName);
        return TextUtils.isEmpty(s) ? fallback : s;
    }

    /**
     * Entries follow the map's insertion order, and keys and values are percent-encoded; the
     * signature uses the raw values instead.
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The loop stops at the end of the stream, when read returns -1.
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
