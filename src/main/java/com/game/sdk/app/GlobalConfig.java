/*
 * Holds process-wide SDK settings in one lazily created instance. App identity and orientation
 * come from setInitParams, the channel number and local properties from loadLocalParams, and the
 * remote UGConfig from setConfig. Most getters read the remote config and return a fixed answer
 * while it is null, and that default differs per feature. Online reporting, bind, silent login,
 * coin support, wx login and tap login default to off, while normal login, the ID-card check and
 * the floating view default to on. The ID-card sub-switches all pass through isIDCardOpen first,
 * and getSubChannel feeds the channelID parameter of the user API calls.
 */
package com.game.sdk.app;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ApkHelper;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.config.UGConfig;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UParams;

import java.util.Map;

/**
 * 全局配置
 */
public class GlobalConfig {
    /**
     * appID, appKey and orientation stay null or 0 until setInitParams runs.
     */
    private String appID;
    private String appKey;
    private int orientation;
    /**
     * Remote switches; null until setConfig is called, and every feature getter has a branch for
     * that case.
     */
    private UGConfig config;
    private UParams localParams;

    /**
     * 渠道号
     */
    private Integer subChannelID=0;

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static GlobalConfig instance;
    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    /**
     * 设置初始化参数
     *
     * @param uParams 配置
     */
    public void setInitParams(UInitParams uParams) {
        // Copies all three values at once; calling this with a null uParams throws
        // NullPointerException.
        this.appID = uParams.getAppID();
        this.appKey = uParams.getAppKey();
        this.orientation = uParams.getOrientation();
    }

    /**
     * 获取AppID
     *
     * @return AppID
     */
    public String getAppID() {
        return appID;
    }

    /**
     * 获取AppKey
     *
     * @return AppKey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 游戏屏幕方向
     *
     * @return 屏幕方向
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * 是否为横屏
     *
     * @return true：横屏 false：竖屏
     */
    public boolean isOrientationLandscape() {
        // Only the value 2 counts as landscape. Any other value, including 0 before setInitParams,
        // reads as portrait.
        return orientation == 2;
    }

    public void setConfig(UGConfig config) {
        this.config = config;
    }

    /**
     * 取渠道号
     */
    public int getSubChannel() {
        Log.d("XSDK","getSubChannel::curr client sub channel is "+subChannelID);
        // subChannelID starts at 0 and is only reassigned from Integer.valueOf, which never
        // returns null, so this branch just guards the unboxing.
        if(subChannelID == null){
            return 0;
        }else {
            return subChannelID;
        }
    }

    /**
     * 解析渠道号
     */
    private void parseSubChannel(){
        // Reads XSDK_CHANNEL_ID from the current application's meta-data. A non-numeric value such
        // as "abc" is printed as a stack trace and leaves the previous value, initially 0.
        String channelid = GUtils.getMetaData(UGApplicationWrapper.getCurrApplication() , "XSDK_CHANNEL_ID");
        if (!TextUtils.isEmpty(channelid)){
            try{
                subChannelID = Integer.valueOf(channelid);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否上报数据
     *
     * @return true：上报 false：不上报
     */
    public boolean isOnlineReportOpen() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return false;
        }
        // Reporting counts as on only when the state is exactly 1.
        if (config.getOnlineReportState() != 1) {
            Log.w("XSDK", "online report is closed");
            return false;
        }

        return true;
    }

    /**
     * 获取上报间隔
     *
     * @return 秒
     */
    public int getOnlineReportIntervalSecs() {
        // The server's minutes (when more than 1) times 60, else 300 seconds (5 * 60) while
        // reporting is on; 0 means reporting is off.
        int defaultIntervalSecs = 5 * 60;

        if (config == null) {
            Log.d("XSDK", "config is null");
            return 0;
        }
        if (config.getOnlineReportState() != 1) {
            Log.w("XSDK", "online report is closed");
            return 0;
        }
        if (config.getOnlineReportIntervalMinutes() > 1) {
            return config.getOnlineReportIntervalMinutes() * 60;
        }

        return defaultIntervalSecs;
    }

    /**
     * 普通类型登录是否开启
     *
     * @return true 开启 false 关闭
     */
    public boolean isLoginNormalTypeOpen() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            // With no remote config, normal login stays available.
            return true;
        }
        if (config.getLoginNormalState() != 1) {
            Log.w("XSDK", "normal login type is closed");
            return false;
        }
        return true;
    }

    /**
     * 是否开启手机自动绑定
     *
     * @return Whether or not
     */
    public boolean isBindOpen() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return false;
        }
        if (config.getBindState() != 1) {
            Log.w("XSDK", "phone auto bind is closed");
            return false;
        }
        return true;
    }

    /**
     * 是否开启实名认证
     *
     * @return Whether or not
     */
    public boolean isIDCardOpen() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return true;
        }
        if (config.getRnState() != 1) {
            Log.w("XSDK", "id card check is closed");
            return false;
        }
        return true;
    }

    /**
     * 是否弹框输入身份证信息
     *
     * @return Whether or not
     */
    public boolean isShowIDCardAfterLogin() {

        // The ID-card master switch is checked first. Because isIDCardOpen returns true when
        // config is null, the null branch below also yields true.
        if (!isIDCardOpen()) {
            return false;
        }

        if (config == null) {
            Log.d("XSDK", "config is null");
            return true;
        }
        return config.getRnLoginState() == 1;
    }

    /**
     * 实名认证模块在充值中心弹框
     */
    public boolean isShowIDCardBeforePay() {

        // Same gating as isShowIDCardAfterLogin, but reading the pay sub-switch.
        if (!isIDCardOpen()) {
            return false;
        }

        if (config == null) {
            Log.d("XSDK", "config is null");
            return true;
        }
        return config.getRnPayState() == 1;
    }

    /**
     * 是否开启实名认证限制
     *
     * @return true 开启  false 关闭
     */
    public boolean isIDCardLimitOpen() {

        // Same gating again; the limit sub-switch applies only when the master switch is on.
        if (!isIDCardOpen()) {
            return false;
        }

        if (config == null) {
            Log.d("XSDK", "config is null");
            return true;
        }
        return config.getRnLimitState() == 1;
    }

    /**
     * 是否需要在初始化之后需要弹出浮标
     *
     * @return true 需要 false 不需要
     */
    public boolean isShowFloatingView() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return true;
        }

        return (config.getShowFloatingView() == 1);
    }

    /**
     * 是否需要插件内部进行自动登录
     *
     * @return true 需要 false 不需要
     */
    public boolean isSilentLogin() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return false;
        }

        // Compares case-insensitively, so "Silent" or "SILENT" both enable it; a null login type
        // gives false.
        return "silent".equalsIgnoreCase(config.getLoginType());
    }

    /**
     * 是否开启充值钻石
     */
    public boolean isCoinSupport() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return false;
        }

        return (config.getCoinSupport() == 1);
    }

    /**
     * 获取当前版本号
     *
     * @return 版本号信息
     */
    public UGConfig.Version getVersion() {
        // Null while config is unset, so callers must check before use.
        if (config == null) return null;

        return config.getVersion();
    }

    /**
     * 加载本地配置
     */
    public void loadLocalParams(Context context) {
        // The channel number is reparsed on every call, while the properties file is read only
        // once because localParams is cached.
        parseSubChannel();

        if (localParams == null) {
            // Keys come from the ug_dev.properties asset, wrapped by UParams.
            Map<String, String> configMap = ApkHelper.getAssetPropConfig(context, "ug_dev.properties");
            localParams = new UParams(configMap);
        }
    }

    /**
     * 获取本地配置
     *
     * @return 本地配置
     */
    public UParams getLocalConfigs() {
        if (localParams == null) {
            // Null here means loadLocalParams has not run yet.
            Log.e("XSDK", "getLocalConfigs failed. localParams is null, maybe not set UGApplication");
            return null;
        }

        return localParams;
    }

    /**
     * 根据key拿本地配置
     */
    public String getLocalConfig(String key) {
        if (localParams == null) {
            Log.e("XSDK", "getLocalConfig failed. localParams is null, maybe not set UGApplication");
            return null;
        }

        return localParams.getString(key);
    }

    /**
     * 获取用户中心地址
     *
     * @return 用户中心地址
     */
    public String getUserCenterURL() {
        if (config == null) {
            return "";
        }

        String userUrl = config.getUserCenterURL();
        if (TextUtils.isEmpty(userUrl)) {
            return "";
        }

        // Trims whitespace, then strips every trailing slash; for example, " base// " becomes
        // "base".
        userUrl = userUrl.trim();
        while (userUrl.endsWith("/")) {
            userUrl = userUrl.substring(0, userUrl.length() - 1);
        }

        return userUrl;
    }

    /**
     * 获取QQ
     *
     * @return QQ
     */
    public String getKefuQQ() {
        if (config == null) {
            return "";
        }

        // Unlike getUserCenterURL, the value is returned without trimming or an empty check.
        return config.getKefuQQ();
    }

    /**
     * 用户协议URL
     */
    public String getUserProtocolURL(){
        if(config == null){
            return "";
        }
        return config.getUserProtocolURL();
    }

    /**
     * 隐私协议URL
     */
    public String getPrivacyProtocolURL(){
        if(config == null){
            return "";
        }
        return config.getPrivacyProtocolURL();
    }

    /**
     * 是否开启微信登录
     * <p>
     * 1为开启
     *
     * @return Whether or not
     */
    public boolean isWxLoginOpen() {
        if (config == null) {
            return false;
        }

        // Off unless the config state is exactly 1.
        return (config.getWxLoginState() == 1);
    }

    public String getWxAppID() {
        if (config == null) {
            return "";
        }
        return config.getWxAppID();
    }

    public boolean isTapLoginOpen() {
        if (config == null) {
            return false;
        }

        // Off unless the config state is exactly 1, and off while config is null.
        return (config.getTapLoginState() == 1);
    }

    public String getTapClientID() {
        if (config == null) {
            return "";
        }
        return config.getTapClientID();
    }

}
