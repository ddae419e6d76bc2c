/*
 * Keeps one shared instance with a list of open requests, each pairing the asked permission array
 * with its callback. requestPermissions asks only for the missing permissions under request code
 * 0x6f. handleResult answers and removes the first request whose array matches exactly.
 */
package com.jalvirex.fxc.android.grand;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Asks for runtime permissions. Granted ones answer at once; the others answer when the activity
 * hands the result on through handleResult.
 */
public class PermissionManager {
    private static final int REQUEST_CODE = 0x6f;
    private static PermissionManager instance;
    private final List<Object[]> pending = new ArrayList<>();

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When every permission is already granted, the callback runs before
            // requestPermissions returns.
            callback.onGranted();
            return;
        }
        String[] asked = missing.toArray(new String[0]);
        pending.add(new Object[]{asked, callback});
        ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
    }

    public void handleResult(String[] permissions, int[] grantResults) {
        for (Iterator<Object[]> it = pending.iterator(); it.hasNext(); ) {
            Object[] request = it.next();
            // A match needs the same permissions in the same order; a result that matches no
            // request is ignored.
            if (!Arrays.equals((String[]) request[0], permissions)) {
                continue;
            }
            it.remove();
            PermissionCallback callback = (PermissionCallback) request[1];
            for (int i = 0; i < permissions.length; i++) {
                // An empty or short result array counts as refusal, and only the first refusal is
                // reported. For example, asking {CAMERA, RECORD_AUDIO} with results {GRANTED}
                // reports onDenied(RECORD_AUDIO).
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    callback.onDenied(permissions[i]);
                    return;
                }
            }
            callback.onGranted();
            return;
        }
    }
}
