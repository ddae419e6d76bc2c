/*
 * Reads the app's display label and its versionCode from the PackageManager.
 */
package com.jalvirex.android.app_engine.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 应用的 versionCode，取不到时为 0
     */
    public static int getVersion(Context context) {
        try {
            // Flags 0 asks for basic package info only, which already carries versionCode.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
