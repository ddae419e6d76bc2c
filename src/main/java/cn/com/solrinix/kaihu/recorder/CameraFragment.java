/*
 * Takes a single photo with the chosen camera and hands the result to the PhotoListener. The view
 * is built in code; the camera is opened in surfaceCreated and released in surfaceDestroyed, so it
 * exists only while the preview surface does. A button press captures a JPEG, checks that it
 * decodes, writes it under DCIM and only then stores its path, size and Base64 text for the
 * getters. setUseBackCamera and setPhotoListener must be called before the surface is created,
 * because surfaceCreated reads both.
 */
package cn.com.solrinix.kaihu.recorder;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.solrinix.kaihu.callbacks.PhotoListener;
import cn.com.solrinix.kaihu.log.Logger2;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes one photo with the front or back camera: a preview with a button under it. The JPEG is
 * saved next to the recorded videos and kept as Base64; the picture goes to the PhotoListener
 * (null and false when the camera cannot be used).
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {

    private static final String TAG = "CameraFragment";
    /**
     * Picks the facing passed to findCamera; the back camera is used unless
     * setUseBackCamera(false) is called before the surface exists.
     */
    private boolean useBackCamera = true;
    private PhotoListener photoListener;
    private Camera camera;
    /**
     * The photo fields stay null or zero until a picture both decodes and is saved; each later
     * successful picture overwrites them.
     */
    private String photoPath;
    private long photoSize;
    private String photoBase64;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        root.addView(preview);
        TextView take = new TextView(getActivity());
        take.setText("拍照");
        take.setTextSize(20);
        take.setTextColor(Color.WHITE);
        take.setBackgroundColor(Color.rgb(0x1E, 0x6F, 0xD9));
        take.setPadding(48, 24, 48, 24);
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        root.addView(take, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return root;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If no camera faces the requested direction, findCamera returns id 0 and that camera
            // is opened instead.
            camera = Camera.open(findCamera(useBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT));
            // Uses the same preview rotation as the video recorder for the current display.
            camera.setDisplayOrientation(VideoRecordFragment.getPreviewRotation(getActivity()));
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Logger2.info(TAG, "camera: " + e);
            camera = null;
            photoListener.onPictureTaken(null, false);
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Example: with camera 0 facing back and camera 1 facing front, asking for
        // CAMERA_FACING_FRONT returns 1; asking for a facing that no camera has returns 0.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    private void takePicture() {
        // Presses before the camera opened, or after it failed or was released, are ignored.
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is passed, so data holds compressed JPEG bytes, the form that
        // both decodeByteArray and save work on.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                // save runs only once the bytes decode, because || short-circuits; if either step
                // fails the listener gets null and false, and the earlier size and Base64 are left
                // as they were.
                if (bitmap == null || !save(data)) {
                    photoListener.onPictureTaken(null, false);
                    return;
                }
                // The size is the JPEG byte count, not the decoded bitmap's memory; the Base64
                // text has no line breaks.
                photoSize = data.length;
                photoBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
                photoListener.onPictureTaken(bitmap, true);
            }
        });
    }

    private boolean save(byte[] jpeg) {
        // mkdirs runs every time and its result is not checked, so a folder that cannot be made
        // surfaces as the write below failing.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "browser-photos");
        dir.mkdirs();
        // The file is named after System.currentTimeMillis(), so a later photo gets a larger name
        // than an earlier one.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream on both paths, and photoPath is set only after the
        // whole write succeeded.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
            photoPath = file.getAbsolutePath();
            return true;
        } catch (Exception e) {
            Logger2.info(TAG, "save: " + e);
            return false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping and releasing here frees the camera whenever the preview surface goes away; the
        // null check covers a camera that never opened or already failed.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void setUseBackCamera(boolean useBackCamera) {
        this.useBackCamera = useBackCamera;
    }

    public void setPhotoListener(PhotoListener photoListener) {
        this.photoListener = photoListener;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public long getPhotoSize() {
        return photoSize;
    }

    public String getPhotoBase64() {
        return photoBase64;
    }
}
