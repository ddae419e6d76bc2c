/*
 * Wraps a legacy android.hardware.Camera. It opens a camera picked by facing, chooses preview and
 * picture sizes, takes JPEG pictures, writes them to disk and reports back to a Handler by message
 * code. A typical run is open, setPreviewDisplay, initParameters or applyPreviewSize,
 * startPreview, then takePicture. The JPEG callback from takePicture saves the image and posts
 * message 11 with the bytes, and release ends the run. Most public methods do nothing while no
 * camera is open, so open must come first. The size search shares minPictureWidth and
 * maxPreviewWidth, and choosing a preview size also sets the picture size.
 */
package com.peltaren.module.open.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.peltaren.module.open.certificate.PhotoStorage;
import com.peltaren.module.open.data.GlobalData;
import com.peltaren.module.open.util.StoragePaths;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraController implements Camera.AutoFocusCallback {
    private int cameraFacing;
    private int displayRotation;

    private Context context;

    private final String logTag = "cc_camera";

    /**
     * Lower bound in pixels for a preferred picture width; supported sizes at or above it are
     * tried before narrower ones.
     */
    private int minPictureWidth = 1400;
    /**
     * Upper bound on preview width. findPreviewSize raises it to the screen width when the screen
     * is wider, and the raised value holds for later calls.
     */
    private int maxPreviewWidth = 1280;

    /**
     * Prepares for a later open. cameraFacing is a Camera.CameraInfo facing constant read by
     * findCameraId, and handler receives every result message.
     */
    public CameraController(Context context, Handler handler,
                            int cameraFacing, int displayRotation) {

        this.handler = handler;
        this.context = context;
        this.cameraFacing = cameraFacing;
        this.displayRotation = displayRotation;
    }

    /**
     * Wraps an already opened camera; only the camera field is set here.
     */
    public CameraController(Camera camera) {
        this.camera = camera;
    }

    private Handler handler;

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {

        }
    };

    private Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            try {
                // The image is written only when the picture format is JPEG, which
                // configurePictureSize sets. An exception here is printed and does not stop the
                // message below.
                if (camera.getParameters().getPictureFormat() == ImageFormat.JPEG) {

                    saveImage(data);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            // Message 11 carries the captured bytes and is posted whether or not saving succeeded.
            Message msg = handler.obtainMessage();
            msg.what = 11;
            msg.obj = data;

            handler.sendMessage(msg);
        }
    };


    private Camera.AutoFocusCallback cancelFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {

            camera.cancelAutoFocus();
        }
    };

    /**
     * Used by requestAutoFocus. After a successful focus pass it cancels auto-focus and ignores
     * any error from that call; a failed pass is only logged.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {

            Log.d(logTag, "---autoFoucs-------------->>" + success);

            if (success) {
                try {

                    camera.cancelAutoFocus();
                } catch (Exception e) {

                }

            }
        }
    };

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            // Each preview frame is posted as message 14 with the frame bytes as its object.
            Message msg = handler.obtainMessage();
            msg.what = 14;
            msg.obj = data;

            handler.sendMessage(msg);
        }
    };


    public boolean isOpen() {
        return camera != null;
    }

    private Camera camera;

    /**
     * Opens a camera only when none is held. A failed open is printed and leaves camera null, so
     * isOpen stays false.
     */
    public void open() {


        if (camera == null) {

            try {
                camera = Camera.open(findCameraId());

            } catch (Exception e) {

                e.printStackTrace();
            }


        }
    }


    /**
     * With exactly two cameras, returns the last index whose facing equals cameraFacing; with any
     * other count, the last back-facing index. Index 0 is the default when nothing matches. For
     * example, two cameras with back at 0, front at 1 and cameraFacing FRONT give 1.
     */
    private int findCameraId() {

        Camera.CameraInfo ci = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        int dest = 0;
        for (int i = 0; i < numCameras; i++) {

            Camera.getCameraInfo(i, ci);
            try {
                if (numCameras == 2) {

                    if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                        if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                            dest = i;
                        }

                    } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                        if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                            dest = i;
                        }
                    }

                } else if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                    dest = i;
                }

            } catch (RuntimeException e) {

                Log.e(logTag, "FrontCamera failed to open: " + e.getLocalizedMessage());
            }
        }
        return dest;
    }


    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {

        if (camera != null) {

            try {
                camera.setPreviewDisplay(surfaceHolder);

            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    public void startPreview() {

        if (camera != null) {

            try {
                camera.startPreview();

            } catch (Exception e) {

            }
        }
    }


    public void release() {

        if (camera != null) {

            // The preview callback is cleared before stopping so no frames arrive during release.
            // camera is then set to null, so isOpen turns false and open can run again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }


    public void setFlashMode(String mode) {

        if (camera != null) {

            // A mode the camera rejects makes setParameters throw; that exception is ignored and
            // the earlier flash mode stays.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {

            }
        }
    }

    public void setFocusMode(String mode) {

        if (camera != null) {

            try {

                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(mode);
                camera.setParameters(parameters);

            } catch (Exception e) {
            }
        }
    }

    /**
     * With a size given, sets it directly; with null, chooses a size itself. Both paths force JPEG
     * format and quality 100, and neither catches an exception from setParameters.
     */
    public void configurePictureSize(Camera.Size optimalPicSize) {

        if (camera != null) {

            Camera.Parameters cameraParameters = camera.getParameters();

            cameraParameters.setPictureFormat(ImageFormat.JPEG);

            List<Camera.Size> sizes = cameraParameters.getSupportedPictureSizes();

            if (optimalPicSize != null) {
                cameraParameters.setPictureSize(optimalPicSize.width, optimalPicSize.height);

                cameraParameters.setJpegQuality(100);
                camera.setParameters(cameraParameters);

                Log.d(logTag, optimalPicSize.width + "<--w-optimalPicSize---h---->" + optimalPicSize.height);
            } else {
                // Keeps the narrowest supported width between minPictureWidth and 3000, with later
                // entries winning ties. With widths 4000, 2592, 1600 and 1280, the scan keeps
                // 2592, then 1600. If no width is in that range, index 0 is used.
                int PicSize_position = 0;
                int target_w = 3000;

                // 取不小于最小宽度的最小尺寸
                for (int i = 0; i < sizes.size(); i++) {

                    if (sizes.get(i).width >= minPictureWidth && sizes.get(i).width <= target_w) {
                        target_w = sizes.get(i).width;
                        PicSize_position = i;
                    }
                }
                cameraParameters.setPictureSize(sizes.get(PicSize_position).width, sizes.get(PicSize_position).height);

                cameraParameters.setJpegQuality(100);
                camera.setParameters(cameraParameters);
                Log.d(logTag, sizes.get(PicSize_position).width + "<--w-pictureSize---h---->" + sizes.get(PicSize_position).height);
            }
        }
    }

    /**
     * Returns a preview size, or null when the caller should fall back to the display size.
     */
    private Camera.Size findPreviewSize() {

        Camera.Size optimalPreviewSize = findMatchingPreviewSize();

        // With no exact aspect-ratio match, the picture size falls back to configurePictureSize's
        // own choice and the preview is picked by width alone.
        if (optimalPreviewSize == null) {

            configurePictureSize(null);

            Camera.Parameters cameraParameters = camera.getParameters();
            List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();

            if (sizes != null) {

                int ViewWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

                // A screen wider than the cap raises the cap to the screen width and returns null,
                // so applyPreviewSize uses the display size this time.
                if (ViewWidth > maxPreviewWidth) {

                    maxPreviewWidth = ViewWidth;
                    return null;

                } else {
                    // Keeps the widest supported preview width not above maxPreviewWidth, with
                    // later entries winning ties; index 0 is used if every width is above it.
                    int PreviewSize_position = 0;
                    int target_w = 0;
                    for (int i = 0; i < sizes.size(); i++) {
                        if (sizes.get(i).width <= maxPreviewWidth && sizes.get(i).width >= target_w) {
                            target_w = sizes.get(i).width;
                            PreviewSize_position = i;
                        }
                    }
                    return sizes.get(PreviewSize_position);
                }

            } else {

                return null;
            }

        } else {

            return optimalPreviewSize;
        }
    }


    /**
     * Looks for a preview size whose width-to-height ratio exactly equals that of a picture size.
     * On a match it sets that picture size before returning the preview; null means no match.
     */
    private Camera.Size findMatchingPreviewSize() {

        List<Camera.Size> previewSizes, PictureSizes;
        int PreviewCount, PictureCount;
        int PreviewSizePosition = 0;
        int PictureSizePosition = 0;
        Camera.Parameters cameraParameters = camera.getParameters();
        previewSizes = cameraParameters.getSupportedPreviewSizes();
        PictureSizes = cameraParameters.getSupportedPictureSizes();


        List<Camera.Size> biggerSizes = new ArrayList<Camera.Size>();
        List<Camera.Size> smallerSizes = new ArrayList<Camera.Size>();


        // 照片尺寸按宽度升序排列
        for (PictureCount = PictureSizes.size(); PictureCount >= 0; PictureCount--) {

            // Each pass swaps out-of-order neighbours in place. The outer count starts at the list
            // size, and the extra passes only recheck an already sorted list.
            for (PictureSizePosition = 0; PictureSizePosition < PictureCount - 1; PictureSizePosition++) {

                if (PictureSizes.get(PictureSizePosition).width > PictureSizes.get(PictureSizePosition + 1).width) {

                    Camera.Size temp = PictureSizes.get(PictureSizePosition + 1);
                    PictureSizes.set(PictureSizePosition + 1, PictureSizes.get(PictureSizePosition));
                    PictureSizes.set(PictureSizePosition, temp);
                }
            }
        }

        // Splits the sorted picture sizes at minPictureWidth, so both lists keep ascending width
        // order.
        for (PictureSizePosition = 0; PictureSizePosition < PictureSizes.size(); PictureSizePosition++) {

            if (PictureSizes.get(PictureSizePosition).width >= minPictureWidth) {

                biggerSizes.add(PictureSizes.get(PictureSizePosition));
            } else {

                smallerSizes.add(PictureSizes.get(PictureSizePosition));
            }

        }


        // 预览尺寸按宽度升序排列
        for (PreviewCount = previewSizes.size(); PreviewCount >= 0; PreviewCount--) {

            for (PreviewSizePosition = 0; PreviewSizePosition < PreviewCount - 1; PreviewSizePosition++) {

                if (previewSizes.get(PreviewSizePosition).width > previewSizes.get(PreviewSizePosition + 1).width) {

                    Camera.Size temp = previewSizes.get(PreviewSizePosition + 1);
                    previewSizes.set(PreviewSizePosition + 1, previewSizes.get(PreviewSizePosition));
                    previewSizes.set(PreviewSizePosition, temp);
                }
            }
        }


        // First pass: previews from widest down, skipping any above maxPreviewWidth, each checked
        // against the picture sizes at or above minPictureWidth from smallest up. A match here
        // wins over the second pass, even for a narrower preview.
        for (PreviewSizePosition = previewSizes.size() - 1; PreviewSizePosition >= 0; PreviewSizePosition--) {

            if (previewSizes.get(PreviewSizePosition).width <= maxPreviewWidth) {

                for (PictureSizePosition = 0; PictureSizePosition < biggerSizes.size(); PictureSizePosition++) {

                    // Ratios are compared as doubles with ==, so only exact ratios match. 1280x720
                    // and 1920x1080 both reduce to 16/9, give the same double and match; near
                    // ratios do not.
                    if (previewSizes.get(PreviewSizePosition).width / (double) previewSizes.get(PreviewSizePosition).height
                            == biggerSizes.get(PictureSizePosition).width / (double) biggerSizes.get(PictureSizePosition).height) {

                        configurePictureSize(biggerSizes.get(PictureSizePosition));
                        return previewSizes.get(PreviewSizePosition);
                    }
                }
            }
        }


        // Runs only when no wide picture size matched, trying the narrower picture sizes from
        // widest down.
        for (PreviewSizePosition = previewSizes.size() - 1; PreviewSizePosition >= 0; PreviewSizePosition--) {

            if (previewSizes.get(PreviewSizePosition).width <= maxPreviewWidth) {

                for (PictureSizePosition = smallerSizes.size() - 1; PictureSizePosition >= 0; PictureSizePosition--) {

                    if (previewSizes.get(PreviewSizePosition).width / (double) previewSizes.get(PreviewSizePosition).height
                            == smallerSizes.get(PictureSizePosition).width / (double) smallerSizes.get(PictureSizePosition).height) {

                        configurePictureSize(smallerSizes.get(PictureSizePosition));
                        return previewSizes.get(PreviewSizePosition);

                    }
                }
            }

        }

        return null;

    }


    /**
     * Sets the preview size from findPreviewSize, or the display width and height when that
     * returns null. Parameters are read after findPreviewSize, so the picture size it set is kept.
     * If the camera rejects the size, the exception is ignored and the earlier parameters remain.
     */
    public void applyPreviewSize() {

        if (this.camera == null) {

            return;
        }


        Camera.Size optimalPreviewSize = findPreviewSize();

        Camera.Parameters cameraParameters = this.camera.getParameters();

        if (optimalPreviewSize != null) {
            Log.d(logTag, optimalPreviewSize.width + "<-------setPreviewSize--------->" + optimalPreviewSize.height);

            cameraParameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);

        } else {

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            int w = display.getWidth();
            int h = display.getHeight();

            cameraParameters.setPreviewSize(w, h);
        }

        try {

            this.camera.setParameters(cameraParameters);
        } catch (Exception e) {

        }
    }

    /**
     * Sets the preview and picture sizes of the open camera, as applyPreviewSize does.
     */
    public void initParameters() {
        applyPreviewSize();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

        Log.d(logTag, "--onAutoFocus------>>>" + success);
    }

    /**
     * Captures one picture, whose result arrives in jpegCallback. If takePicture throws, message 9
     * is posted after 500 ms.
     */
    public void takePicture() {

        if (camera != null) {

            try {
                Log.d(logTag, "---in_TAKE_PHOTO--->>>");

                camera.takePicture(shutterCallback, rawPictureCallback, jpegCallback);


            } catch (Exception e) {

                Log.d(logTag, "---tekePic-PHOTO_ERROR--->>>");

                handler.sendEmptyMessageDelayed(9, 500);
            }
        }

    }


    /**
     * Starts one focus pass handled by autoFocusCallback. Any exception is ignored, including the
     * one raised when no camera is open.
     */
    public void requestAutoFocus() {

        try {

            camera.autoFocus(autoFocusCallback);

        } catch (Exception e) {
        }
    }


    /**
     * Returns 0 while no camera is open; getPreviewHeight does the same.
     */
    public int getPreviewWidth() {
        int width = 0;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            width = parameters.getPreviewSize().width;
        }
        return width;
    }

    public int getPreviewHeight() {
        int height = 0;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            height = parameters.getPreviewSize().height;
        }
        return height;
    }


    /**
     * 保存照片
     */
    private void saveImage(byte[] jpgData) {
        // Nothing is saved when the root directory cannot be created.
        if (!PhotoStorage.createRootDir()) {
            return;
        }
        Bitmap image = null;
        try {
            // The JPEG bytes are decoded and then re-encoded as JPEG at quality 100, rather than
            // written as received.
            image = BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length);

            File photoFile;
            // frontSide selects the front path, recorded in GlobalData.frontPhotoPath. Otherwise
            // the back path is used and recorded in GlobalData.backPhotoPath.
            if (StoragePaths.frontSide) {

                //正面
                photoFile = new File(PhotoStorage.FRONT_PHOTO_PATH);
                GlobalData.frontPhotoPath = PhotoStorage.FRONT_PHOTO_PATH;


            } else {

                //反面
                photoFile = new File(PhotoStorage.BACK_PHOTO_PATH);
                GlobalData.backPhotoPath = PhotoStorage.BACK_PHOTO_PATH;

            }
            // The chosen path is already recorded in GlobalData before this write, so it stays set
            // even if writing fails; any exception is ignored.
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(photoFile));
            image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

        } catch (Exception e) {

        } finally {

            // Once a bitmap was decoded, it is recycled whether or not the write succeeded.
            if (image != null) {

                image.recycle();
            }
        }

    }

}
