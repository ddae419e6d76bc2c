/*
 * Inflates a layout holding a SurfaceView and opens the camera once that surface exists, choosing
 * front or back from IdentityPhotoActivity.imageType. takePicture autofocuses only while the
 * shared cameraFocused flag is false, and the JPEG callback stores the bytes in State, freezes the
 * preview and broadcasts within this app.
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.activitys.IdentityPhotoActivity;
import com.jalvirex.mobile.account.base.State;

import java.io.IOException;

/**
 * Camera preview of the ID-card screen. A photo taken is stored in State and announced with the
 * broadcast com.jalvirex.mobile.takephoto, which IdentityPhotoActivity waits for.
 */
public class IdentityPhotoView extends FrameLayout {
    public static final String ACTION_TAKE_PHOTO = "com.jalvirex.mobile.takephoto";
    private static final int FRONT_CAMERA = 1;
    /** Set when the camera has focused; reset by the screen when it switches cameras. */
    public static boolean cameraFocused;

    private final SurfaceHolder holder;
    private Camera camera;

    public IdentityPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout is added to this view, and the lookup finds the
        // SurfaceView inside it.
        SurfaceView surface = (SurfaceView) LayoutInflater.from(context)
                .inflate(R.layout.control_photo_view, this, true).findViewById(R.id.photo_view);
        holder = surface.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Type 3 means the front camera; any other type opens the back one.
                open("3".equals(IdentityPhotoActivity.imageType) ? FRONT_CAMERA : 0);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        });
    }

    /** Opens the front (1) or back (0) camera and starts its preview. */
    public void open(int cameraType) {
        // Returns while a camera is open, so switching cameras needs close first.
        if (camera != null) {
            return;
        }
        int facing = cameraType == FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    return; // the camera is busy or unavailable
                }
                break;
            }
        }
        // Still null when no camera faces the requested way, so nothing is shown.
        if (camera == null) {
            return;
        }
        try {
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // Releases the camera when the preview cannot attach to the surface.
            close();
        }
    }

    public void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Takes a photo, after focusing unless the camera has focused already. */
    public void takePicture() {
        if (camera == null) {
            return;
        }
        if (cameraFocused) {
            camera.takePicture(null, null, jpegCallback);
        } else {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera focused) {
                    // Only a successful focus is remembered; after a failure the next shot focuses
                    // again.
                    cameraFocused = success;
                    // The picture is taken whether or not focusing succeeded.
                    focused.takePicture(null, null, jpegCallback);
                }
            });
        }
    }

    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera taken) {
            // Stored before the broadcast so the receiving screen can already read the bytes.
            State.getState().setByteImage(data);
            // The preview stays frozen on the captured frame, and the camera stays held until
            // close.
            taken.stopPreview();
            // setPackage limits delivery to receivers in this app.
            getContext().sendBroadcast(new Intent(ACTION_TAKE_PHOTO).setPackage(getContext().getPackageName()));
        }
    };
}
