/*
 * Collects the absolute paths of the app's external files folders, falling back to the internal
 * files folder so the list is never empty.
 */
package com.jalvirex.fxc.mobile.account.tools;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folders this app may store files in: each mounted storage's app folder, and the internal
 * files folder when none is mounted.
 */
public class StorageHelper {
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            // Entries come back null for storage that is not currently available; those are
            // skipped.
            if (dir != null) {
                paths.add(dir.getAbsolutePath());
            }
        }
        if (paths.isEmpty()) {
            paths.add(context.getFilesDir().getAbsolutePath());
        }
        return paths;
    }
}
