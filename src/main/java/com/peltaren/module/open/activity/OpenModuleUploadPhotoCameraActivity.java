/*
 * Shows a camera preview, takes one picture and hands it to the rest of the module through
 * GlobalData as a Base64 string with a success flag. On Android M and later it asks for three
 * permissions by index through PermissionRequestHelper. It opens the camera chosen by the
 * "position" extra when the surface appears, and opens it again when a grant arrives after the
 * surface already exists. A picture is taken when the confirm button is pressed, or through
 * requestCapture once permissions are granted, but only while previewing is true. The JPEG is then
 * decoded, flipped and rotated by the preview angle, cropped to the area between the top mask and
 * the bottom bar, saved, recompressed and encoded before the activity finishes.
 */
package com.peltaren.module.open.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltaren.module.open.R;
import com.peltaren.module.open.bases.OpenModuleBaseActivity;
import com.peltaren.module.open.data.GlobalData;
import com.peltaren.module.open.certificate.PhotoStorage;
import com.peltaren.module.open.util.Base64Utils;
import com.peltaren.module.open.util.BitmapUtils;
import com.peltaren.module.open.util.PermissionRequestHelper;
import com.peltaren.module.open.util.ToastUtils;
import com.peltaren.module.open.views.CameraController;
import com.peltaren.module.open.views.UpdateDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：自定义相机界面
 */
public class OpenModuleUploadPhotoCameraActivity extends OpenModuleBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    SurfaceView surfaceView;
    Camera camera;
    SurfaceHolder surfaceHolder;
    boolean previewing;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    /**
     * Static, so the facing last opened carries over into the next instance of this activity;
     * openCameraByPosition and openSwitchedCamera set it on each open, and flipAndRotateBitmap
     * reads it to choose the mirror.
     */
    private static boolean useFrontCamera = true;
    private ImageView switchCameraButton;
    private TextView topMaskText;
    private RelativeLayout takePhotoLayout;
    private ImageView confirmButton;
    private ImageView cancelButton;
    /**
     * Degrees passed to setDisplayOrientation by updateDisplayOrientation; the save callback
     * rotates the captured picture by the negative of this value.
     */
    private int previewOrientation;
    private String logTag = "UploadPhotoCamera";
    /**
     * Index of the open camera in Camera.getCameraInfo numbering, read by
     * updateDisplayOrientation; it stays 0 until a camera is opened.
     */
    int cameraId = 0;
    /**
     * From the "position" extra: with two cameras, 0 opens the back camera and 1 the front; any
     * other value opens none.
     */
    private int cameraPosition;
    /**
     * From the "ratio" extra; passed to saveHeadPhoto and as both size arguments of
     * compressImageFile.
     */
    private int ratio;
    /**
     * The three grant flags are set only in onRequestPermissionsResult, and tryStartCapture needs
     * all of them.
     */
    private boolean cameraGranted = false;
    private boolean storageGranted = false;
    private boolean storageWriteGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo_camera);
        Intent intent = getIntent();
        this.cameraPosition = intent.getIntExtra("position", 0);
        this.ratio = intent.getIntExtra("ratio", 0);

        this.topLayout = (LinearLayout) findView(R.id.ll_top);
        this.bottomLayout = (LinearLayout) findView(R.id.ll_bottom);
        this.topMaskText = (TextView) findView(R.id.tv_top_mask);
        this.takePhotoLayout = (RelativeLayout) findView(R.id.rl_takephoto);
        this.confirmButton = (ImageView) findView(R.id.img_photo_confirm);
        this.cancelButton = (ImageView) findView(R.id.img_photo_cancle);
        this.surfaceView = (SurfaceView) findView(R.id.surfaceView_head_photo);
        this.switchCameraButton = (ImageView) findView(R.id.img_change);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.switchCameraButton.setOnClickListener(this);
        this.surfaceHolder = this.surfaceView.getHolder();
        // The callback opens the camera once the surface exists, so no camera is opened here;
        // before M, permissions are granted at install, so only availability is checked.
        this.surfaceHolder.addCallback(new SurfaceStateCallback());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkCameraAvailable();
        } else {
            // Indices 1, 4 and 5 are requested back to back, and capture waits in tryStartCapture
            // for all three grants.
            PermissionRequestHelper.requestPermissionByIndex(context, 1, permissionCallback);
            PermissionRequestHelper.requestPermissionByIndex(context, 4, permissionCallback);
            PermissionRequestHelper.requestPermissionByIndex(context, 5, permissionCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A request made while another one's dialog is open comes back empty: it is asked again
        // after that one's answer.
        if (grantResults == null || grantResults.length == 0) {
            interruptedRequests.add(requestCode);
            return;
        }
        // A denial finishes the activity and a grant sets its flag; either way tryStartCapture
        // runs, which captures only after the third grant and only if a preview is running.
        switch (requestCode) {
            case 1:
                if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    cameraGranted = true;
                    // A surface made before the grant could not open the camera: open it now.
                    if (camera == null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                        new SurfaceStateCallback().surfaceCreated(surfaceHolder);
                    }
                }
                tryStartCapture();
                break;

            case 4:
                if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    storageGranted = true;
                }
                tryStartCapture();
                break;

            case 5:
                if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    storageWriteGranted = true;
                }
                tryStartCapture();
                break;

            default:
                break;
        }
        // Re-asks one queued request per answer, oldest first, so each dialog shows alone; nothing
        // is asked once the activity is finishing.
        if (!isFinishing() && !interruptedRequests.isEmpty()) {
            PermissionRequestHelper.requestPermissionByIndex(context, interruptedRequests.remove(0), permissionCallback);
        }
    }

    private final List<Integer> interruptedRequests = new ArrayList<>();
    private PermissionRequestHelper.PermissionGrantedCallback permissionCallback = new PermissionRequestHelper.PermissionGrantedCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Only index 1 starts capture from this callback; grants for 4 and 5 are ignored here.
            if (requestCode == 1) {
                requestCapture();
            }
        }
    };

    private void tryStartCapture() {
        if (cameraGranted && storageGranted && storageWriteGranted) {
            requestCapture();
        }
    }

    /**
     * Opens and releases camera 0 only to test that it can be opened. On success requestCapture
     * runs, which takes no picture unless a preview is already running; on failure the error
     * dialog ends the activity when dismissed.
     */
    private boolean checkCameraAvailable() {
        boolean cameraAvailable = true;
        Camera c = null;
        try {
            c = Camera.open(0);
            c.release();
            requestCapture();
        } catch (Exception e) {
            cameraAvailable = false;
            e.printStackTrace();
            showCameraErrorDialog();
        }
        return cameraAvailable;
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes the activity, so the user
     * leaves a camera error only by closing this screen.
     */
    private void showCameraErrorDialog() {
        UpdateDialog.UpdateDialogBuilder builder = new UpdateDialog.UpdateDialogBuilder(context);
        builder.setTitle("提示");
        builder.setMessage("照相机未启动,请设置允许开启摄像头");
        builder.setCancelable(false);
        builder.setDividerVisibility(View.GONE);
        builder.setPositiveButton("好的",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OpenModuleUploadPhotoCameraActivity.this.finish();
                }
            });
        builder.show();
    }

    private final class SurfaceStateCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(logTag, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(logTag, "surfaceCreated");
            // Kept so the switch button can attach a newly opened camera to the same surface.
            surfaceHolder = holder;
            try {
                // If no camera matched or opened, camera is null and setPreviewDisplay throws; the
                // catch then shows the error dialog, unless the camera permission is still being
                // asked for, whose grant opens the camera again.
                camera = openCameraByPosition();

                camera.setPreviewDisplay(holder);
                startPreview();
            } catch (Exception e) {
                if (null != camera) {
                    camera.release();
                    camera = null;
                    showCameraErrorDialog();
                } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    showCameraErrorDialog();
                }
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(logTag, "surfaceDestroyed");
            // Stops and releases the camera when the surface goes away and clears previewing, so
            // capturePhoto ignores later requests; if any step throws, the field is still cleared.
            if (null != camera) {
                try {
                    camera.stopPreview();
                    camera.setPreviewCallbackWithBuffer(null);
                    camera.release();
                    camera = null;
                    previewing = false;
                } catch (Exception e) {
                    camera = null;
                }
            }
        }

    }

    /**
     * Passed to takePicture together with the empty raw callback; only pictureSaveCallback handles
     * the data.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {

        }
    };

    Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    /**
     * Receives the JPEG bytes from takePicture and turns them into the head photo file. Unless the
     * folder cannot be made, which only shows a toast, it ends with finish, and it sets isSuccess
     * to "0" when the save failed.
     */
    Camera.PictureCallback pictureSaveCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            boolean saved = false;
            try {
                if (!PhotoStorage.createRootDir()) {
                    ToastUtils.showToast(context, "无法创建文件夹");
                    return;
                }
                // A save that fails leaves no older photo behind to be sent instead.
                PhotoStorage.deleteFile(PhotoStorage.getHeadPhotoPath());

                BitmapFactory.Options opts = new BitmapFactory.Options();
                InputStream isBm = new ByteArrayInputStream(data);
                Bitmap srcBmp = (new SoftReference<Bitmap>(BitmapFactory.decodeStream(isBm, null, opts))).get();
                Bitmap rotateMap = (new SoftReference<Bitmap>(flipAndRotateBitmap(-previewOrientation, srcBmp))).get();
                // The crop comes after rotation because cropToPreviewArea removes rows from the
                // top and bottom, which match the screen only once the picture is upright.
                Bitmap croppedMap = cropToPreviewArea(rotateMap);

                // saved stays false if any earlier step throws, and the check below relies on
                // that.
                saved = PhotoStorage.saveHeadPhoto(context, croppedMap, ratio);

                BitmapUtils.recycleBitmap(srcBmp);
                BitmapUtils.recycleBitmap(rotateMap);
                BitmapUtils.recycleBitmap(croppedMap);
                System.gc();
            } catch (Exception e) {
                Log.i(logTag, "Picture Failed" + e.toString());
            }

            // When decoding, cropping or saving failed, the photo file may be an older one: the
            // page is told of the failure instead.
            if (!saved) {
                GlobalData.picInfo.isSuccess = "0";
                finish();
                return;
            }
            // Reached only after a successful save; the path is stored globally before compression
            // and encoding.
            GlobalData.headPhotoPath = PhotoStorage.getHeadPhotoPath();
            finishWithPicture(GlobalData.headPhotoPath);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_photo_confirm) {
            capturePhoto();
        } else if (id == R.id.img_photo_cancle) {
            finish();
        } else if (id == R.id.img_change) {
            // Switching reuses the holder kept by surfaceCreated and restarts the preview, which
            // recomputes the orientation for the new cameraId.
            try {
                camera = openSwitchedCamera();
                camera.setPreviewDisplay(surfaceHolder);
                startPreview();
            } catch (Exception e) {
                if (null != camera) {
                    camera.release();
                    camera = null;
                    showCameraErrorDialog();
                }
            }
        }
    }

    /**
     * Capture entry for the permission paths; it goes through capturePhoto and so also needs a
     * running preview.
     */
    private void requestCapture() {
        capturePhoto();
    }

    private void capturePhoto() {
        try {
            // previewing becomes true only after startPreview succeeds, so a request made before
            // the surface exists takes no picture; errors from takePicture are only printed.
            if (previewing) {
                camera.takePicture(shutterCallback, rawPictureCallback, pictureSaveCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap cropToPreviewArea(Bitmap originBitmap) {
        int height = originBitmap.getHeight();
        int width = originBitmap.getWidth();

        // UNSPECIFIED lets each view report the height its content wants, so the crop uses that
        // height and not a laid-out size.
        int topWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int topHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topMaskText.measure(topWidth, topHeight);
        // The views' heights are on the screen, where the preview fills the surface view: they are
        // scaled to the picture's height.
        int top = topMaskText.getMeasuredHeight() * height / surfaceView.getHeight();

        int bottomWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int bottomHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        takePhotoLayout.measure(bottomWidth, bottomHeight);
        int bottom = takePhotoLayout.getMeasuredHeight() * height / surfaceView.getHeight();

        // Removes the top mask and bottom bar heights. Example: 1080x1920 bitmap, top 200, bottom
        // 300 gives a 1080x1420 bitmap from y=200.
        Bitmap cropped = Bitmap.createBitmap(originBitmap, 0, top, width, height - top - bottom, new Matrix(), true);

        return cropped;
    }

    /**
     * 开始预览
     */
    private void startPreview() {
        if (camera == null) {
            Log.e("devuser", "null == mCamera");
            return;
        }
        try {
            // When a preview is already running it is stopped first, because orientation and
            // preview size are set before startPreview is called again.
            if (previewing) {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            updateDisplayOrientation();

            CameraController ctrl = new CameraController(camera);
            ctrl.applyPreviewSize();

            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开相机
     */
    private Camera openCameraByPosition() {
        // Scans every camera and opens the one that matches the camera count and cameraPosition;
        // only counts of one and two are handled, so any other count returns null. With one
        // camera, only a back-facing one is opened and the switch button is hidden.
        Camera camera = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            try {
                if (numberOfCameras == 2) {
                    switchCameraButton.setVisibility(View.VISIBLE);
                    if (cameraPosition == 0) {
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            useFrontCamera = false;
                            camera = Camera.open(i);
                            cameraId = i;
                        }

                    } else if (cameraPosition == 1) {
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            useFrontCamera = true;
                            camera = Camera.open(i);
                            cameraId = i;
                        }

                    }

                } else if (numberOfCameras == 1) {
                    switchCameraButton.setVisibility(View.GONE);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        useFrontCamera = false;
                        camera = Camera.open(i);
                        cameraId = i;
                    }
                }

            } catch (RuntimeException e) {
                Log.e(logTag, "FrontCamera failed to open: " + e.getLocalizedMessage());
            }
        }
        return camera;
    }

    private Camera openSwitchedCamera() {
        Camera c = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // Toggles useFrontCamera and releases the current camera before opening the opposite
            // one, whose index becomes cameraId. Returns null when no camera faces the other way.
            if (useFrontCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                useFrontCamera = false;
                releaseCamera();
                c = Camera.open(i);
                cameraId = i;
                return c;
            } else if (!useFrontCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                useFrontCamera = true;
                releaseCamera();
                c = Camera.open(i);
                cameraId = i;
                return c;
            }
        }
        return c;
    }

    // 设置预览照片时的方向，方法一 根据后置摄像头+方向(顺时针) – 前置摄像头+方向(顺时针)
    public void updateDisplayOrientation() {
        if( context == null ){
            return;//防止崩溃
        }
        
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // 获得手机的方向
            int angle = 0;
            // rotation is how far the display is turned from its natural orientation; the switch
            // maps the Surface constants to degrees.
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    angle = 0;
                break;
                case Surface.ROTATION_90:
                    angle = 90;
                break;
                case Surface.ROTATION_180:
                    angle = 180;
                break;
                case Surface.ROTATION_270:
                    angle = 270;
                break;
            }
    
            // 根据手机的方向计算相机预览画面应该选择的角度
            int displayOrientation;
            // Front cameras are mirrored, so their sum is negated. Example: a front camera with
            // orientation 270 at rotation 0 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 =
            // 90. A back camera with orientation 90 at rotation 90 gives (90 - 90 + 360) % 360 =
            // 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientation = (info.orientation + angle) % 360;
                displayOrientation = (360 - displayOrientation) % 360;
            } else {
                displayOrientation = (info.orientation - angle + 360) % 360;
            }
            camera.setDisplayOrientation(displayOrientation);
            // Stored so the save callback can apply this angle to the captured data, which
            // setDisplayOrientation does not rotate.
            previewOrientation = displayOrientation;
        } catch (Exception e) { 
            e.printStackTrace();
        }
    }

    /**
     * 翻转照片
     */
    public static Bitmap flipAndRotateBitmap(int angle, Bitmap bitmap) {

        Matrix matrix = new Matrix();
        // Front: (1,-1) flips the picture top to bottom. Back: (-1,-1) is a 180-degree turn, so
        // with an angle of -90 the total turn is 90 degrees.
        if (useFrontCamera) {
            matrix.postScale(1, -1);
        } else {
            matrix.postScale(-1, -1);
        }

        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * 释放相机资源
     */
    private void releaseCamera() {
        // The current camera has to be released before openSwitchedCamera opens the other one.
        if (null != camera) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void finishWithPicture(String filePath) {
        // Rewrites the saved file in place, passing the same path as source and destination and
        // ratio for both size arguments.
        boolean success = BitmapUtils.compressImageFile(context, filePath, filePath, ratio, ratio);
        String strContent = "";
        try {
            // On an encoding error picData becomes the empty string, while isSuccess still follows
            // only the compression result.
            strContent = Base64Utils.encodeFileToBase64(filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        GlobalData.picInfo.picData = strContent;
        GlobalData.picInfo.picType = "jpg";
        if (success) {
            GlobalData.picInfo.isSuccess = "1";
        } else {
            GlobalData.picInfo.isSuccess = "0";
        }
        finish();
    }

}
