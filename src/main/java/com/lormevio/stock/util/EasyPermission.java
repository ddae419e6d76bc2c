/*
 * Wraps Android runtime permission requests for a host that is an Activity or Fragment and also
 * implements PermissionCallback. A request first filters out permissions already granted. It then
 * either asks the system directly or, when any still-denied permission warrants a rationale, shows
 * a non-cancelable dialog whose positive button triggers the system request. The host must forward
 * its own onRequestPermissionsResult to the static method here, which splits the results into the
 * granted or denied callback. After a denial, showSettingsRationale can send the user to the app's
 * system settings page; below API 23 every request is reported as granted at once.
 */
package com.lormevio.stock.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermission {

    /**
     * Implemented by the host. Both callbacks receive the request code given to request, so a host
     * can tell several requests apart.
     */
    public interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Held as Object because the static helpers dispatch on its runtime type. with only accepts an
     * Activity, but the static request also takes either Fragment type.
     */
    private Object host;
    /**
     * The dialog button labels default to the platform OK and Cancel strings, and the builder
     * offers no setters for them.
     */
    @StringRes
    private int positiveButtonTextRes = android.R.string.ok;
    @StringRes
    private int negativeButtonTextRes = android.R.string.cancel;
    private String rationale;
    /**
     * Stays 0 when requestCode is never called, and is echoed back in every callback.
     */
    private int requestCode;
    private String[] permissions;

    private EasyPermission(Object host) {
        this.host = host;
    }

    public static EasyPermission with(Activity host) {
        return new EasyPermission(host);
    }

    public EasyPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public EasyPermission message(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public EasyPermission requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Reads the builder fields at this moment, so permissions, message and requestCode must be
     * called before it.
     */
    public void request() {
        request(host, rationale, positiveButtonTextRes, negativeButtonTextRes, requestCode, permissions);
    }

    /**
     * Request permissions.
     */
    public static void request(final Object host, final String rationale, @StringRes final int positiveButtonTextRes,
                               @StringRes final int negativeButtonTextRes, final int requestCode, final String... perms) {
        // Throws IllegalArgumentException unless the host is an Activity or Fragment implementing
        // PermissionCallback, which keeps the cast below from failing.
        checkCaller(host);
        final PermissionCallback caller = (PermissionCallback) host;

        // return if below Marshmallow
        if (!isMarshmallowOrAbove()) {
            // Before API 23 permissions are granted at install time, so the full list is reported
            // as granted without any check.
            caller.onPermissionsGranted(requestCode, Arrays.asList(perms));
            return;
        }

        // collect the permissions that are not granted yet
        final List<String> derpPerms = getDeniedPermissions(getActivity(host), perms);
        // Becomes true if at least one still-denied permission should show a rationale. Once it is
        // true, the short-circuit skips further shouldShowRationale calls.
        boolean shouldShowRationale = false;
        for (String perm : derpPerms) {
            if (shouldShowRationale || shouldShowRationale(host, perm)) {
                shouldShowRationale = true;
            }
        }

        if (derpPerms.isEmpty()) {
            // return if all permissions granted already
            caller.onPermissionsGranted(requestCode, Arrays.asList(perms));
        } else {
            // Only the missing permissions are requested. For example, with perms {CAMERA,
            // RECORD_AUDIO} and CAMERA already granted, deniedArray is {RECORD_AUDIO}.
            final String[] deniedArray = derpPerms.toArray(new String[derpPerms.size()]);
            if (shouldShowRationale) {
                final Activity activity;
                // Without an Activity the method returns here, and no callback is made.
                if ((activity = getActivity(host)) == null){
                    return;
                }
                // show request permissions launching dialog
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setPositiveButton(positiveButtonTextRes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doRequestPermissions(host, deniedArray, requestCode);
                            }
                        })
                        .setNegativeButton(negativeButtonTextRes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel reports only the still-denied permissions, not the full
                                // list. setCancelable(false) leaves the two buttons as the only
                                // way out of the dialog.
                                caller.onPermissionsDenied(requestCode, derpPerms);
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            } else {
                // request permissions directly
                doRequestPermissions(host, deniedArray, requestCode);
            }
        }
    }

    /**
     * Request permissions directly.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void doRequestPermissions(Object host, String[] perms, int requestCode) {
        checkCaller(host);
        // Dispatches by host type so that a Fragment host is asked through its own
        // requestPermissions rather than its Activity's.
        if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).requestPermissions(perms, requestCode);
        }
    }

    /**
     * Obtain request permissions result, and notify interface.
     */
    public static void onRequestPermissionsResult(Object host, int requestCode, String[] permissions, int[] grantResults) {
        // Expects the arguments of the host's own onRequestPermissionsResult. The two arrays are
        // index-aligned, so grantResults[i] belongs to permissions[i].
        checkCaller(host);

        PermissionCallback caller = (PermissionCallback) host;

        final List<String> denied = new ArrayList<>();
        // Example: permissions {CAMERA, CONTACTS} with results {GRANTED, DENIED} gives denied =
        // {CONTACTS} and the denied callback. An empty grantResults leaves denied empty and takes
        // the granted branch.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }

        if (denied.isEmpty()) {
            // On success the whole requested array is passed on, matching what request reports
            // when nothing was missing.
            caller.onPermissionsGranted(requestCode, Arrays.asList(permissions));
        } else {
            caller.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * Only if user denied perms with never ask again, this dialog will show.
     */
    public static boolean showSettingsRationale(final Object host, final String rationale, @StringRes final int positiveButtonText,
                                                @StringRes final int negativeButtonText, @Nullable final DialogInterface.OnClickListener cancelListener,
                                                List<String> perms) {
        // After a denial, a false rationale flag marks a permission the system will no longer
        // prompt for. The first such permission shows the settings dialog and ends the loop.
        for (String perm : perms) {
            if (!shouldShowRationale(host, perm)) {
                final Activity activity;
                if ((activity = getActivity(host)) == null) {
                    // Returns true even though no dialog was shown, because the host has no
                    // Activity.
                    return true;
                }
                // show settings launching dialog.
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in system settings, identified by
                                // a package URI built from the Activity's package name.
                                final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                startIntentForResult(host, intent);
                            }
                        })
                        .setNegativeButton(negativeButtonText, cancelListener)
                        .create()
                        .show();
                // Returns true once the dialog is shown. A null cancelListener leaves the negative
                // button only dismissing the dialog.
                return true;
            }
        }
        // False means every permission can still be asked again, so the caller may call request
        // once more instead.
        return false;
    }

    /**
     * Start intent.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void startIntentForResult(Object host, Intent intent) {
        // The host receives the settings result in onActivityResult under request code 16061. A
        // host of any other type starts nothing.
        if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, 16061);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, 16061);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivityForResult(intent, 16061);
        }
    }


    /////////////////////////////
    //             Tools
    /////////////////////////////

    /**
     * All callers should be activity or fragment.
     */
    private static void checkCaller(Object host) {
        // request, doRequestPermissions and onRequestPermissionsResult all run both checks. Misuse
        // therefore fails fast with a message instead of a ClassCastException.
        if (!((host instanceof Fragment) || (host instanceof Activity) || (host instanceof android.app.Fragment))) {
            throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
        }
        if (!(host instanceof PermissionCallback)) {
            throw new IllegalArgumentException("Caller must implement PermissionCallback.");
        }
    }

    /**
     * Get activity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Activity getActivity(Object host) {
        // Returns null for unsupported host types and for a Fragment that is not attached to an
        // Activity.
        if (host instanceof Activity) {
            return ((Activity) host);
        } else if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        } else if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).getActivity();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRationale(Object host, String perm) {
        // Each host type uses its own rationale query, and any other object gets false.
        if (host instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
        } else if (host instanceof Fragment) {
            return ((Fragment) host).shouldShowRequestPermissionRationale(perm);
        } else if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).shouldShowRequestPermissionRationale(perm);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Activity activity, String... perms) {
        // Keeps the input order and any duplicates. Activity.checkSelfPermission exists only from
        // API 23, hence the TargetApi annotation and the version check in request.
        final List<String> deinePerms = new ArrayList<>();
        for (String perm : perms) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                deinePerms.add(perm);
            }
        }
        return deinePerms;
    }

    public static boolean isMarshmallowOrAbove() {
        // API 23 is the first level with runtime permissions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
