/*
 * Reads this app's own label, icon, package name, APK path and version from the PackageManager
 * into an AppInfo value, and derives an authority string from the package name. getAppInfo never
 * returns null. When the package lookup fails, it returns an AppInfo holding empty strings, a null
 * icon and version code 0. getFileProviderAuthority builds on that result, so it also works on the
 * failed path.
 */
package com.lormevio.stock.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.lormevio.stock.app.StockApplication;

/**
 * 获取应用信息
 */
public class AppInfoUtil {

    public static AppInfo getAppInfo() {
        PackageManager mPackageManager = StockApplication.getAppContext().getPackageManager();
        AppInfo info = null;
        PackageInfo mPackageInfo;
        try {
            // The lookup targets the app's own package name with flags 0, so only the basic
            // PackageInfo fields are filled in.
            mPackageInfo = mPackageManager.getPackageInfo(StockApplication.getAppContext().getPackageName(), 0);
            ApplicationInfo mApplicationInfo = mPackageInfo.applicationInfo;
            String name = mApplicationInfo.loadLabel(mPackageManager).toString();
            Drawable icon = mApplicationInfo.loadIcon(mPackageManager);
            String packageName = mPackageInfo.packageName;
            String sourceDir = mApplicationInfo.sourceDir;
            String versionName = mPackageInfo.versionName;
            int versionCode = mPackageInfo.versionCode;
            info = new AppInfo(name, icon, packageName, sourceDir, versionName, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            info = new AppInfo();
        }
        return info;
    }

    public static String getFileProviderAuthority() {
        AppInfo info = getAppInfo();
        String packageName = info.getPackageName();
        if (StringUtils.isBlank(packageName)) {
            // Fallback when the package name is blank, as on the failed-lookup path, where it is
            // the empty string.
            return "com.fund.app.fileprovider";
        }
        // Example: package com.x.app gives com.x.app.fileprovider.
        return packageName + ".fileprovider";
    }

    /**
     * The private constructors mean only AppInfoUtil creates instances. The field defaults supply
     * the empty values seen in the fallback instance from the no-argument constructor.
     */
    public static class AppInfo {
        private String appName = "";
        private Drawable icon = null;
        private String packageName = "";
        private String sourceDir = "";
        private String versionName = "";
        private int versionCode = 0;

        private AppInfo() {
        }

        private AppInfo(String appName, Drawable icon, String packageName, String sourceDir, String versionName, int versionCode) {
            this.appName = appName;
            this.icon = icon;
            this.packageName = packageName;
            this.sourceDir = sourceDir;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
