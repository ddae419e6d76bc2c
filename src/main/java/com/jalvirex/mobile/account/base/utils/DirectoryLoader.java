/*
 * Returns at most one root: the primary external storage directory, and only while its state is
 * MEDIA_MOUNTED.
 */
package com.jalvirex.mobile.account.base.utils;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage roots the capture screens save images under.
 */
public class DirectoryLoader {
    /** The path of the mounted external storage, or an empty list when none is mounted. */
    public static List<String> getExtSDCardPaths() {
        List<String> paths = new ArrayList<>();
        // Read-only storage reports a different state, so it yields an empty list too.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }
}
