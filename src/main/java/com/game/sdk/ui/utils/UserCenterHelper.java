/*
 * Holds one shared WebView that hosts the web user center and bridges its JavaScript calls back
 * into native code. The view is created lazily, configured with JavaScript, storage and caching
 * enabled, and first pointed at the user center address with only platform parameters.
 * preloadUserCenter later reloads it with the logged-in user's identity, so it needs both an
 * existing view and a current login user. Pages call the methods of JsCallInterface through the
 * "platform" object; each method parses its string argument and forwards it to the single
 * registered IUserCenterHandler, doing nothing when none is set.
 */
package com.game.sdk.ui.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.web.IJsAlertListener;
import com.game.sdk.common.web.IWebPageListener;
import com.game.sdk.common.web.SimpleWCClient;
import com.game.sdk.common.web.SimpleWVClient;
import com.game.sdk.common.web.SimpleWVDownloadListener;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.widgets.CircleWebView;
import com.game.sdk.utils.DeviceUtils;

import org.json.JSONObject;

public class UserCenterHelper {

    /**
     * Created on first request and kept afterwards, together with the WebView and the context that
     * view was built with.
     */
    private static UserCenterHelper instance;

    public static UserCenterHelper getInstance() {
        if (instance == null) {
            instance = new UserCenterHelper();
        }
        return instance;
    }

    /**
     * Native side of the user center. Every method is invoked from a JavascriptInterface method,
     * which WebView runs on its own background thread rather than the main thread, so
     * implementations that touch views must switch threads themselves.
     */
    public interface IUserCenterHandler {

        void pay(int payType, String orderID, String payDataJson, String payProvider);

        void switchAccount();

        void switchAutoLogin(boolean switchOn);

        void switchFloatView(boolean switchOn);

        void onIDCardVerifySuccess(String idType);

        void onPasswordChanged();

        void showWebView(String title, String url);
    }


    public void setHandler(IUserCenterHandler handler) {
        this.handler = handler;
    }

    /**
     * Read at the moment of each bridge call, so a handler set after the page has loaded still
     * receives later calls.
     */
    private IUserCenterHandler handler;

    private CircleWebView webview;

    /**
     * Returns the cached view, building and configuring it on first use; the result is null if
     * construction threw.
     */
    public WebView getWebView(Context context) {
        if (webview == null) {
            initWebView(context);
        }
        return webview;
    }

    /**
     * Always replaces any existing view, then configures it and starts loading. If the constructor
     * throws, the previous value of webview is kept; if configuration throws, the new view stays
     * assigned but is only partly set up.
     */
    public void instanceWebView(Context context) {
        try {
            webview = new CircleWebView(context);
            // Match-parent sizing, so the view fills the LinearLayout it is added to.
            webview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            initWebView(context);

        } catch (Exception e) {
            Log.e("XSDK", "instanceWebView failed with exception:" + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    private void initWebView(Context context) {
        if (webview == null) {
            instanceWebView(context); // which builds the view and runs this again, or fails
            return;
        }


        WebSettings webSettings = webview.getSettings();
        //设置编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置是否支持 DomStorage (DOM缓存机制)

        webSettings.setDomStorageEnabled(true);
        //设置是否支持JS
        webSettings.setJavaScriptEnabled(true);

        // 设置是否使用wide viewport mode (双击缩小，双击放大 被WebView等同)
        webSettings.setUseWideViewPort(true);
        // 设置是否加载概览
        webSettings.setLoadWithOverviewMode(false);

        // 设置是否支持 Database storage API (数据库存储)
        webSettings.setDatabaseEnabled(true);

        // 设置是否支持 App Cache (缓存机制)
        webSettings.setAppCacheEnabled(true);


        // 设置缓存策略
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 设置 缓存路径 ( 需要实现 conText.getCacheDir()返回路径 )
        webSettings.setAppCachePath(context.getCacheDir().getAbsolutePath());


        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);

        // 设置可访问文件 ( 一般不用 )
        webSettings.setAllowFileAccess(true);
        //设置是否允许通过file url加载的Js代码读取其他的本地文件 Android 4.1前默认允许，Android 4.1+默认禁止
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Exposes JsCallInterface to page scripts as the global object "platform"; on Android 4.2
        // and later, only methods marked @JavascriptInterface are reachable.
        webview.addJavascriptInterface(new JsCallInterface(), "platform");


        // 设置WebViewClient
        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            // Page start and finish events are received but ignored.
            @Override
            public void onPageFinished() {

            }

            @Override
            public void onPageStarted() {

            }
        }));

        // The text of a JavaScript alert is shown as a native tip and confirmed at once, so the
        // page script continues without a blocking dialog.
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String s, JsResult jsResult) {
                ResourceUtils.showTipStr(context, s);
                jsResult.confirm();
            }
        }));

        // webview的下载监听
        webview.setDownloadListener(new SimpleWVDownloadListener(context));

        // The first load carries only platform and orientation=none; user-specific parameters are
        // added later by preloadUserCenter.
        webview.loadUrl(GlobalConfig.getInstance().getUserCenterURL() + "?platform=android&orientation=none");

    }

    public void preloadUserCenter(Context context) {
        UUser uUser = LoginManager.getInstance().getCurrLoginUser();
        if (uUser == null) {
            Log.e("XSDK","UserCenterHelper should be called after user login.");
            return;
        }
        // Taken from config: "landscape" when isOrientationLandscape is true, otherwise
        // "portrait".
        String orientation = GlobalConfig.getInstance().isOrientationLandscape() ? "landscape" : "portrait";
        // Builds the query in a fixed order: platform, orientation, uid, token, appID, channelID
        // (taken from the sub-channel), loginName, deviceID.
        webview.loadUrl(GlobalConfig.getInstance().getUserCenterURL()
                + "?platform=android" +
                "&orientation=" + orientation +
                "&uid=" + uUser.getUid() +
                "&token=" + uUser.getToken() +
                "&appID=" + GlobalConfig.getInstance().getAppID() +
                "&channelID=" + GlobalConfig.getInstance().getSubChannel() +
                "&loginName=" + uUser.getLoginName() +
                "&deviceID=" + DeviceUtils.getDeviceID(context));
    }


    /**
     * Declared as an inner, non-static class so each method reads the outer helper's current
     * handler.
     */
    public class JsCallInterface {

        /**
         * 支付接口
         *
         * @param payData
         */
        @JavascriptInterface
        public void pay(String payData) {
            Log.d("XSDK", "pay from user center called." + payData);
            try {
                JSONObject json = new JSONObject(payData);
                // Missing fields get defaults: payType 3, empty orderID and payData, and
                // payProvider "direct". For example, {"orderID":"A1"} becomes pay(3, "A1", "",
                // "direct"). Malformed JSON is printed, and the handler is not called.
                int payType = json.optInt("payType", 3);
                String orderID = json.optString("orderID", "");
                String payDataJson = json.optString("payData", "");
                String payProvider = json.optString("payProvider", "direct");
                if (handler != null) {
                    handler.pay(payType, orderID, payDataJson, payProvider);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 是否支持自动登录
         *
         * @param switchValue:"1"表示打开自动登录，"0"表示关闭自动登录
         */
        @JavascriptInterface
        public void switchAutoLogin(String switchValue) {
            Log.d("XSDK", "switchAutoLogin from user center ." + switchValue);
            try {
                // Integer.valueOf makes "1" turn the feature on and any other number, such as "0"
                // or "2", turn it off. Non-numeric or null input throws, and the exception is
                // swallowed before the handler is reached.
                int autoLogin = Integer.valueOf(switchValue);
                if(handler!=null){
                    handler.switchAutoLogin(autoLogin == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 是否显示浮动框
         *
         * @param switchValue:"1"表示打开浮动框，"0"表示关闭浮动框
         */
        @JavascriptInterface
        public void switchFloatView(String switchValue) {
            Log.d("XSDK", "switchFloatView from user center ." + switchValue);
            try {
                // Uses the same parsing rule as switchAutoLogin: only the value 1 means on.
                int showFloatView = Integer.valueOf(switchValue);
                if(handler!=null){
                    handler.switchFloatView(showFloatView == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 切换账号
         */
        @JavascriptInterface
        public void switchAccount() {
            Log.d("XSDK", "switchAccount from user center .");
            if(handler!=null){
                handler.switchAccount();
            }
        }

        /**
         * 实名信息校验成功
         */
        @JavascriptInterface
        public void onIDCardVerifySuccess(String idType) {
            // The idType string is passed through unchecked and is not logged.
            Log.d("XSDK", "onIDCardVerifySuccess from user center .");
            if(handler!=null){
                handler.onIDCardVerifySuccess(idType);
            }
        }

        /**
         * 修改密码成功
         */
        @JavascriptInterface
        public void onPasswordChanged() {
            Log.d("XSDK", "onPasswordChanged from user center .");
            if(handler!=null){
                handler.onPasswordChanged();
            }
        }

        /**
         * 显示页面
         *
         * @param pageData:{"title":"页面的标题", "url":"页面的网址"}
         */
        @JavascriptInterface
        public void showWebView(String pageData) {
            Log.d("XSDK", "showWebView from user center called." + pageData);
            try {
                // A missing title or url becomes an empty string; for example, {"title":"Help"}
                // gives title "Help" and url "". Invalid JSON means no handler call.
                JSONObject json = new JSONObject(pageData);
                String title = json.optString("title", "");
                String url = json.optString("url", "");
                if (handler != null) {
                    handler.showWebView(title, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
