/*
 * Plain stand-in for the Pangle ad SDK's com.bytedance.sdk.openadsdk.api.init.PAGConfig, which no package registry serves
 * (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.bytedance.sdk.openadsdk.api.init;

/**
 * The SDK's init settings.
 */
public class PAGConfig {
    private String appId;
    private int appIconId;
    private boolean debugLog;
    private boolean supportMultiProcess;

    private PAGConfig() {
    }

    public static class Builder {
        private final PAGConfig config = new PAGConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appIcon(int appIconId) {
            config.appIconId = appIconId;
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            config.debugLog = debugLog;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            config.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public PAGConfig build() {
            return config;
        }
    }
}
