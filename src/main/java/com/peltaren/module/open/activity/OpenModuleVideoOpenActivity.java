/*
 * Runs a two-party AnyChat video session and records how it ended. onCreate either probes the
 * camera directly (below Android 6.0) or asks PermissionRequestHelper for two permissions; once
 * they are granted, startVideo creates the SDK, builds the views and starts a 200 ms loop that
 * polls the peer's stream state. SDK callbacks, text messages and the exit dialog each set the
 * finishing flag, a result and GlobalData.videoOpenResult before closing, and later callbacks
 * check that flag first. The two video surfaces trade full-size and small layouts through
 * removeOverlayView and swapVideoViews, with swapState recording which layout is showing. Pause
 * stops all streams, restart reopens them, and destroy cancels the handlers and unregisters the
 * receivers.
 */
package com.peltaren.module.open.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.peltaren.module.open.R;
import com.peltaren.module.open.bases.OpenModuleBaseActivity;
import com.peltaren.module.open.data.GlobalData;
import com.peltaren.module.open.util.DensityUtil;
import com.peltaren.module.open.util.PermissionRequestHelper;
import com.peltaren.module.open.views.OpenModuleAutoScrollView;
import com.peltaren.module.open.views.OpenModuleCommToolBar;
import com.peltaren.module.open.views.UpdateDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Video session screen. It requests camera and audio permission and starts AnyChat video with the
 * peer given by the "UserID" extra. It closes on a verified or unverified text message, a failed
 * connection, a dropped link, the peer leaving, or a confirmed exit, and it writes the outcome to
 * GlobalData.videoOpenResult.
 */
public class OpenModuleVideoOpenActivity extends OpenModuleBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, AnyChatBaseEvent {
    /**
     * 退出原因
     */
    public static String resultReason = "NAN";
    // 远程视频面板
    private SurfaceView remoteSurfaceView;
    // 本地面板
    private SurfaceView localSurfaceView;
    /**
     * Handle returned by mVideoHelper.bindVideo for the remote surface; each swap unbinds it and
     * stores the new handle it binds.
     */
    private int videoHandle;
    /**
     * Created in initSdk, so it is null until startVideo runs; onPause checks for null, while
     * releaseResources and onDestroy rely on their try/catch.
     */
    public AnyChatCoreSDK anyChatSdk;
    private OpenModuleCommToolBar titleBar;
    private Button backButton;
    private String tag = "VideoOpenActivity";
    /**
     * Taken from the "UserID" extra, with 0 when the extra is absent. It is set to 0 when that
     * peer leaves, and while it is 0 the next user who enters the room is adopted as the peer.
     */
    private int peerUserId;
    private TextView messageText;
    private TextView jobNumText;
    private ImageView personImage;
    private OpenModuleAutoScrollView autoScrollView;
    private RelativeLayout sessionLayout;
    private RelativeLayout.LayoutParams smallViewParams;
    private RelativeLayout.LayoutParams fullViewParams;
    /**
     * Dismissed and cleared in onPause.
     */
    AlertDialog dialog = null;
    private ImageButton changeCameraButton;
    private ImageButton switchCameraButton;
    /**
     * Used for the first post in startVideo and for each reschedule in pollRunnable, so the peer
     * state is read about five times a second.
     */
    private final int pollIntervalMs = 200;
    /**
     * Set to true whenever the streams are stopped (onPause, stopCameraAndSpeak) and reset in
     * onRestart.
     */
    private boolean stopping = false;
    /**
     * Together with userControlled, decides which streams OnAnyChatLinkCloseMessage closes: the
     * peer's when userControlled is true, this side's when this flag is true.
     */
    private boolean cameraControlled = false;
    private boolean userControlled = false;
    /**
     * Kept by pollRunnable to follow the latest peer camera reading.
     */
    private Boolean remoteVideoOn = false;   				// 对方摄像头是否打开
    private Boolean remoteAudioOn = false;				// 对方音频是否打开
    /**
     * Set before every close path; the SDK callbacks and the text-message handler return early
     * once it is true, so events that arrive during teardown do not close the activity a second
     * time.
     */
    private boolean finishing = false;                  // 是否退出
    /**
     * 0 means the initial layout (remote full-size, local small on top); 1 means the two are
     * swapped. swapVideoViews flips it on each call.
     */
    private int swapState = 0;
    // 权限
    private boolean cameraPermitted = false;
    /**
     * Request code 1 sets cameraPermitted and request code 0 sets this flag; startIfPermitted
     * needs both before it starts video.
     */
    private boolean audioPermitted = false;
    /**
     * Set at the end of startVideo. It stops permissionCallback from starting video twice and
     * tells onRestart and onResume whether there are views to work on.
     */
    private boolean started = false;
    private boolean resumedBefore = false;
    /**
     * Queue of request codes whose result came back empty; one is re-requested after each answer
     * that has results, oldest first.
     */
    private final List<Integer> interruptedRequests = new ArrayList<>();
    /**
     * Starts video on the first grant the helper reports, without waiting for both flags as
     * startIfPermitted does; the started check keeps later reports from starting it again.
     */
    private PermissionRequestHelper.PermissionGrantedCallback permissionCallback =
            new PermissionRequestHelper.PermissionGrantedCallback() {
                @Override
                public void onPermissionGranted(int requestIndex) {
                    if (!started) {
                        startVideo();
                    }
                }

            };
    /**
     * Runs switchViewRunnable and finishRunnable; both are cancelled in releaseResources and
     * onDestroy.
     */
    private Handler uiHandler = new Handler();
    /**
     * Posted once from initViews, one second after the views are built, to perform the first swap
     * of the two surfaces.
     */
    private Runnable switchViewRunnable = new Runnable() {
        @Override
        public void run() {
            removeOverlayView();
        }
    };
    /**
     * Serves the two buttons from addSwitchButtons, whose ids are rewritten there to the ids
     * tested below.
     */
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_change_camera:
                    removeOverlayView();
                    break;
                case R.id.video_switch_camera:
                    switchCamera();
                    break;
            }
        }
    };
    Handler pollHandler = new Handler();
    /**
     * Reads the peer's state through two QueryUserStateInt calls and treats a positive value as on
     * and zero or less as off.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int peerCameraState = anyChatSdk.QueryUserStateInt(peerUserId, 9);
                int peerSpeakState = anyChatSdk.QueryUserStateInt(peerUserId, 10);
                if (peerCameraState > 0) {
                    remoteVideoOn = true;
                    // The remote surface becomes transparent the first time a positive camera
                    // reading arrives; no later reading makes it opaque again.
                    remoteSurfaceView.setBackgroundColor(Color.TRANSPARENT);
                }
                if (peerSpeakState > 0) {
                    remoteAudioOn = true;
                }
                // Both flags follow the newest reading: a camera reading of 1 sets remoteVideoOn
                // to true, and a following 0 sets it back to false.
                if (remoteVideoOn && peerCameraState <= 0) {
                    remoteVideoOn = false;
                }
                if (remoteAudioOn
                        && peerSpeakState <= 0) {
                    remoteAudioOn = false;
                }
                // The reschedule sits inside the try, so an exception from a query ends the
                // polling loop for good.
                pollHandler.postDelayed(pollRunnable, pollIntervalMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A value of 0 here is what lets OnAnyChatUserAtRoomMessage adopt the first user who
        // enters.
        peerUserId = intent.getIntExtra("UserID", 0);//对方id
        // The reason is static and shared by every instance, so each new session clears it before
        // any close path sets it.
        resultReason = "";
        // Below Android 6.0 there are no runtime permission prompts, so the camera is probed by
        // opening it; a failure shows a dialog that can only close the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (isCameraAvailable()) {
                startVideo();
            } else {
                showCameraErrorDialog();
            }
        } else {
            // Index 1 is requested before index 0; the second request can arrive while the first
            // dialog is still open, which onRequestPermissionsResult handles by queueing it.
            PermissionRequestHelper.requestPermissionByIndex(activity, 1,
                    permissionCallback);
            PermissionRequestHelper.requestPermissionByIndex(activity, 0,
                    permissionCallback);
        }
    }

    /**
     * Android 6.0以上权限请求回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A request made while another one's dialog is open comes back empty: it is asked again
        // after that one's answer.
        if (grantResults == null || grantResults.length == 0) {
            interruptedRequests.add(requestCode);
            return;
        }
        switch (requestCode) {
            case 1:
                // A denial closes the activity with a reason that names which request failed.
                if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finishing = true;
                    resultReason = "PERMISSION1";
                    finish();
                } else {
                    // Each grant records one flag. For example, if code 1 is granted first,
                    // cameraPermitted is true but audioPermitted is false and nothing starts; when
                    // code 0 is granted next, startIfPermitted starts video.
                    cameraPermitted = true;
                    startIfPermitted();
                }
                break;
            case 0:
                if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finishing = true;
                    resultReason = "PERMISSION2";
                    finish();
                } else {
                    audioPermitted = true;
                    startIfPermitted();
                }
                break;
        }
        // After a denial, finish makes isFinishing true and the queue is left alone. Otherwise one
        // queued code is asked again, and its answer triggers the next, so the queue drains one
        // request per answer.
        if (!isFinishing() && !interruptedRequests.isEmpty()) {
            PermissionRequestHelper.requestPermissionByIndex(activity, interruptedRequests.remove(0), permissionCallback);
        }
    }

    private void startIfPermitted() {
        if (cameraPermitted && audioPermitted) {
            startVideo();
        }
    }

    /**
     * Opens camera 0 and releases it straight away; a RuntimeException from either call leaves the
     * result false.
     */
    private boolean isCameraAvailable() {
        boolean available = false;
            try {
                Camera camera = Camera.open(0);
                camera.release();
                available = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        return available;
    }

    private void showCameraErrorDialog() {

        // The dialog cannot be cancelled and has only a positive button, so its only outcome is
        // result 100 with reason "PERMISSION3" and a finish.
        UpdateDialog.UpdateDialogBuilder builder = new UpdateDialog.UpdateDialogBuilder(activity);
        builder.setTitle("提示");
        builder.setMessage("照相机未启动,请设置允许开启摄像头");
        builder.setCancelable(false);
        builder.setNegativeButtonVisibility(View.GONE);
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                OpenModuleVideoOpenActivity.this.setResult(100);
                finishing = true;
                resultReason = "PERMISSION3";
                OpenModuleVideoOpenActivity.this.finish();
            }
        });
        builder.show();

    }

    /**
     * The SDK must exist before initViews, which calls anyChatSdk and its helpers. Polling starts
     * after the views exist because pollRunnable writes to remoteSurfaceView.
     */
    private void startVideo() {
        initSdk();
        initViews();
        pollHandler.postDelayed(pollRunnable, pollIntervalMs);
        started = true;
    }

    private void initSdk() {
        anyChatSdk = new AnyChatCoreSDK();
        // This activity receives the connection, room and link events, and textMessageEvent
        // receives the text messages that decide the outcome.
        anyChatSdk.SetBaseEvent(this);
        anyChatSdk.SetTextMessageEvent(textMessageEvent);
        anyChatSdk.mSensorHelper.InitSensor(this);
        AnyChatCoreSDK.mCameraHelper.SetContext(this);
    }

    private void initViews() {
        // The layout is set only once video starts, so the view fields stay null until then.
        setContentView(R.layout.activity_video_open);
        titleBar = (OpenModuleCommToolBar) findView(R.id.video_title);
        titleBar.setVisibility(View.GONE);
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        autoScrollView = (OpenModuleAutoScrollView) findViewById(R.id.autoscroll);
        initLayoutParams();
        localSurfaceView = new SurfaceView(this);
        remoteSurfaceView = new SurfaceView(this);
        sessionLayout = (RelativeLayout) findView(R.id.video_session);
        // Remote is added first at full size and local second at the small size, giving the
        // swapState 0 layout.
        sessionLayout.addView(remoteSurfaceView, fullViewParams);
        sessionLayout.addView(localSurfaceView, smallViewParams);
        remoteSurfaceView.setOnClickListener(this);
        localSurfaceView.setOnClickListener(this);
        messageText = (TextView) findView(R.id.tv_message);
        jobNumText = (TextView) findView(R.id.tv_job_num_message);
        personImage = (ImageView) findView(R.id.img_person);
        // Shows any text another screen has already put in
        // OpenModuleVideoWitActivity.sharedMessage.
        if (!TextUtils.isEmpty(OpenModuleVideoWitActivity.sharedMessage)) {
            jobNumText.setText(OpenModuleVideoWitActivity.sharedMessage);
            refreshScroll();
        }
        // Both receivers are registered only after the views they write to exist.
        registerInfoReceiver();
        registerResultReceiver();
        // When SDK option 95 reads 3, the local preview is fed by mCameraHelper through the local
        // surface's holder callbacks.
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            localSurfaceView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }
        // When SDK option 83 reads 5, the remote surface is bound through mVideoHelper and tied to
        // the peer's id.
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            videoHandle = anyChatSdk.mVideoHelper.bindVideo(remoteSurfaceView.getHolder());
            anyChatSdk.mVideoHelper.SetVideoUser(videoHandle, peerUserId);
        }
        // SurfaceViews are composited separately from the view tree, so the small local surface
        // needs z-order-on-top to be drawn over the full-size remote one.
        localSurfaceView.setZOrderOnTop(true);
        // Opens the peer's video and audio. The calls with -1 further down open this side's own
        // streams.
        anyChatSdk.UserCameraControl(peerUserId, 1);
        anyChatSdk.UserSpeakControl(peerUserId, 1);
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
        } else {
            // With two or more capture devices, the first whose name contains "Front" is selected;
            // with one device or none, the SDK keeps its default.
            String[] strVideoCaptures = anyChatSdk.EnumVideoCapture();
            if (strVideoCaptures != null && strVideoCaptures.length > 1) {
                for (int i = 0; i < strVideoCaptures.length; i++) {
                    String tp = strVideoCaptures[i];
                    if (tp.indexOf("Front") >= 0) {
                        anyChatSdk.SelectVideoCapture(tp);
                        break;
                    }
                }
            }
        }
        // This side's camera is opened only after the capture device has been chosen, so it opens
        // on that device.
        anyChatSdk.UserCameraControl(-1, 1);
        anyChatSdk.UserSpeakControl(-1, 1);
        applyCameraState(true);
        // The first swap runs one second after the views are built.
        uiHandler.postDelayed(switchViewRunnable, 1_000);
    }

    private void applyCameraState(boolean largeState) {
    }

    private void cancelSwitchRunnable() {
        uiHandler.removeCallbacks(switchViewRunnable);
    }

    /**
     * Inflates the switch layout into ll_addview and gives its two buttons the ids that
     * switchClickListener tests.
     */
    private void addSwitchButtons() {
        LinearLayout ll_base = (LinearLayout) findViewById(R.id.ll_addview);
        View view = getLayoutInflater().inflate(R.layout.video_switch, ll_base, false);
        changeCameraButton = (ImageButton) view.findViewById(R.id.img_change_camera);
        switchCameraButton = (ImageButton) view.findViewById(R.id.img_switch_camera);
        changeCameraButton.setId(R.id.video_change_camera);
        switchCameraButton.setId(R.id.video_switch_camera);
        changeCameraButton.setOnClickListener(switchClickListener);
        switchCameraButton.setOnClickListener(switchClickListener);
        ll_base.addView(view);
        // Brings the row in front of its siblings so the buttons stay above the video layout.
        ll_base.bringToFront();
    }

    /**
     * Called from switchViewRunnable, the change-camera button and onResume. It removes the view
     * with id video_ll if one is present and then swaps, and the swap ends by adding a fresh
     * button row.
     */
    private void removeOverlayView() {
        View view = findViewById(R.id.video_ll);
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
        swapVideoViews();
    }

    /**
     * Tracing from swapState 0: local becomes full-size, remote becomes small and on top, and
     * swapState becomes 1; the next call restores the initial layout and sets it back to 0.
     */
    private void swapVideoViews() {
        if (swapState == 0) {
            // The old binding is released before the remote surface is removed, and a new one is
            // bound on the same surface once it has been re-added, so videoHandle always holds the
            // latest binding.
            anyChatSdk.mVideoHelper.UnBindVideo(videoHandle);
            sessionLayout.removeView(remoteSurfaceView);
            sessionLayout.removeView(localSurfaceView);
            localSurfaceView.setLayoutParams(fullViewParams);
            remoteSurfaceView.setLayoutParams(smallViewParams);
            localSurfaceView.setZOrderOnTop(false);
            localSurfaceView.setZOrderMediaOverlay(false);
            remoteSurfaceView.setZOrderMediaOverlay(true);
            remoteSurfaceView.setZOrderOnTop(true);
            // Index -1 appends the view; the z-order flags set just above decide which surface is
            // drawn over the other.
            sessionLayout.addView(localSurfaceView, -1);
            sessionLayout.addView(remoteSurfaceView, 1);
            videoHandle = anyChatSdk.mVideoHelper.bindVideo(remoteSurfaceView.getHolder());
            anyChatSdk.mVideoHelper.SetVideoUser(videoHandle, peerUserId);
            applyCameraState(true);
            // The person image is made visible in both branches.
            personImage.setVisibility(View.VISIBLE);
            swapState = 1;
        } else {
            anyChatSdk.mVideoHelper.UnBindVideo(videoHandle);
            sessionLayout.removeView(remoteSurfaceView);
            sessionLayout.removeView(localSurfaceView);
            localSurfaceView.setLayoutParams(smallViewParams);
            remoteSurfaceView.setLayoutParams(fullViewParams);
            sessionLayout.addView(remoteSurfaceView, -1);
            sessionLayout.addView(localSurfaceView, 1);
            remoteSurfaceView.setZOrderOnTop(false);
            remoteSurfaceView.setZOrderMediaOverlay(false);
            localSurfaceView.setZOrderMediaOverlay(true);
            localSurfaceView.setZOrderOnTop(true);
            videoHandle = anyChatSdk.mVideoHelper.bindVideo(remoteSurfaceView.getHolder());
            anyChatSdk.mVideoHelper.SetVideoUser(videoHandle, peerUserId);
            applyCameraState(false);
            personImage.setVisibility(View.VISIBLE);
            swapState = 0;
        }
        addSwitchButtons();
    }

    /**
     * When option 95 reads 3, the camera helper switches cameras itself. Otherwise the first
     * device whose name differs from the current one is chosen: with devices Front and Back and
     * Front current, Back is selected. Own capture is turned off around the change and on again
     * after it.
     */
    private void switchCamera() {
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            AnyChatCoreSDK.mCameraHelper.SwitchCamera();
        } else
        {
            String[] strVideoCaptures=anyChatSdk.EnumVideoCapture();
            String strCurVideoCapture=anyChatSdk.GetCurVideoCapture();
            if(strVideoCaptures!=null&&strVideoCaptures.length>1)
            {
                for(int i=0;i<strVideoCaptures.length;i++)
                {
                    String tp=strVideoCaptures[i];
                    if(!strCurVideoCapture.equals(tp))
                    {
                        anyChatSdk.UserCameraControl(-1, 0);
                        cameraControlled = false;
                        anyChatSdk.SelectVideoCapture(tp);
                        anyChatSdk.UserCameraControl(-1, 1);
                        break;
                    }
                }

            }
        }

    }

    public void initLayoutParams() {
        // The small view is 100 by 150 dp converted to pixels and pinned to the top-left; the full
        // view fills the session layout.
        smallViewParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 100), DensityUtil.dip2px(this, 150));
        smallViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        smallViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        fullViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }


    @Override
    public void onClick(View v) {
        // Tapping the local surface toggles the title bar that initViews hid, setting its title
        // when it is shown.
        if (v == localSurfaceView) {
            if (titleBar.getVisibility() == View.VISIBLE) {
                titleBar.setVisibility(View.GONE);
            } else if (titleBar.getVisibility() == View.GONE) {

                titleBar.setVisibility(View.VISIBLE);
                titleBar.setTitle("开始视频");
            }
        }
        if (v == backButton) {
            showExitDialog();
        }
    }

    /**
     * Registered on the activity context; it is unregistered in releaseResources and again, inside
     * a try, in onDestroy.
     */
    public void registerInfoReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("VIDEO_BROADCAST");
        registerReceiver(videoInfoReceiver, filter);
    }

    /**
     * Ends with setScrolled(true) in every case; if the view was already scrolling, it is set to
     * false first.
     */
    private void refreshScroll() {
        if (autoScrollView.isScrolled()) {
            autoScrollView.setScrolled(false);
        }
        if (!autoScrollView.isScrolled()) {
            autoScrollView.setScrolled(true);

        }
    }

    /**
     * 连接监听
     */
    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        // Only a failed connection is handled: result code "0" and the failure message are written
        // before finishing.
        if (!bSuccess) {
            finishing = true;
            resultReason = "OnAnyChatConnectMessage";
            GlobalData.videoOpenResult.resultMessage = "视频连接失败";
            GlobalData.videoOpenResult.resultCode = "0";
            finish();
        }
    }
    //登陆
    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {

    }
    //进入房间
    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {

    }

    /**
     * 坐席进出监听
     */
    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // Once a close path has begun, room changes are ignored.
        if (finishing) {
            return;
        }
        if (!bEnter) {
            // Only the departure of the tracked peer ends the session; other users leaving are
            // ignored.
            if (dwUserId == peerUserId) {
                // The stop calls below use dwUserId, which still holds the departed peer's id
                // after the field has been cleared.
                peerUserId = 0;

                // 关闭视频和音频
                anyChatSdk.UserCameraControl(dwUserId, 0);
                anyChatSdk.UserSpeakControl(dwUserId, 0);
                userControlled = false;
                finishing = true;
                resultReason = "OnAnyChatLeaveRoom";
                GlobalData.videoOpenResult.resultMessage = "坐席连接中断";
                GlobalData.videoOpenResult.resultCode = "0";
                finish();
            }
        } else {
            // A user who enters is adopted only while peerUserId is 0. A peer who leaves sets
            // finishing, which returns early above, so in practice adoption happens only when no
            // "UserID" extra was passed.
            if (peerUserId != 0) {
                return;
            }
            // Binds into a local index; videoHandle keeps its previous value.
            int videoIndex = anyChatSdk.mVideoHelper.bindVideo(remoteSurfaceView.getHolder());
            anyChatSdk.mVideoHelper.SetVideoUser(videoIndex, dwUserId);

            anyChatSdk.UserCameraControl(dwUserId, 1);
            anyChatSdk.UserSpeakControl(dwUserId, 1);
            peerUserId = dwUserId;

        }
    }

    /**
     * 连接中断监听
     */
    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // Streams are turned off only for the sides whose flags are set. The result is then
        // written as a dropped connection and the activity finishes.
        if (finishing) {
            return;
        }
        if (userControlled) {
            // 关闭视频和音频
            anyChatSdk.UserCameraControl(peerUserId, 0);
            anyChatSdk.UserSpeakControl(peerUserId, 0);
            userControlled = false;
        }

        if (cameraControlled) {
            // 关闭自己的视频和音频
            anyChatSdk.UserCameraControl(-1, 0);
            anyChatSdk.UserSpeakControl(-1, 0);
            cameraControlled = false;
        }
        GlobalData.videoOpenResult.resultMessage = "视频连接断开";
        GlobalData.videoOpenResult.resultCode = "0";
        finishing = true;
        resultReason = "OnAnyChatLinkCloseMessage";
        finish();

    }

    //结果广播
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match the one sent from textMessageEvent and registered in
            // registerResultReceiver.
            if (intent.getAction().equals("VIDEO_REULST")) {
                String result = intent.getExtras().getString("data");
                // Overwrites the result message with the rejection text, which can arrive after
                // the synchronous write in textMessageEvent.
                GlobalData.videoOpenResult.resultMessage = result;
            }
        }
    };

    /**
     * 视频结果监听
     */
    private AnyChatTextMsgEvent textMessageEvent = new AnyChatTextMsgEvent() {
        @Override
        public void OnAnyChatTextMessage(final int dwFromUserId, int dwToUserId,
                                         boolean bSecret, final String message) {
            // Any message that contains "unverified;" and has text left after the marker is
            // removed is broadcast locally, before the finishing check, so the reason is delivered
            // even during teardown. For example, "unverified;abc" sends "abc".
            if (!TextUtils.isEmpty(message) && message.contains("unverified;"))    //视频拒绝，发送原因广播
            {
                String result = "";
                result = message.replace("unverified;", "");
                if (!TextUtils.isEmpty(result)) {
                    Intent intent = new Intent("VIDEO_REULST");
                    intent.putExtra("data", result);
                    LocalBroadcastManager.getInstance(OpenModuleVideoOpenActivity.this).sendBroadcast(intent);
                }
            }

            if (finishing)
                return;
            // A message that starts with neither prefix is display text: it replaces the job
            // number label and restarts scrolling without closing anything.
            if (!message.startsWith("verified") && !message.startsWith("unverified")) {
                if (jobNumText != null) {
                    Log.e("ceshiceshi", "open_" + message);
                    jobNumText.setText(message);
                    refreshScroll();
                }
                return;
            }

            // "unverified" does not start with "verified", so only an accepted message gets the
            // first reason.
            resultReason = message.startsWith("verified") ? "已通过" : "未通过";
            // On rejection the extra holds the text after "unverified;", or an empty string when
            // the marker has no semicolon. The result is 103, the outcome code is "0", and the
            // activity closes.
            if (!TextUtils.isEmpty(message) && message.contains("unverified"))   //拒绝
            {
                String result = "";
                if (message.contains("unverified;")) {
                    result = message.replace("unverified;", "");
                }

                setResult(103, new Intent().putExtra("unverified", result));
                finishing = true;
                finishCall();
                // This retry is posted after finishCall has already removed finishRunnable, so it
                // stays queued until onDestroy removes it or it runs finishCall again one second
                // later.
                uiHandler.postDelayed(finishRunnable, 1_000);
                GlobalData.videoOpenResult.resultCode = "0";
                GlobalData.videoOpenResult.resultMessage = result;
                finish();
                return;
            }
            // On acceptance the outcome code is "1" and the activity result is 102.
            GlobalData.videoOpenResult.resultCode = "1";
            GlobalData.videoOpenResult.resultMessage = "视频通过";
            setResult(102);
            finishing = true;
            finishCall();
            uiHandler.postDelayed(finishRunnable, 1_000);
        }
    };

    /**
     * Streams are stopped before handlers, the sensor and the info receiver are released, and
     * finish comes last.
     */
    private void finishCall() {
        stopCameraAndSpeak();
        releaseResources();
        finish();
    }

    private void stopCameraAndSpeak()
    {
        // Closes the peer's streams and then this side's own; any exception is logged, and the
        // remaining calls in the block are skipped.
        if(anyChatSdk!=null)
        {
            try
            {
                stopping = true;
                anyChatSdk.UserCameraControl(peerUserId, 0);
                anyChatSdk.UserSpeakControl(peerUserId, 0);
                anyChatSdk.UserCameraControl(-1, 0);
                anyChatSdk.UserSpeakControl(-1, 0);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }
    private void releaseResources()
    {
        // An exception at any step skips the steps after it; for example, if DestroySensor throws,
        // the info receiver stays registered until onDestroy tries again.
        try {
            uiHandler.removeCallbacks(finishRunnable);
            pollHandler.removeCallbacks(pollRunnable);
            anyChatSdk.mSensorHelper.DestroySensor();
            cancelSwitchRunnable();
            unregisterReceiver(videoInfoReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs finishCall a second time when the delayed post from textMessageEvent fires.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finishCall();
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Until video has started (permissions still pending) there is nothing to restore.
        if (!started) {
            return;
        }
        // When option 83 reads 5, the remote surface is rebound to the peer before the streams are
        // reopened.
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            int videoIndex = anyChatSdk.mVideoHelper.bindVideo(remoteSurfaceView.getHolder());
            anyChatSdk.mVideoHelper.SetVideoUser(videoIndex, peerUserId);
        }
        restoreStreams();
        stopping = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after video started is skipped because initViews already schedules the
        // first swap; resumes before it (permission dialogs) have no views to swap. On later
        // resumes removeOverlayView swaps once, then swapState is forced to 0, so the second swap
        // always ends with the local view full-size, the remote view small and swapState at 1,
        // whatever the state was before. Each swap goes through removeOverlayView, so the switch
        // button row it adds replaces the one before.
        if (resumedBefore) {
            removeOverlayView();
            swapState = 0;
            removeOverlayView();
        }
        resumedBefore = started;
    }

    /**
     * Takes its text from the static sharedMessage rather than from the intent, and writes it only
     * once the views exist.
     */
    private BroadcastReceiver videoInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("VIDEO_BROADCAST")) {
                if (!TextUtils.isEmpty(OpenModuleVideoWitActivity.sharedMessage)) {
                    if (jobNumText != null && autoScrollView != null) {
                        jobNumText.setText(OpenModuleVideoWitActivity.sharedMessage);
                        refreshScroll();
                    }
                }

            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog so it is not left attached to an activity that may not come back.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // All four streams are closed while paused; onRestart reopens them through restoreStreams.
        if (anyChatSdk != null) {
            try {
                stopping = true;
                anyChatSdk.UserCameraControl(peerUserId, 0);
                anyChatSdk.UserSpeakControl(peerUserId, 0);
                anyChatSdk.UserCameraControl(-1, 0);
                anyChatSdk.UserSpeakControl(-1, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        // Scrolling is stopped when the screen is no longer visible; refreshScroll turns it back
        // on when new text arrives.
        if (autoScrollView != null && autoScrollView.isScrolled())
            autoScrollView.setScrolled(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The info receiver may already have been unregistered by finishCall, and the exception
        // that raises is caught here. The local receiver is unregistered whatever happened before.
        try {
            uiHandler.removeCallbacks(finishRunnable);
            pollHandler.removeCallbacks(pollRunnable);
            anyChatSdk.mSensorHelper.DestroySensor();
            cancelSwitchRunnable();
            unregisterReceiver(videoInfoReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    /**
     * Reopens the peer's streams and this side's own, and clears both control flags.
     */
    private void restoreStreams() {
        localSurfaceView.setZOrderOnTop(true);
        anyChatSdk.UserCameraControl(peerUserId, 1);
        anyChatSdk.UserSpeakControl(peerUserId, 1);
        anyChatSdk.UserCameraControl(-1, 1);
        anyChatSdk.UserSpeakControl(-1, 1);
        userControlled = false;
        cameraControlled = false;

    }

    /**
     * Confirming sets result 100, outcome code "0" and message "9999" before finishing; the cancel
     * button does nothing.
     */
    public void showExitDialog()
    {
        UpdateDialog.UpdateDialogBuilder builder = new UpdateDialog.UpdateDialogBuilder(activity);
        builder.setTitle("提示");
        builder.setMessage(getResources().getString(R.string.video_remind5));
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(100);
                finishing = true;
                resultReason = "showCancleVideoOpenDialog";
                GlobalData.videoOpenResult.resultCode = "0";
                GlobalData.videoOpenResult.resultMessage = "9999";
                OpenModuleVideoOpenActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * The result receiver listens only on LocalBroadcastManager, so it hears only in-process
     * broadcasts such as the one textMessageEvent sends. It is unregistered only in onDestroy.
     */
    public void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("VIDEO_REULST");
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, filter);
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwOnlineUserNum, int dwRoomId) {

    }

    /**
     * Back does not call super, so the activity closes only if the user confirms the exit dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
}
