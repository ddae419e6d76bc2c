/*
 * Reports a captured bitmap and a success flag to the host.
 */
package cn.com.solrinix.kaihu.callbacks;

import android.graphics.Bitmap;

public interface PhotoListener {
    void onPictureTaken(Bitmap picture, boolean success);
}
