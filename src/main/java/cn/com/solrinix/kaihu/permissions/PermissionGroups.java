/*
 * Runtime permissions for each capture kind; video needs the photo permissions plus audio
 * recording.
 */
package cn.com.solrinix.kaihu.permissions;

import android.Manifest;

/**
 * The permissions each kind of capture needs.
 */
public class PermissionGroups {

    public static final String[] PHOTO = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] VIDEO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
