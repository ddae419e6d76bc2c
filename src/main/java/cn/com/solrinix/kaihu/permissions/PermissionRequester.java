/*
 * Contract for asking for a set of permissions with a rationale and reporting grant or denial to a
 * callback.
 */
package cn.com.solrinix.kaihu.permissions;

/**
 * Asks for a group of permissions, with a rationale, and reports the outcome to the callback.
 */
public interface PermissionRequester {

    void requestPermissions(String[] permissions, String rationale, PermissionCallback callback);

    interface PermissionCallback {
        void onGranted(String[] permissions);

        void onDenied();
    }
}
