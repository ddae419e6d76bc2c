package com.jalvirex.fxc.mobile.account.base;

import android.hardware.Camera;

/**
 * Gets the JPEG picture that {@link com.jalvirex.fxc.mobile.account.tools.OpenPhotoView} takes.
 */
public interface PhotoCallback extends Camera.PictureCallback {
}
