// Stand-in for the SolarEngine SDK's SolarEngineConfig and its Builder (not served): the init
// options, kept as fields, and the attribution listener.
package com.reyun.solar.engine;

import com.reyun.solar.engine.config.CustomDomain;
import com.reyun.solar.engine.config.RemoteConfig;

/**
 * Builder writes straight into one config object, so build() hands back that same object, and any
 * Builder call made after build() still changes it.
 */
public class SolarEngineConfig {

    public boolean delayDeeplinkEnabled, logEnabled, gdprArea, coppaEnabled, kidsAppEnabled, debugModel;
    public boolean enable2GReporting = true;
    public Boolean adPersonalizationEnabled, adUserDataEnabled;
    public String fbAppID;
    public CustomDomain customDomain;
    public RemoteConfig remoteConfig;
    public OnAttributionListener attributionListener;

    public void setOnAttributionListener(OnAttributionListener listener) {
        this.attributionListener = listener;
    }

    public static class Builder {

        private final SolarEngineConfig config = new SolarEngineConfig();

        public Builder enableDelayDeeplink(boolean enable) {
            config.delayDeeplinkEnabled = enable;
            return this;
        }

        public Builder logEnabled() {
            config.logEnabled = true;
            return this;
        }

        public Builder isGDPRArea(boolean isGDPRArea) {
            config.gdprArea = isGDPRArea;
            return this;
        }

        public Builder setCoppaEnabled(boolean enable) {
            config.coppaEnabled = enable;
            return this;
        }

        public Builder setKidsAppEnabled(boolean enable) {
            config.kidsAppEnabled = enable;
            return this;
        }

        public Builder adPersonalizationEnabled(boolean enable) {
            config.adPersonalizationEnabled = enable;
            return this;
        }

        public Builder adUserDataEnabled(boolean enable) {
            config.adUserDataEnabled = enable;
            return this;
        }

        public Builder setFbAppID(String fbAppID) {
            config.fbAppID = fbAppID;
            return this;
        }

        public Builder withCustomDomain(CustomDomain customDomain) {
            config.customDomain = customDomain;
            return this;
        }

        public Builder withRemoteConfig(RemoteConfig remoteConfig) {
            config.remoteConfig = remoteConfig;
            return this;
        }

        public Builder isDebugModel(boolean debug) {
            config.debugModel = debug;
            return this;
        }

        public Builder enable2GReporting(boolean enable) {
            config.enable2GReporting = enable;
            return this;
        }

        public SolarEngineConfig build() {
            return config;
        }
    }
}
