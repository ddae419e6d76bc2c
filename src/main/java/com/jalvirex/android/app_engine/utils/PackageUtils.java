/*
 * Opens the system package installer for an APK file through a FileProvider content URI, doing
 * nothing when the file is missing.
 */
package com.jalvirex.android.app_engine.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 安装包工具
 */
public class PackageUtils {

    /**
     * 调起系统安装界面安装 apk 文件
     */
    public static void installNormal(Context context, String apkPath) {
        File file = new File(apkPath);
        if (!file.exists()) {
            return;
        }
        // The authority is the package name plus .fileprovider, so a provider with that authority
        // must be declared in the manifest.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-Activity context; the read grant lets the installer
        // open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
