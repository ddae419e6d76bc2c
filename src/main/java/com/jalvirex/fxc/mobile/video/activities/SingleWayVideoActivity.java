/*
 * Records a short video with the front camera, lets the user play it back, then uploads the file
 * and submits the server's key and path for face verification. The camera opens and previews when
 * the window gains focus. The record button's tag switches between startRecording and
 * stopRecording. RecordTimerTask ticks once a second to update elapsed time and progress, and
 * stops recording at maxDuration. The recorder, player, upload and delete steps share camera,
 * videoRecorder, timer, recordedSeconds, playState and the static videoFilePath. A verification
 * code of 0 reports "0" and finishes; other codes open a dialog whose confirm button reports "1".
 */
package com.jalvirex.fxc.mobile.video.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.FileUtil;
import com.jalvirex.fxc.android.common.IntentExtraKeys;
import com.jalvirex.fxc.android.common.ToastUtils;
import com.jalvirex.fxc.android.ui.OpenAcBaseActivity;
import com.jalvirex.fxc.android.widget.CommonDialog;
import com.jalvirex.fxc.mobile.account.R;
import com.jalvirex.fxc.mobile.account.request.UploadImageTask;
import com.jalvirex.fxc.mobile.account.tools.Logger2;
import com.jalvirex.fxc.mobile.account.tools.StorageHelper;
import com.jalvirex.fxc.mobile.video.request.FaceVerifyTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SurfaceHolder callbacks below are empty; the holder is used directly for camera preview,
 * recording and playback, and the camera is driven by window focus changes instead.
 */
public class SingleWayVideoActivity extends OpenAcBaseActivity implements SurfaceHolder.Callback {

    private Button recordButton;
    /** 视频预览尺寸 */
    private int previewWidth;
    /**
     * Together with previewWidth, this is filled by setupCamera from the chosen preview size and
     * reused by prepareVideoRecorder as the output frame size, so setupCamera must run before
     * recording starts.
     */
    private int previewHeight;
    /** 录制视频最大时长 */
    private int maxDuration;
    /** 录制视频最短时长 */
    private int minDuration;
    /** 提示文本 */
    private TextView noticeText;
    /** 上传 */
    private TextView uploadButton;
    /** 重录 */
    private TextView reloadView;
    /** 预览控件 */
    private SurfaceView surfaceView;
    /** 设置预览显示的SurfaceHolder */
    private SurfaceHolder surfaceHolder;
    /** 视频录制控件 */
    private MediaRecorder videoRecorder;
    /** 检测录音用的音频录制控件 */
    private MediaRecorder audioRecorder;
    /** 显示录制时间 */
    private TextView recordTimeView;
    /**
     * Shown beside the time text only while recording; stopRecording and resetRecordUi clear it.
     */
    private Drawable recordingDrawable;
    /** 进度条 */
    private ProgressBar progressBar;
    /** 录制时间 */
    private int recordedSeconds;// 已录秒数
    /**
     * A cancelled Timer cannot be scheduled again, so startRecording and playVideo each create a
     * new daemon Timer, and every stop path cancels the current one.
     */
    private Timer timer;
    /**
     * A fresh task is made for each Timer, because a TimerTask can be scheduled only once.
     */
    private RecordTimerTask timerTask;
    /*** 播放控件 */
    private View playLayout;// 播放 重录或上传 布局
    /**
     * Created anew by each playVideo call and released by stopPlayback.
     */
    private MediaPlayer mediaPlayer;
    /** 开始播放按钮 */
    private ImageView playButton;
    /**
     * Set to 1 in playVideo and back to 0 in stopPlayback; the upload and reload handlers and
     * onWindowFocusChanged read it to decide whether playback must be stopped first.
     */
    public int playState = 0; // 0代表停止状态，1代表播放状态
    private Camera camera;
    /**
     * -1 means no supported rate list was found; otherwise setupCamera stores 15 or the first
     * supported rate for prepareVideoRecorder.
     */
    private int frameRate = -1;
    //用来延时执行操作
    private Handler handler = new Handler();
    /**
     * Time of the last "too short" toast, used to show that toast at most once every 2000 ms.
     */
    private long lastToastTime = 0;
    /**
     * Formatted when recording starts and sent as start_time with the face verification request.
     */
    private String startTime;

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_activity_single_video_upload;
    }

    @Override
    protected void initData() {
        super.initData();
        // The durations are counted in seconds, like recordedSeconds; a non-numeric config string
        // makes Integer.valueOf throw NumberFormatException here.
        maxDuration = Integer.valueOf(videoConfig.getLongestTime());
        minDuration = Integer.valueOf(videoConfig.getShortestTime());
        //录制图标
        recordingDrawable = getResources().getDrawable(R.drawable.fxc_kh_single_video_recording_point);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // once here from the minimum size.
        recordingDrawable.setBounds(0, 0, recordingDrawable.getMinimumWidth(), recordingDrawable.getMinimumHeight());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The microphone test runs before the permission check, so it runs even when the activity
        // is about to finish for lack of permissions.
        checkAudioRecorder();
        checkPermissions();
    }

    @Override
    protected void initViews() {
        recordButton.setText("录制");
        // The click listener reads the tag, not the text, to choose between start and stop, so
        // both are kept in step.
        recordButton.setTag("录制");

        String videoTips = videoConfig.getVideoTips();
        if (!TextUtils.isEmpty(videoTips)) {
            noticeText.setText(videoTips);
        }
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // This surface type is needed for camera preview on older Android versions; newer versions
        // set it on their own.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);

        // The bar counts whole seconds of recording, up to maxDuration.
        progressBar.setMax(maxDuration);
        progressBar.setProgress(0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This acts only while the replay controls are hidden, which means during preview,
        // recording or playback. Any focus change during playback stops it. Otherwise, gaining
        // focus reopens the camera, and losing focus releases the camera and recorder, cancels the
        // timer and resets the UI, so a recording in progress is dropped. Once a recording has
        // been stopped the play layout is visible, and focus changes do nothing.
        if (playLayout.getVisibility() == View.GONE) {
            if (playState == 1) {
                stopPlayback();
                return;
            }
            if (hasFocus) {
                setupCamera();
                return;
            }
            resetState();
        }
    }

    /**
     * Deletes the video file, and deleteVideoFile then reopens the camera.
     * The delay lets the caller's stopPlayback and UI reset run first.
     */
    private void deleteVideoDelayed(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deleteVideoFile();
            }
        }, delayMillis);
    }

    /**
     * The upload click handler chooses the delay, 88 ms or 430 ms, so that stopPlayback has
     * already run when the upload begins.
     */
    private void uploadDelayed(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadVideoFile();
            }
        }, delayMillis);
    }

    /**
     * 发送视频结果消息
     */
    private void reportVideoResult(final String videoFlag) {
        // Runs on the framework's handler. A message is sent only for a non-empty flag; this
        // activity passes "0" after successful verification and "1" when the error dialog is
        // confirmed. The content object is filled in after the AppMessage is built with it.
        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject content = new JSONObject();
                AppMessage message = new AppMessage(videoConfig.getModuleName(), IntentExtraKeys.MSG_VIDEO_RESULT, content);
                try {
                    if (!TextUtils.isEmpty(videoFlag)) {
                        content.put("videoFlag", videoFlag);
                        content.put("rejectReason", "rejectReason");
                        MessageManager.getInstance(SingleWayVideoActivity.this).sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Puts the screen back into its pre-recording layout; the tag is reset to "录制" so the next
     * click starts a new recording.
     */
    private void resetRecordUi() {
        progressBar.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        reloadView.setVisibility(View.INVISIBLE);
        uploadButton.setVisibility(View.INVISIBLE);
        recordButton.setText("录制");
        recordButton.setTag("录制");
        recordButton.setVisibility(View.VISIBLE);
        noticeText.setVisibility(View.VISIBLE);
        recordTimeView.setText("00:00");
        recordTimeView.setCompoundDrawables(null, null, null, null);
        progressBar.setProgress(0);
    }

    /**
     * Nothing is requested here; the activity
     * finishes when either permission is missing.
     */
    private void checkPermissions() {
        // 检查应用是否有相机和录音的权限,若没有则退出
        PackageManager pm = getPackageManager();
        boolean hasAudio = (pm.checkPermission(Manifest.permission.RECORD_AUDIO, getApplicationContext().getPackageName()) == PackageManager.PERMISSION_GRANTED);
        boolean hasCamera = (pm.checkPermission(Manifest.permission.CAMERA, getApplicationContext().getPackageName()) == PackageManager.PERMISSION_GRANTED);
        // Both permissions must already be granted; none are requested, and the activity finishes
        // if either one is missing.
        if (!(hasAudio && hasCamera)) {
            ToastUtils.showToast(this, "请授予相机和录音权限,否则不能进行录制！");
            finish();
        }
    }

    /**
     * Exercises the microphone once by recording briefly to a test file, then stops, releases the
     * recorder and deletes the file. Nothing is returned or stored. Errors from prepare or start
     * are printed, and any later exception falls to the outer catch.
     */
    private void checkAudioRecorder() {
        String path = null;
        try {
            audioRecorder = new MediaRecorder();
            audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            List<String> paths = StorageHelper.getStoragePaths(this);
            // Uses the first storage path from StorageHelper; if the list is empty, get(0) throws
            // and the outer catch handles it.
            path = paths.get(0) + "/" + "test.amr";
            audioRecorder.setOutputFile(path);
            try {
                audioRecorder.prepare();
                audioRecorder.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioRecorder.stop();
            audioRecorder.release();
            audioRecorder = null;
            File file = new File(path);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void prepareVideoRecorder() {
        // MediaRecorder settings must follow its state order: camera and sources first, then
        // output format, then encoders, sizes and rates, then the output file, and prepare is
        // called after all of them. setCamera needs the camera unlocked, which setupCamera does at
        // its end.
        videoRecorder = new MediaRecorder();
        videoRecorder.setCamera(camera);
        videoRecorder.setPreviewDisplay(surfaceHolder.getSurface());

        // 设置音频录入源
        videoRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置视频图像的录入源
        videoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // 设置录入媒体的输出格式
        videoRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 设置视频的编码格式
        videoRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        // 设置音频的编码格式
        if (Build.MODEL.equals("PE-TL00M") || Build.MODEL.equals("PE-TL20") || (Build.MODEL.equals("PE-UL00")) || (Build.MODEL.equals("PE-CL00")) || (Build.MODEL.equals("HM NOTE 1LTETD")))
            videoRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC_ELD);

        else
            videoRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // 设置录入媒体的音频编码比特率 / 音频采样率
        videoRecorder.setAudioEncodingBitRate(48);
        videoRecorder.setAudioSamplingRate(44100);
        // Most devices get a 270° hint. The two listed models get 90°, the reverse of the 270°
        // versus 90° choice that setupCamera makes for the preview display orientation on the same
        // models.
        if (Build.MODEL.equals("N9180") || Build.MODEL.equals("U9180"))
            videoRecorder.setOrientationHint(90);
        else
            videoRecorder.setOrientationHint(270);

        // 设置录入媒体的帧宽高
        videoRecorder.setVideoSize(previewWidth, previewHeight);

        // 设置录入媒体的视频编码比特率
        videoRecorder.setVideoEncodingBitRate(384 * 1024);

        // When setupCamera found no supported rate list, the recorder keeps its default frame
        // rate.
        if (frameRate != -1)
            // 设置录入媒体的视频编码帧率
            videoRecorder.setVideoFrameRate(frameRate);

        //删除旧的视频文件，重录需要覆盖
        if (!TextUtils.isEmpty(videoFilePath)) {
            // The old file is removed before recording again, so a new take overwrites the
            // previous one.
            File file = new File(videoFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        List<String> paths = StorageHelper.getStoragePaths(this);
        String name = "openAccount.mp4";
        // The file name is fixed in the first storage path, so each recording replaces the last
        // one. The field is static, so every instance shares this path.
        videoFilePath = paths.get(0) + "/" + name;
        // 设置录入媒体的输出路径
        videoRecorder.setOutputFile(videoFilePath);
    }

    /**
     * Read by the recorder, the player, the upload parameters and deleteVideoFile; it stays null
     * until the first recording is prepared.
     */
    private static String videoFilePath;

    /**
     * The reload handler calls this. The 666 ms pause is longer than the 88 ms or 200 ms delay
     * before the file is deleted and the camera reopened, so recording cannot start before the
     * camera is ready again.
     */
    private void disableButtonBriefly() {
        recordButton.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordButton.setEnabled(true);
            }
        }, 666);
    }

    private void startRecording() {
        // This timestamp goes to the verification request as start_time.
        startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        // 开始录制
        recordedSeconds = 0;
        recordTimeView.setCompoundDrawables(recordingDrawable, null, null, null);
        recordTimeView.setText("00:00");
        progressBar.setMax(maxDuration);
        progressBar.setProgress(0);
        recordButton.setText("完成");
        recordButton.setTag("完成");
        // If setup, prepare or start fails, the camera and recorder are released and the activity
        // finishes. The first timer tick comes 1000 ms after start and then once every second.
        try {
            prepareVideoRecorder();
            videoRecorder.prepare();
            videoRecorder.start();
            timer = new Timer(true);
            timerTask = new RecordTimerTask();
            if (timer != null) {
                timer.schedule(timerTask, 1000, 1000);
            }
        } catch (Exception e) {
            ToastUtils.showToast(this, "录制异常，请重试！");
            e.printStackTrace();
            releaseCamera();
            finish();
        }
    }

    private void stopRecording() {
        // Below minDuration the recording keeps running and only a toast is shown, and only if
        // 2000 ms have passed since the last one. For example, with minDuration 5, a click at 3 s
        // shows the toast, and a second click 1 s later does nothing.
        if (recordedSeconds < minDuration) {
            if (System.currentTimeMillis() - lastToastTime < 2000) {
                return;
            }
            lastToastTime = System.currentTimeMillis();
            ToastUtils.showToast(this, "录制时间不得少于" + minDuration + "秒");
            return;
        }
        // releaseCamera stops the recorder, which finishes the file, before it releases the
        // camera.
        releaseCamera();
        if (timer != null)
            timer.cancel();
        noticeText.setVisibility(View.INVISIBLE);
        // Showing the play layout also makes onWindowFocusChanged ignore later focus changes until
        // the UI is reset.
        playLayout.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        reloadView.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.VISIBLE);
        recordTimeView.setCompoundDrawables(null, null, null, null);
    }

    private void playVideo() {
        // 播放视频
        File file = new File(videoFilePath);
        // File.length returns 0 for a missing file, so this log line runs before the existence
        // check without failing.
        Logger2.log("视频文件大小 == " + file.length() / 1024 + "kb");
        if (!file.exists()) {
            ToastUtils.showToast(this, "你没有录制好视频");
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setDisplay(surfaceHolder);
        try {
            mediaPlayer.setDataSource(videoFilePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            // If setDataSource or prepare fails, the error is only printed, and the method goes on
            // to the duration and start calls.
            e.printStackTrace();
        }
        // The duration is in milliseconds and the bar counts seconds; for example, 12 500 ms gives
        // a maximum of 12.
        progressBar.setMax(mediaPlayer.getDuration() / 1000);
        progressBar.setProgress(0);
        playLayout.setVisibility(View.GONE);

        // RecordTimerTask is reused with the count reset to 0, so the time view and the bar show
        // the playback position.
        recordedSeconds = 0;
        timer = new Timer(true);
        timerTask = new RecordTimerTask();
        if (timer != null)
            timer.schedule(timerTask, 1000, 1000);
        mediaPlayer.start();
        playState = 1;
        // When playback ends, the timer and player are stopped and the play controls come back so
        // the video can be played again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
                playLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void stopPlayback() {
        playState = 0;
        if (timer != null)
            timer.cancel();
        // The player is released but the field is kept; playVideo always creates a new one.
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    private void uploadVideoFile() {
        initLoadingDialog();
        // The loading dialog stays up through both requests; each failure path and the
        // verification response dismiss it.
        showLoadingDialog("正在上传视频文件, 请稍候~.~");
        HashMap<String, String> params = videoConfig.createParameterVideo();
        params.put("file_type", "video");
        params.put("filePath", videoFilePath);
        params.put("fileUploadKey", videoConfig.getFileUploadKey());
        startTask(new UploadImageTask(params, new ResponseListener() {

            @Override
            public void onErrorResponse(Exception e) {
                dismissLoadingDialog();
                ToastUtils.showToast(SingleWayVideoActivity.this, "网络异常了，请重试！");
            }

            @Override
            public void onResponse(Object response) {
                JSONObject res = (JSONObject) response;
                Logger2.log(res.toString());
                try {
                    int errorCode = res.optInt("error_no", -1);
                    String errorInfo = res.optString("error_info", "上传视频失败!");
                    // On success, the first results entry gives the secret and filepath for the
                    // verification step.
                    if (errorCode == 0) {//上传成功，进行人脸识别验证
                        JSONArray results = res.getJSONArray("results");
                        JSONObject result = results.getJSONObject(0);
                        String secret = result.optString("secret");
                        String filePath = result.optString("filepath");
                        uploadVideo(secret, filePath);
                    } else {
                        dismissLoadingDialog();
                        ToastUtils.showToast(SingleWayVideoActivity.this, errorInfo);
                        // A failed upload simulates a reload click, which deletes the file,
                        // reopens the camera and resets the UI for a new recording.
                        reloadView.performClick();
                    }

                } catch (JSONException e) {
                    dismissLoadingDialog();
                    e.printStackTrace();
                }

            }
        }));
    }

    /**
     * 提交已上传的视频文件进行人脸识别验证
     *
     * @param secretKeys 视频文件密钥和服务器文件路径
     */
    private void uploadVideo(String... secretKeys) {
        // The method needs the secret key at index 0 and the server file path at index 1; with
        // fewer, an error dialog is shown and nothing is sent.
        if (secretKeys == null || secretKeys.length < 2) {
            showErrorDialog("服务器视频文件参数异常!");
            return;
        }
        HashMap<String, String> map = videoConfig.createParameterSingle();
        map.put("url", videoConfig.getUrl());
        map.put("start_time", startTime);
        map.put("video_file_secret_key", secretKeys[0]);
        map.put("video_file_path", secretKeys[1]);
        startTask(new FaceVerifyTask(map, new ResponseListener() {

            @Override
            public void onErrorResponse(Exception e) {
                dismissLoadingDialog();
                ToastUtils.showToast(SingleWayVideoActivity.this, "网络异常了，请重试！");
            }

            @Override
            public void onResponse(Object response) {
                dismissLoadingDialog();
                handleResponse((JSONObject) response);
            }

            // Code 0 reports success and closes the activity. Code -999 goes to handleErrorCode
            // with the server message. Any other code opens the error dialog, whose confirm button
            // reports "1".
            public void handleResponse(JSONObject response) {
                Logger2.log(response.toString());
                int retCode = response.optInt("error_no", -1);
                String message = response.optString("error_info", "人脸识别验证失败!");
                if (retCode == 0) {
                    try {
                        reportVideoResult("0");
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (-999 == retCode) {
                        handleErrorCode(-999, message);
                    } else {
                        showErrorDialog(message);
                    }
                }
            }

        }));
    }

    /**
     * With exactly one camera, index 0 is opened whatever way it faces. With several, the first
     * front-facing one is opened. If none faces front, or opening throws, the method returns false
     * and leaves camera null.
     */
    private boolean openCamera() {

        boolean hasCamera = false;
        // 打开摄像头 !!
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            if (numberOfCameras == 1) {
                camera = Camera.open(0);
                hasCamera = true;
                return hasCamera;
            }

            Logger2.log("camera numbers = " + numberOfCameras);
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(i);
                    hasCamera = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "相机打开失败,请检查手机拍照权限");
        }
        return hasCamera;
    }

    private void resetState() {
        if (timer != null)
            timer.cancel();
        // This also stops a recording in progress, since releaseCamera stops the recorder first.
        releaseCamera();
        resetRecordUi();
        progressBar.setProgress(0);
        recordTimeView.setText("00:00");
    }

    private void deleteVideoFile() {
        FileUtil.deleteFile(new File(videoFilePath));
        // The preview is restarted right away, so the user can record again after a reload.
        setupCamera();
    }

    /**
     * 验证失败确认提示框
     */
    public void showErrorDialog(String message) {
        // The listener is set through a static method on CommonDialog just before the dialog is
        // shown. Only the confirm button sends a result; the activity stays open.
        CommonDialog.setOnDialogClickListener(new CommonDialog.OnDialogClickListener() {
            @Override
            public boolean onButtonClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CommonDialog.CONFIRM:
                        reportVideoResult("1");
                        break;
                }
                return true;
            }
        });
        CommonDialog.showDialog(this, message, "确定", null);
    }

    @Override
    public void findViews() {
        noticeText = (TextView) findViewById(R.id.fxc_kh_single_video_notice_text);
        recordButton = (Button) findViewById(R.id.fxc_kh_single_video_record);
        uploadButton = (TextView) findViewById(R.id.fxc_kh_single_video_upload);
        surfaceView = (SurfaceView) findViewById(R.id.fxc_kh_single_video_surfaceview);
        recordTimeView = (TextView) findViewById(R.id.fxc_kh_single_video__record_time);
        progressBar = (ProgressBar) findViewById(R.id.fxc_kh_single_video_progressBar);
        reloadView = (TextView) findViewById(R.id.fxc_kh_single_video_reload);
        playLayout = findViewById(R.id.fxc_kh_single_video_play_lay);
        playButton = (ImageView) findViewById(R.id.fxc_kh_single_video_play_btn);
    }

    @SuppressLint("NewApi")
    public void setupCamera() {
        try {
            // Anything already held is released first, so this method can be called again after a
            // reload or when focus returns.
            releaseCamera();
            boolean cameraOpened = openCamera();
            if (!cameraOpened) {
                Toast.makeText(this, "你的手机没有前置摄像头，无法启动相机服务！", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            if (camera != null) {
                if (Build.MODEL.equals("N9180") || Build.MODEL.equals("U9180"))
                    camera.setDisplayOrientation(270);
                else
                    camera.setDisplayOrientation(90);
                // 15 fps is used when the camera supports it; otherwise the first rate in the list
                // is used.
                List<Integer> frameRateList = camera.getParameters().getSupportedPreviewFrameRates();
                if (frameRateList != null && frameRateList.size() > 0) {
                    boolean has15 = false;
                    for (int i = 0; i < frameRateList.size(); i++) {
                        if (frameRateList.get(i) == 15) {
                            has15 = true;
                        }
                    }
                    if (has15) {
                        frameRate = 15;
                    } else {
                        frameRate = frameRateList.get(0);
                    }
                }
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                // 从列表中选取合适的分辨率
                Boolean has320x240 = false;
                List<Integer> diff = new ArrayList<Integer>();
                Integer last = 0;
                // The first size whose width is 320 gives a fixed 320x240. Otherwise the size with
                // the smallest |width − 320| is used, and ties keep the earlier one. For example,
                // widths 640, 352 and 176 give differences of 320, 32 and 144, so the 352-wide
                // size is chosen.
                for (int i = 0; i < sizes.size(); i++) {
                    if (sizes.get(i).width - 320 == 0) {
                        parameters.setPreviewSize(320, 240);
                        this.previewWidth = 320;
                        this.previewHeight = 240;
                        has320x240 = true;
                        break;
                    } else {
                        diff.add(i, Math.abs(sizes.get(i).width - 320));
                    }
                }
                if (!has320x240) {
                    int index = 0;
                    last = diff.get(0);
                    for (int z = 1; z < diff.size(); z++) {
                        if (diff.get(z) < last) {
                            last = diff.get(z);
                            index = z;
                        }
                    }
                    parameters.setPreviewSize(sizes.get(index).width, sizes.get(index).height);
                    this.previewWidth = sizes.get(index).width;
                    this.previewHeight = sizes.get(index).height;
                }
                camera.setParameters(parameters);
                // 通过SurfaceView显示取景画面
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // Unlocking after the preview starts lets MediaRecorder.setCamera take the camera;
                // releaseCamera locks it again before release.
                camera.unlock();
            }
        } catch (Exception e) {
            releaseCamera();
            ToastUtils.showToast(this, "无法启动相机服务，请您检测下相机状态和相机权限！");
            finish();
        }
    }

    /**
     * Recorder errors, such as stopping one that never started, are only printed. The finally
     * block still locks, stops and releases the camera, so the camera is freed on every path.
     */
    public void releaseCamera() {
        try {
            if (videoRecorder != null) {
                videoRecorder.stop();
                videoRecorder.release();
                videoRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (camera != null) {
                camera.lock();
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * 录制时间任务
     */
    class RecordTimerTask extends TimerTask {

        @Override
        public void run() {
            // This runs on the Timer's background thread, so it only sends a message; the view
            // updates happen in the handler below, on the thread that built the task.
            timeHandler.sendEmptyMessage(0);
        }

        /**
         * With no Looper argument, the handler binds to the thread that creates the task, which is
         * the main thread in startRecording and playVideo.
         */
        Handler timeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // For example, 7 s shows "00:07", and 75 s gives second 15 and min 1, which shows
                // "01:15".
                recordedSeconds++;
                if (recordedSeconds < 60) {
                    if (recordedSeconds < 10)
                        recordTimeView.setText("00:0" + recordedSeconds);
                    else
                        recordTimeView.setText("00:" + recordedSeconds);
                } else {
                    int second = recordedSeconds % 60;
                    int min = recordedSeconds / 60;
                    if (second < 10)
                        recordTimeView.setText("0" + min + ":0" + second);
                    else
                        recordTimeView.setText("0" + min + ":" + second);
                }
                // The bar stops moving at maxDuration; when the count equals it, recording is
                // stopped with a toast.
                if (recordedSeconds <= maxDuration) {
                    progressBar.setProgress(recordedSeconds);
                }
                if (recordedSeconds == maxDuration) {
                    ToastUtils.showToast(SingleWayVideoActivity.this, "已达到最大录制时长");
                    stopRecording();
                }
            }
        };
    }

    @Override
    public void setListeners() {
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (recordButton.getTag().equals("录制")) {
                    startRecording();  // 开始录制
                } else {
                    stopRecording();// 停止录制
                }
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 主动停止播放视频
                long delayMillis;
                // Idle: upload after 88 ms. Playing: stop playback first, then upload after 430
                // ms.
                if (playState == 0) {
                    delayMillis = 88;
                } else {
                    stopPlayback();
                    delayMillis = 430;
                }
                uploadDelayed(delayMillis);
            }
        });

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtonBriefly();
                // The file is deleted and the camera reopened only after this handler's
                // stopPlayback and UI reset have run.
                if (playState == 0) { //停止状态下重录
                    deleteVideoDelayed(88);
                } else {
                    deleteVideoDelayed(200);//播放状态下重录
                    stopPlayback();
                }
                resetRecordUi();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
