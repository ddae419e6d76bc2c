/*
 * Checks, requests and dispatches runtime permissions. requestPermissions either asks the system
 * at once or first shows the rationale in a dialog. The host activity must forward its own
 * onRequestPermissionsResult to the static method of the same name, which splits the answer into
 * granted and denied lists, calls each receiver's PermissionCallbacks and, when nothing was
 * denied, invokes the receiver's annotated methods. The request code is the only link between a
 * request and the methods run afterwards.
 */
package cn.com.solrinix.kaihu.easypro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions for the capture module: checks them, asks for them (with the rationale
 * first when the system says the user should be told why), and hands the system's answer to the
 * receivers' callbacks and to their methods marked with {@link AfterPermissionGranted}.
 */
public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Returns true only when every permission is granted to this process's pid and uid; an
        // empty list yields true.
        for (String perm : perms) {
            if (context.checkPermission(perm, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                          final String... perms) {
        boolean explain = false;
        for (String perm : perms) {
            // The dialog is shown if at least one permission needs explaining; the |= keeps
            // looping but never turns a true back to false. Below SDK 23 the rationale is never
            // asked for.
            explain |= Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(perm);
        }
        if (!explain) {
            activity.requestPermissions(perms, requestCode);
            return;
        }
        // The dialog cannot be cancelled, so the user must choose OK, which runs the system
        // request, or Cancel, which reports every requested permission as denied without asking
        // the system.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the activity hears of this denial; no other receiver is told and no
                        // annotated method runs.
                        if (activity instanceof PermissionCallbacks) {
                            ((PermissionCallbacks) activity).onPermissionsDenied(requestCode, Arrays.asList(perms));
                        }
                    }
                })
                .show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read in step with permissions, index by index. Example: [CAMERA,
        // RECORD_AUDIO] with [GRANTED, DENIED] gives granted=[CAMERA] and denied=[RECORD_AUDIO],
        // so both callbacks fire and no annotated method runs.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            // Annotated methods run for any receiver, even one without PermissionCallbacks, but
            // only when nothing was denied; an empty permissions array counts as nothing denied.
            if (denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // Walks from the receiver's class up through every superclass, so annotated methods
        // declared in a parent class are found too.
        for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                if (annotation != null && annotation.value() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        // setAccessible lets private annotated methods be invoked; any failure,
                        // including an exception thrown by the method itself, is rethrown
                        // unchecked with the method's name.
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (Exception e) {
                        throw new RuntimeException("cannot run " + method, e);
                    }
                }
            }
        }
    }
}
