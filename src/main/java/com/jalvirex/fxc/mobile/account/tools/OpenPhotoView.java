/*
 * The surface callbacks drive the camera lifecycle: surfaceCreated marks the surface ready and
 * opens the camera, and surfaceDestroyed clears the mark and releases it. openCamera attaches the
 * preview only while the surface is ready, and takePicture hands the JPEG to the PhotoCallback, or
 * null when nothing is open.
 */
package com.jalvirex.fxc.mobile.account.tools;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvirex.fxc.mobile.account.base.PhotoCallback;

/**
 * Camera preview that takes JPEG pictures. The camera is chosen by the way it faces
 * (DEFAULT_FACING unless set); it opens when the surface is ready and is released with it.
 */
public class OpenPhotoView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int DEFAULT_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private Camera camera;
    private int facing = DEFAULT_FACING;
    /**
     * Guards setPreviewDisplay: a camera opened before the surface exists is left without a
     * preview until surfaceCreated reopens it.
     */
    private boolean surfaceReady;
    private PhotoCallback jpegCallback;

    public OpenPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Only changes which camera the next open picks; a camera that is already open stays as it is.
     */
    public void setCameraFacing(int facing) {
        this.facing = facing;
    }

    public void setJpegCallback(PhotoCallback callback) {
        this.jpegCallback = callback;
    }

    public void openCamera(int facing) {
        // Releasing first keeps at most one Camera held by this view.
        releaseCamera();
        this.facing = facing;
        try {
            // Falls back to camera 0 when no camera faces the requested way.
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    id = i;
                    break;
                }
            }
            camera = Camera.open(id);
            camera.setDisplayOrientation(90);
            if (surfaceReady) {
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure the view counts as having no camera, so startPreview retries the
            // open and takePicture reports null.
            camera = null;
        }
    }

    public void startPreview() {
        if (camera == null) {
            openCamera(facing);
        } else {
            camera.startPreview();
        }
    }

    public void startPreview(int facing) {
        this.facing = facing;
        startPreview();
    }

    public void restartPreview() {
        stopPreview();
        startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The picture goes to the PhotoCallback; with no camera open it gets null. */
    public void takePicture() {
        if (camera == null) {
            if (jpegCallback != null) {
                // Callbacks must accept null data and a null camera for this case.
                jpegCallback.onPictureTaken(null, null);
            }
            return;
        }
        camera.takePicture(null, null, jpegCallback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set before openCamera so the new camera starts its preview on this surface.
        surfaceReady = true;
        openCamera(facing);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }
}
