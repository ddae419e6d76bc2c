/*
 * Records one video with the legacy Camera and MediaRecorder APIs over a SurfaceView preview. When
 * the surface is created, the camera is opened and previewing, and the action button toggles
 * startRecording and stopRecording. startRecording hands the unlocked camera to the recorder,
 * writes a timestamped mp4 under DCIM/browser-photos and starts a CountdownThread; that thread
 * posts a ProgressUpdater every 10 ms and stops the recording itself when maxDuration runs out.
 * Each outcome, including a camera error or a pause, goes to the RecordListener as path, success
 * and milliseconds used. onPause releases the camera and onResume reopens it.
 */
package cn.com.solrinix.kaihu.recorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.solrinix.kaihu.callbacks.RecordListener;
import cn.com.solrinix.kaihu.log.Logger2;
import cn.com.solrinix.sdk.kaihu.R;

import java.io.File;
import java.util.List;

public class VideoRecordFragment extends Fragment implements SurfaceHolder.Callback {

    private RelativeLayout recordPage;
    private TextView actionButton;

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private TextView secondText;
    private View progressBar;

    private WindowManager windowManager;
    /**
     * Optional; every report is skipped while it is null.
     */
    private RecordListener recordListener;
    /**
     * Full length of the progress bar in pixels, refreshed on configuration change.
     */
    private int screenWidth;

    private MediaRecorder mediaRecorder;
    private Camera.Parameters cameraParams;
    private Context context;
    /**
     * Decides whether a click stops or starts; startRecording sets it before setup and resets it
     * if setup fails.
     */
    private boolean isRecording = false;
    private boolean useBackCamera = true; //是否用后置相机，true表示后置
    private long maxDuration = 10000;   //录制时长毫秒

    /**
     * Opened only while null, so openCamera can run on both resume and surface creation without
     * opening twice; releaseCamera sets it back to null.
     */
    private Camera camera = null;
    private int cameraId;
    private View rootView;
    /**
     * At most one is kept; stopRecording and startRecording stop and drop the previous one.
     */
    private CountdownThread countdownThread;

    private String saveDir = null;
    private String fileName = null;
    /**
     * Set by createOutputFile at each start and nulled when stop fails; every report passes
     * filePath != null as the success flag.
     */
    private String filePath = null;

    /**
     * Once a failed openCamera sets it, it stays true: later openCamera calls do nothing, the
     * recorder is not released on surface loss, and onPause reports failure instead of stopping.
     */
    private boolean cameraError = false;
    private String TAG = "WebViewRecordVideo";
    private Camera.AutoFocusCallback autoFocusCallback = null;

    /**
     * Draws one countdown frame on the UI thread: remaining time as seconds with two digits, plus
     * the bar width scaled by the remaining share of maxDuration.
     */
    private class ProgressUpdater implements Runnable {

        private long remainingMillis; //剩余毫秒数

        public ProgressUpdater(long remainingMillis) {
            this.remainingMillis = remainingMillis;
        }

        @Override
        public void run() {
            // For example, 2340 ms gives 340 / 10 = 34, so the text reads "2.34 s".
            String hundredths = "" + this.remainingMillis % 1000 / 10;
            if (hundredths.length() == 1) {
                hundredths += "0";
            }
            String text = this.remainingMillis / 1000 + "." + hundredths + " s"; //显示剩余时间
            secondText.setText(text);
            // For example, with screenWidth 1080 and 5000 of 10000 ms left, the bar is 540 px
            // wide.
            int progressWidth = (int) (screenWidth * ((float) this.remainingMillis / maxDuration)); //算出进度条宽度
            // The cast requires progressBar's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();  //取得LayoutParams
            layoutParams.width = progressWidth;
            progressBar.setLayoutParams(layoutParams);
        }
    }

    //录制倒计时线程，每10毫秒更新一次进度
    private class CountdownThread extends Thread {

        /**
         * Cleared on the UI thread by stopRecording or a restart; the loop checks it once per 10
         * ms tick.
         */
        private boolean running = true;
        /**
         * The initializer is always replaced by the constructor argument.
         */
        private long remainingTime = maxDuration;

        public CountdownThread(long remainingMillis) {
            this.remainingTime = remainingMillis;
        }

        /**
         * Read by stopRecording to derive the time used: with maxDuration 10000 and 6000 ms left,
         * the listener gets 4000.
         */
        public long getRemaining() {
            return this.remainingTime;
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * Each tick sleeps, posts the current value, then subtracts 10, so from 10000 it posts
         * 10000, 9990 … 0 and exits at -10 after 1001 ticks. The automatic stop fires only if
         * running is still set then; a manual stop clears running first, so the recording is
         * reported once.
         */
        @Override
        public void run() {
            try {
                while (remainingTime >= 0 && running) {
                    Thread.sleep(10);
                    // Views may only be changed on the main thread, so each frame goes through
                    // post.
                    secondText.post(new ProgressUpdater(remainingTime));
                    remainingTime -= 10;
                }
                if (running && remainingTime < 0) {
                    // Runs the stop and the report on the UI thread, reporting the full
                    // maxDuration as the time used.
                    actionButton.post(new Runnable() {
                        @Override
                        public void run() {
                            stopRecording();
                            if (recordListener != null) {
                                recordListener.onRecordFinished(filePath, filePath != null, maxDuration);
                            }
                        }
                    });
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only logs the outcome.
        autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    Logger2.info(TAG, "AutoFocus: success...");
                } else {
                    Logger2.info(TAG, "AutoFocus: failure...");
                }
            }
        };
        // Inflated without a parent; the camera is not touched here and waits for surfaceCreated.
        rootView = inflater.inflate(R.layout.ax_fragment_recordvideo, null);
        context = getActivity();
        recordPage = rootView.findViewById(R.id.recordPage);
        surfaceView = rootView.findViewById(R.id.capture_surfaceview);
        actionButton = rootView.findViewById(R.id.action);
        secondText = rootView.findViewById(R.id.second);
        progressBar = rootView.findViewById(R.id.progress);

        Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "fonts/axiconfont.ttf");
        actionButton.setTypeface(iconFont);
        actionButton.setText(R.string.startRecorderVideo);

        setupSurfaceHolder();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth(); //屏幕宽度

        // Shows a full bar and the full duration before any recording starts.
        secondText.post(new ProgressUpdater(maxDuration));
        return rootView;
    }

    private void setupSurfaceHolder() {
        SurfaceHolder holder = surfaceView.getHolder();// 取得holder
        holder.addCallback(this); // holder加入回调接口
        // The push-buffers type is what camera preview needed on early Android versions; later
        // versions set it automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so openCamera and startRecording can attach the preview and the recorder to it.
        surfaceHolder = holder;
        openCamera();
        // Installed only once a surface exists, so until then the button does nothing.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == actionButton.getId()) {
                    if (isRecording) {
                        // A manual stop reports maxDuration minus the time left, e.g. 10000 - 7000
                        // = 3000 ms used.
                        long remainingMillis = stopRecording();
                        if (recordListener != null) {
                            recordListener.onRecordFinished(filePath, filePath != null, maxDuration - remainingMillis);
                        }
                    } else {
                        startRecording();
                    }
                }
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the holder gone, a later startRecording fails on getSurface, and its catch reports
        // that as a failure; the camera itself is released in onPause.
        surfaceView = null;
        surfaceHolder = null;
        if (mediaRecorder != null) {
            // Skipped after a camera error; the reference is still dropped so a new recorder is
            // built next time.
            if (!cameraError) {
                mediaRecorder.release();
            }
            mediaRecorder = null;
        }
    }

    /**
     * Picks the camera id from useBackCamera, opens the camera only when none is held, then sets
     * the preview size and, when supported, continuous-picture focus, and attaches the preview to
     * the current holder. Any exception sets cameraError, shows a toast and reports a failure with
     * a null path and 0 ms.
     */
    public void openCamera() {
        if (!cameraError) {
            try {
                if (useBackCamera) {
                    cameraId = getBackCameraId();
                } else {
                    cameraId = getFrontCameraId();
                }
                if (camera == null) {
                    camera = Camera.open(cameraId);
                    // The cast relies on the context being the host Activity taken in
                    // onCreateView.
                    camera.setDisplayOrientation(getPreviewRotation((Activity) context));
                    Logger2.info(TAG, "camera.open");
                }
                if (camera != null) {
                    cameraParams = camera.getParameters();
                    Camera.Size previewSize = chooseSize(cameraParams);
                    cameraParams.setPreviewSize(previewSize.width, previewSize.height);
                    List<String> focusModes = cameraParams.getSupportedFocusModes();
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        //设置聚焦模式
                        cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    camera.setParameters(cameraParams);
                    // On resume this can run before the surface exists, with a null holder;
                    // surfaceCreated runs it again, reusing the open camera, to attach the real
                    // surface.
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
                cameraError = true;
                Toast.makeText(context, "初始化相机错误", Toast.LENGTH_SHORT).show();
                if (recordListener != null) {
                    recordListener.onRecordFinished(null, false, 0);
                }
            }
        }
    }

    /**
     * Read when a progress frame is drawn and when a countdown starts, so a change takes effect at
     * the next of those.
     */
    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    private Camera.Size chooseSize(Camera.Parameters parameters) {

        // Caps the preview width at 1920 px.
        return pickPreviewSize(parameters.getSupportedPreviewSizes(), 1920);
    }

    // 选取宽度不超过maxWidth的最大4:3尺寸，没有则取列表最后一个
    private Camera.Size pickPreviewSize(List<Camera.Size> prefSizes,
                                        int maxWidth) {
        Camera.Size result = null;

        for (Camera.Size size : prefSizes) {
            // Compares width/4 with height/3 in integer division: 1440x1080 gives 360 == 360 and
            // passes, while 1920x1080 gives 480 vs 360 and fails.
            boolean is43 = ((size.width / 4) == (size.height / 3));

            if (is43) {
                boolean isBiggerThanCurrent =
                        (result == null || size.width > result.width);

                // Keeps the widest qualifying size, at most maxWidth, whatever the list order.
                if (isBiggerThanCurrent && size.width <= maxWidth) {
                    result = size;
                }
            }
        }
        // With no 4:3 size under the cap, falls back to the last listed size; an empty list throws
        // here.
        if (result == null) {
            result = prefSizes.get(prefSizes.size() - 1);
        }
        return (result);
    }

    /**
     * An error from stop leaves no clip: filePath becomes null, which the listener takes as a
     * failure. The return value is the milliseconds left on a running countdown, or 0 if none is
     * running. The bar and text reset to full after 500 ms.
     */
    private long stopRecording() {
        try {
            // Finilize the recording
            mediaRecorder.stop();
            // reset keeps the recorder object, so the next startRecording reuses it instead of
            // creating one.
            mediaRecorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
            filePath = null;
        }

        actionButton.setText(R.string.startRecorderVideo);
        isRecording = false;

        long remainingMillis = 0;
        // A thread that already ended itself is left alone, and 0 is returned.
        if (countdownThread != null && countdownThread.isRunning()) {
            countdownThread.setRunning(false);
            remainingMillis = countdownThread.getRemaining();
            countdownThread = null;
        }
        actionButton.postDelayed(new ProgressUpdater(maxDuration), 500);
        return remainingMillis;
    }

    /**
     * The UI switches to recording state and a fresh countdown starts. If setup below throws, the
     * UI goes back and the listener gets a failure with a null path, as a camera error does.
     */
    private void startRecording() {
        actionButton.setText(R.string.stopRecorderVideo);
        isRecording = true;

        // Created once and then reused across recordings after reset.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }

        try {
            // The camera must be unlocked before MediaRecorder can take it.
            camera.unlock();
            mediaRecorder.setCamera(camera);

            // Step 2: Set sources
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // Step 3: Set a CamcorderProfile
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));

            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // The back camera uses the preview rotation, while the front camera uses
            // getRecordRotation, which differs only for ROTATION_0 and ROTATION_180 (270 and 90
            // instead of 90 and 270).
            if (useBackCamera) {
                mediaRecorder.setOrientationHint(getPreviewRotation((Activity) context));
            } else {
                mediaRecorder.setOrientationHint(getRecordRotation((Activity) context));
            }
            // Step 4: Set output file
            mediaRecorder.setOutputFile(createOutputFile());

            // Step 6: Prepare configured MediaRecorder
            mediaRecorder.prepare();
            mediaRecorder.start();
            Logger2.info(TAG, "af mRecorder.start()");
        } catch (Exception e) {

            e.printStackTrace();
            actionButton.setText(R.string.startRecorderVideo);
            isRecording = false;
            if (recordListener != null) {
                recordListener.onRecordFinished(null, false, 0);
            }
            return;
        }

        // Stops any leftover countdown so only one thread drives the bar and the automatic stop.
        if (countdownThread != null && countdownThread.isRunning()) {
            countdownThread.setRunning(false);
            countdownThread = null;
        }
        countdownThread = new CountdownThread(maxDuration);
        countdownThread.start();
    }

    public void setUseBackCamera(boolean useBackCamera) {
        this.useBackCamera = useBackCamera;
    }

    private int getFrontCameraId() {
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            // Returns the facing constant itself as the id passed to Camera.open, and falls back
            // to the back camera when the device lacks the front-camera feature.
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else { // no front-facing camera
            return getBackCameraId();
        }
    }

    private int getBackCameraId() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Safe to call repeatedly: it does nothing once the camera is null.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public static int getPreviewRotation(Activity activity) {

        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        // Maps display rotation to degrees: ROTATION_0 → 90, ROTATION_90 → 0, ROTATION_180 → 270,
        // ROTATION_270 → 180; any other value stays 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 90;
                break;
            case Surface.ROTATION_90:
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                degrees = 270;
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
        }
        Logger2.info("预览角度", degrees + "");
        return degrees;
    }

    // 录像方向角度
    public static int getRecordRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        // Maps ROTATION_0 → 270, ROTATION_90 → 0, ROTATION_180 → 90, ROTATION_270 → 180; any other
        // value stays 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 270;
                break;
            case Surface.ROTATION_90:
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                degrees = 90;
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
        }
        Logger2.info("录像角度", degrees + "");
        return degrees;
    }


    /**
     * The directory is resolved and created once per fragment, and the mkdirs result is not
     * checked. Each call makes a new name from System.currentTimeMillis and stores the full path
     * in filePath, which the listener later receives.
     */
    public String createOutputFile() {
        if (saveDir == null) {
            // 创建保存录制视频的视频目录
            File moviesPath = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File storagePath = new File(moviesPath.getAbsolutePath()
                    + File.separator + "browser-photos");

            storagePath.mkdirs();
            saveDir = storagePath.getAbsolutePath();
        }
        fileName = System.currentTimeMillis() + ".mp4";// mp4是视频格式
        filePath = saveDir + File.separator + fileName;

        return filePath;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //获取屏幕宽度
        screenWidth = windowManager.getDefaultDisplay().getWidth();
    }

    /**
     * An active recording is stopped before releaseCamera, so the recorder is done with the camera
     * first; it is reported with 0 ms used, not the elapsed time. After a camera error, every
     * pause reports failure again, on top of the report from openCamera.
     */
    @Override
    public void onPause() {
        if (!cameraError) {
            if (isRecording && mediaRecorder != null) {
                stopRecording();
                if (recordListener != null) {
                    recordListener.onRecordFinished(filePath, filePath != null, 0);
                }
            }
        } else {
            if (recordListener != null) {
                recordListener.onRecordFinished(null, false, 0);
            }
        }
        releaseCamera();

        super.onPause();
        Logger2.info(TAG, "onPause");
    }

    @Override
    public void onResume() {
        // Skipped inside openCamera after a camera error; otherwise it reopens the camera that
        // onPause released.
        openCamera();
        super.onResume();
        Logger2.info(TAG, "onResume");
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }
}
