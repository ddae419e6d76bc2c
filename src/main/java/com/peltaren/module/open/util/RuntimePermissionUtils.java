/*
 * Runs the request for a single runtime permission per instance, with rationale and app-settings
 * fallback dialogs. The constructor looks the permission up in permissionTable to get its request
 * code, settings request code and label. A permission missing from the table leaves requestCode
 * null, and then requestPermission does nothing. The owning activity must forward its
 * onRequestPermissionsResult and onActivityResult to the instance. These route back into
 * requestPermission, so the cycle goes on while the user answers dialogs: a grant calls
 * PermissionCallback.onGranted, and either dialog's cancel button finishes the activity.
 */
package com.peltaren.module.open.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;

import com.peltaren.module.open.views.UpdateDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 安卓运行时动态权限申请工具类
 *
 */

public class RuntimePermissionUtils {
    private static final String TAG = RuntimePermissionUtils.class.getSimpleName();
    /**
     * A boxed Integer, so a permission absent from permissionTable can be told apart from a valid
     * code by staying null.
     */
    private Integer requestCode = null;
    private String permission;
    private String permissionLabel;
    private int settingsRequestCode; // 跳转到系统-》应用详情时需要带的请求码

    private Activity activity;
    private PermissionCallback callback;

    //权限信息表，便于处理 请求码，权限id，权限名称 三者之间的关系
    private static List<PermissionInfo> permissionTable = new ArrayList<>();

    static {
        // Request codes 1 to 5 go to requestPermissions and settings codes 10000001 to 10000005 go
        // to startActivityForResult, so the two result paths never share a code.
        permissionTable.add(new PermissionInfo(Manifest.permission.RECORD_AUDIO, 1, 10000001, "音频"));
        permissionTable.add(new PermissionInfo(Manifest.permission.CAMERA, 2, 10000002, "摄像头"));
        permissionTable.add(new PermissionInfo(Manifest.permission.ACCESS_COARSE_LOCATION, 3, 10000003, "定位"));
        permissionTable.add(new PermissionInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4, 10000004, "存储器读写"));
        permissionTable.add(new PermissionInfo(Manifest.permission.READ_PHONE_STATE, 5, 10000005, "手机状态（基站定位）"));
    }

    //系统中危险权限及对应sdk的信息
    private static final SimpleArrayMap<String, Integer> permissionMinSdk = new SimpleArrayMap<>(8);

    static {
        // A permission listed here is checked at runtime only when the device SDK is at least the
        // mapped level, while unlisted permissions are always checked. For example,
        // READ_EXTERNAL_STORAGE on SDK 15 counts as held without a check.
        permissionMinSdk.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
        permissionMinSdk.put(Manifest.permission.BODY_SENSORS, 20);
        permissionMinSdk.put(Manifest.permission.READ_CALL_LOG, 16);
        permissionMinSdk.put(Manifest.permission.READ_EXTERNAL_STORAGE, 16);
        permissionMinSdk.put(Manifest.permission.USE_SIP, 9);
        permissionMinSdk.put(Manifest.permission.WRITE_CALL_LOG, 16);
        permissionMinSdk.put(Manifest.permission.SYSTEM_ALERT_WINDOW, 23);
        permissionMinSdk.put(Manifest.permission.WRITE_SETTINGS, 23);
    }


    /**
     *
     * @param activity
     * @param permissionArgs 要求的权限
     * @param callback
     */
    public RuntimePermissionUtils(Activity activity, String permissionArgs, PermissionCallback callback) {
        this.activity = activity;
        this.permission = permissionArgs;
        this.callback = callback;
        // The first table entry with an exactly equal name wins.
        for(PermissionInfo info : permissionTable) {
            if(info.name.equals(permissionArgs)) {
                this.requestCode = info.requestCode;
                this.permissionLabel = info.label;
                this.settingsRequestCode = info.settingsRequestCode;
                break;
            }
        }

    }


    /**
     * 向系统申请权限.
     * 调用时机：在activity初始化之后调用
     */
    public void requestPermission() {
        if (activity == null) {
            return;
        }
        if (requestCode == null) {//请求码必须有效，因为申请到的权限需要根据
            return;
        }
        //6.0以下是清单权限模式
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }
        //判断是否已经有该权限了
        if(hasPermissions(activity, permission)) {
            callback.onGranted();
        }else{
            // When the platform asks for a rationale, the dialog comes first and its OK button
            // sends the same request.
            if(shouldShowRationale(activity, permission)) {//是否需要解释权限原因
                showRationaleDialog(activity, permissionLabel + "权限是软件正常运行必须的权限，请确保此权限开启");
            }else{
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        }
    }

    /**
     * 此方法在请求权限结束的时候调用，方法体实现处理权限请求的结果.
     *
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Results for other request codes, or for a permission missing from the table, are ignored.
        if(this.requestCode == null || requestCode != this.requestCode) return;
        // An app targeting below API 23 that still lacks the permission goes straight back into
        // requestPermission without reading grantResults. A target version that could not be read
        // is cached as -1 and takes this path too.
        if (getTargetSdkVersion(activity) < Build.VERSION_CODES.M && !hasPermissions(activity, permission)) {
            requestPermission();
            return;
        }
        if (allGranted(grantResults)) {
            callback.onGranted();
        }else	if(!shouldShowRationale(activity, permission)) {//做某件事情是否需要提示
            //当shouldShowRequestPermissionRationale方法返回false的时候，有两种情况：
            //1. 用户点击了禁止后不在提示 － 这时候应该去App Settings界面让用户开启
            //2. 用户初次拒绝权限 － 这时候再弹窗询问会失败，因为系统的权限弹窗用户不选择是不能进行下一步的。需要让用户自己点击或随便触发一个功能，重新调用checkPermission方法才能弹窗成功。
            showSettingsDialog(activity, "请到系统设置中开启软件必需的权限:" + permissionLabel + "权限");
        }else {
            // Denied while a rationale is still allowed: requestPermission runs again and, since
            // shouldShowRationale is now true, it shows the rationale dialog.
            requestPermission();
        }
    }

    /**
     * 到系统设置中处理权限申请之后
     *
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the app details screen checks again from the start; resultCode itself is
        // not examined.
        if(requestCode == settingsRequestCode) {
            requestPermission();
        }
    }


    private void showRationaleDialog(final Activity activity, String message) {
        UpdateDialog.UpdateDialogBuilder builder = new UpdateDialog.UpdateDialogBuilder(activity);
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the instance's activity field rather than the parameter; both are
                        // the same object when called from requestPermission.
                        ActivityCompat.requestPermissions(RuntimePermissionUtils.this.activity, new String[]{permission}, requestCode);
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling finishes the activity, ending the flow without onGranted.
                        activity.finish();
                    }
                });
        builder.show();
    }

    private void showSettingsDialog(final Activity activity, String message) {
        UpdateDialog.UpdateDialogBuilder builder = new UpdateDialog.UpdateDialogBuilder(activity);
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's details page in system settings, and
                        // settingsRequestCode brings the return into onActivityResult.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivityForResult(intent, settingsRequestCode);
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        builder.show();

    }

    public static interface PermissionCallback {

        public void onGranted();
    }
    /**
     * 判断申请的权限是否都通过
     *
     * @param grantResults
     *            requestPermissions方法的回调结果.
     * @return 是否都通过
     */
    public static boolean allGranted(int... grantResults) {
        // An empty result array, which the platform delivers when the request is interrupted,
        // counts as not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean needsRuntimeCheck(String permission) {
        Integer minSdk = permissionMinSdk.get(permission);
        return minSdk == null || Build.VERSION.SDK_INT >= minSdk;
    }

    /**
     * 判断是经有了permissions所有的权限
     *
     * @param context
     *            上下文
     * @param permissions
     *            权限列表
     * @return 是否拥有了所有权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty list returns true; every permission that needs a runtime check must pass.
        for (String perm : permissions) {
            if (needsRuntimeCheck(perm) && !checkPermission(context, perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 查看权限何使用权
     * @param context
     * @param permission
     * @return
     */
    private static boolean checkPermission(Context context, String permission) {
        boolean bResult = false;
        try{
            // PermissionChecker can also report a denial by app ops, which counts as not granted
            // like any result other than PERMISSION_GRANTED. A RuntimeException is also treated as
            // denied.
            final int res = PermissionChecker.checkSelfPermission(context, permission);
            bResult =  (res == PackageManager.PERMISSION_GRANTED);
        } catch (final RuntimeException e) {
            bResult =  false;
        }

        return bResult;
    }

    //权限信息
    private static class PermissionInfo {
        String name; //权限名称
        int requestCode; //申请权限时对应的请求码，因为只申请简单的权限，因此i请求码取1-5
        int settingsRequestCode; //跳转到系统设置授权时与startactivityforresult参数需要的值
        String label; //权限的标签

        PermissionInfo(String name, int requestCode, int settingsRequestCode, String label) {
            this.name = name;
            this.requestCode = requestCode;
            this.settingsRequestCode = settingsRequestCode;
            this.label = label;
        }
    }


    /**
     * 判断给定的权限中是否有一个需要显示申请向用户说明权限，如果有则返回true， 否则返回false.
     *
     * @param activity
     *            上下文
     * @param permissions
     *            权限列表
     * @return 需不需要解释权限
     */
    public static boolean shouldShowRationale(Activity activity,
                                              String... permissions) {
        // Returns true as soon as any one permission asks for a rationale.
        for (String perm : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * -1 means not read yet. A successful lookup is kept for the life of the process, while a
     * failed one leaves -1 so the next call tries again.
     */
    private static volatile int cachedTargetSdk = -1;

    @TargetApi(Build.VERSION_CODES.DONUT)
    public static int getTargetSdkVersion(Context context) {
        if(cachedTargetSdk != -1)
            return cachedTargetSdk;

        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            cachedTargetSdk = info.applicationInfo.targetSdkVersion;
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return cachedTargetSdk;
    }
}
