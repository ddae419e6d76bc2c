/*
 * The context YYStat stores with each event; Gson serializes it from the private fields. The
 * Builder fills the app fields in any order, and build adds the device id, model and OS release.
 * Fields left unset stay null.
 */
package com.belnorex.yystat.data;

import android.content.Context;
import android.os.Build;

import com.belnorex.yystat.YYUtil;

/**
 * What YYStat keeps with every event: the app, its source and channel, the user and the device.
 */
public class BaseData {

    private String appKey;
    private String appName;
    private String appSource;
    private String appChannel;
    private String appVersion;
    private String userId;
    private String deviceId;
    private String deviceModel;
    private String osVersion;

    public static class Builder {
        /**
         * Each Builder has one instance, and build returns that same object. Setters called after
         * build therefore change data already handed out, and a second build returns the same
         * object again.
         */
        private final BaseData data = new BaseData();

        public Builder setAppKey(String appKey) {
            data.appKey = appKey;
            return this;
        }

        public Builder setAppName(String appName) {
            data.appName = appName;
            return this;
        }

        public Builder setAppSource(String appSource) {
            data.appSource = appSource;
            return this;
        }

        public Builder setAppChannel(String appChannel) {
            data.appChannel = appChannel;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            data.appVersion = appVersion;
            return this;
        }

        public Builder setUserId(String userId) {
            data.userId = userId;
            return this;
        }

        public BaseData build(Context context) {
            // build needs a Context because the device id is read from shared preferences through
            // YYUtil, or written there the first time.
            data.deviceId = YYUtil.getSavedDeviceId(context);
            data.deviceModel = Build.MODEL;
            data.osVersion = Build.VERSION.RELEASE;
            return data;
        }
    }
}
