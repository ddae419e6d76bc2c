/*
 * Each request gets one answer: onGranted when every permission is granted, or onDenied otherwise.
 */
package com.jalvirex.fxc.android.grand;

public interface PermissionCallback {
    void onGranted();

    /** the first permission that was refused */
    void onDenied(String permission);
}
