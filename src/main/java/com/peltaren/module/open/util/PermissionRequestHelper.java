/*
 * Requests one runtime permission picked by its position in a fixed six-entry list. That position
 * is both the request code and the index into the R.array.permissions rationale texts, so the two
 * must stay in the same order. The callback runs directly only when the permission is already
 * granted. Otherwise the system prompt is shown, sometimes after a non-cancelable rationale
 * dialog, and its outcome reaches the activity's own onRequestPermissionsResult with the index as
 * request code.
 */
package com.peltaren.module.open.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.peltaren.module.open.R;

/**
 *
 * 安卓运行时动态权限申请工具类
 *
 */

public class PermissionRequestHelper {
    private static final String TAG = "e";
    public interface PermissionGrantedCallback {
        void onPermissionGranted(int requestCode);
    }

    private static final String[] permissionList = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * 向系统申请权限
     *
     * @param activity 发起权限申请的activity
     * @param permissionIndex 要申请的权限在列表中的下标
     * @param callback 权限通过后的回调
     */
    public static void requestPermissionByIndex(Activity activity,
                                                final int permissionIndex, PermissionGrantedCallback callback) {
        if (activity == null) {
            return;
        }

        // An out-of-range index, like a null activity, returns silently without calling the
        // callback.
        if (permissionIndex < 0 || permissionIndex >= permissionList.length) {
            return;
        }
        final String permission = permissionList[permissionIndex];

        int permissionState;

        // A RuntimeException from the check also ends the call silently.
        try {
            permissionState = ActivityCompat.checkSelfPermission(activity,
                    permission);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // When the platform asks for a rationale, the request waits until the user taps OK in
            // the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permission)) {
                showRationale(activity, permissionIndex, permission);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission}, permissionIndex);
            }
        } else {

            // callback must be non-null on this path; it runs synchronously within this call.
            callback.onPermissionGranted(permissionIndex);
        }
    }

    private static void showRationale(final Activity activity,
                                      final int permissionIndex, final String permission) {
        // The rationale text is looked up by permissionIndex, so the resource array needs at least
        // as many entries as permissionList.
        String permissionRationale = activity
                .getResources().getStringArray(R.array.permissions)[permissionIndex];

        String message = "Rationale: " + permissionRationale;
        showMessageDialog(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request the permission
                ActivityCompat
                        .requestPermissions(activity, new String[]{permission},
                                permissionIndex);
                Log.d(TAG,
                        "showMessageOKCancel requestPermissions:"
                                + permission);
            }
        });

    }
    private static void showMessageDialog(Activity activity, String message,
                                          DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton("OK", okListener).setCancelable(false)
                .create().show();
    }
}
