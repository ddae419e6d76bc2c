/*
 * Runs the two-party video witness screen: it binds the SDK's local and remote video to two
 * surface views, turns audio, video and speaker on after creation and off on destruction, and
 * turns SDK events into UI changes through a presenter. The presenter is built in initData and
 * started in onCreate, which registers it for events; onDestroy shuts the SDK streams, logs out
 * and stops it. The screen is left through a confirm dialog (back key or the hold-down text), a
 * network error dialog that also reports an abnormal exit to the server, or an incoming transport
 * buffer that is forwarded as a video flag message before finishing.
 */
package com.jalvirex.fxc.mobile.video.tchat.video.witness;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.android.ui.OpenAcBaseActivity;
import com.jalvirex.fxc.android.util.IntentExtraKeys;
import com.jalvirex.fxc.android.util.ToastUtils;
import com.jalvirex.fxc.android.widget.CommonDialog;
import com.jalvirex.fxc.android.widget.DialogUtils;
import com.jalvirex.fxc.mobile.account.R;
import com.jalvirex.fxc.mobile.account.tools.Logger2;
import com.jalvirex.fxc.mobile.video.request.Request501302;
import com.jalvirex.fxc.mobile.video.tchat.data.ChatBean;
import com.jalvirex.fxc.mobile.video.tchat.data.UserBean;
import com.jalvirex.tchat.TChatSdk;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频见证
 */
public class TChatVideoWitnessActivity extends OpenAcBaseActivity implements
        WitnessContract.WitnessView {
    /**
     * Assigned in initData, not in setPresenter; onCreate calls start on it right after
     * super.onCreate, so it must be set by then.
     */
    private WitnessContract.WitnessPresenter presenter;
    /**
     * localView carries this device's video under id -1; remoteView carries the custom user's
     * video.
     */
    private SurfaceView localView, remoteView;
    private TextView noticeText, holdDownText, userUpText,userDownText, customIdText;
    /**
     * Created in initData, acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Read from the "customUser" intent extra in findViews; the null checks below keep SDK calls
     * for the remote side from running without it.
     */
    private UserBean customUser = null;
    /**
     * Taken from the holders in findViews and handed to ShowUserVideo when each surface is
     * created.
     */
    private Surface remoteSurface,localSurface;

    /**
     * 发送录像消息
     */
    private void sendVideoFlag(final String videoFlag) {
        // Posting to the shared handler runs the build-and-send on that handler's thread, later
        // than the caller returns.
        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                String module = intentTransformer.getModuleName();
                JSONObject obj = new JSONObject();
                AppMessage message = new AppMessage(module, IntentExtraKeys.MSG_VIDEO_RESULT, obj);
                try {
                    // A null or empty flag sends nothing, since TextUtils.isEmpty is true for
                    // both.
                    if(!TextUtils.isEmpty(videoFlag)){
                        obj.put("videoFlag", videoFlag);
                        MessageManager.getInstance(TChatVideoWitnessActivity.this).sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 开启音视频控制
     */
    private void enableMediaStreams() {
        // Opens the -1 streams, the same id the local surface callbacks show and stop, before the
        // custom user's streams.
        TChatSdk.getInstance().UserAudioControl(-1, true);
        TChatSdk.getInstance().UserVideoControl(-1, true);
        TChatSdk.getInstance().EnableSpeaker(true);
        // Without a custom user, only the local side and speaker are turned on and the name label
        // is left as it is.
        if (this.customUser != null) {
            customIdText.setText(customUser.getName());
            TChatSdk.getInstance().UserAudioControl(customUser.getUserId(), true);
            TChatSdk.getInstance().UserVideoControl(customUser.getUserId(), true);
        }
    }

    /**
     * 当前摄像头不是前置摄像头时,切换到另一个摄像头
     */
    private void selectNonFrontCamera() {
        // Walks the devices of kind 0 and selects the first entry that is not the current device,
        // but only when the current name lacks "Front"; e.g. current "Back" with ["Back", "Front"]
        // skips index 0 as equal and selects "Front", while a current name containing "Front"
        // selects nothing.
        int videoCnt = TChatSdk.getInstance().GetDeviceNum(0);
        for (int i = 0; i < videoCnt; i++) {
            String name = TChatSdk.getInstance().GetDeviceName(0, i);
            String cur = TChatSdk.getInstance().GetCurDevice(0);
            if (!(cur.contains("Front") || cur.equals(name))) {
                TChatSdk.getInstance().SelectDevice(0, name);
                break;
            }
        }
    }

    /**
     * 确定退出
     */
    private void confirmExit() {
        // On confirm, the fixed system text is sent to the custom user over TransBuffer before the
        // activity finishes; any other button only returns true.
        DialogUtils.setOnItemClickListener(new DialogUtils.OnItemClickListener() {
            @Override
            public boolean onItemClick(DialogInterface dialog, int position) {
                if (position == CommonDialog.CONFIRM) {
                    // The length passed is the char count, which equals the byte count for these
                    // ASCII characters.
                    TChatSdk.getInstance().TransBuffer(customUser.getUserId(), "SYS:10002".getBytes(), "SYS:10002".length());
                    TChatVideoWitnessActivity.this.finish();
                }
                return true;
            }
        });
        DialogUtils.showDialog(this, "您当前正在视频见证中,确定离开见证吗?", "确定", "取消");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_two_way_video;
    }

    @Override
    public void showChatMessage(ChatBean chatBean) {
        // A null bean or empty content leaves the previous notice text on screen.
        if (chatBean != null) {
            if (!TextUtils.isEmpty(chatBean.getContent())) {
                noticeText.setText(chatBean.getContent());
            }
        }
    }

    @Override
    public void setPresenter(WitnessContract.WitnessPresenter presenter) {

    }

    /**
     * 上报见证双方服务异常
     */
    public void reportAbnormalExit(String exitType) {
        // Reports the abnormal exit with the user and org ids from the intent, biz_type "1" and
        // the given exit type, sent through the base class's startTask.
        HashMap<String, String> params = intentTransformer.createParameterMap();
        params.put("user_id", intentTransformer.getUserId());
        params.put("branch_id", intentTransformer.getOrgId());
        params.put("biz_type", "1");
        params.put("abnormal_exit", exitType);
        startTask(new Request501302(params, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject jsonObject) {
                // A missing error_no reads as -1 and so lands in the last branch, which toasts
                // error_info (or the default text) and finishes.
                int errorNo = jsonObject.optInt("error_no", -1);
                String errorInfo = jsonObject.optString("error_info", "funcNo_501302:服务器异常了！");
                if (errorNo == 0) {
                    // 上报成功,不用显示额外信息
                } else if (errorNo == -999 || errorNo == -10001) {
                    handleError(errorNo, errorInfo);
                } else {
                    ToastUtils.show(TChatVideoWitnessActivity.this, errorInfo);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                // A failed request only prints the stack trace; the screen stays open.
                if (e != null) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    public void finishWithVideoFlag(String msg) {
        // The flag is sent from the posted runnable, so finish is called here before the message
        // goes out.
        sendVideoFlag(msg);
        finish();
    }

    @Override
    protected void findViews() {
        // 见证用户
        customUser = this.getIntent().getParcelableExtra("customUser");
        Logger2.info(customUser.getName());

        noticeText = (TextView) this.findViewById(R.id.fxc_kh_two_way_tv_notice);
        holdDownText = (TextView) this.findViewById(R.id.fxc_kh_two_way_hold_down);
        customIdText = (TextView) this.findViewById(R.id.fxc_kh_two_way_tv_custom_id);
        userUpText = (TextView) this.findViewById(R.id.fxc_kh_two_way_user_up_text);
        userDownText = (TextView) this.findViewById(R.id.fxc_kh_two_way_user_down_text);
        localView = (SurfaceView) this.findViewById(R.id.fxc_kh_two_way_sv_local);
        remoteView = (SurfaceView) this.findViewById(R.id.fxc_kh_two_way_sv_remote);

        //----------------------初始化视频窗口----------------------
        //设置SurfaceView支持透明
        // A transparent format plus Z-order on top draws the remote video above the rest of the
        // window, including the local view.
        remoteView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        //显示figure在最上层
        remoteView.setZOrderOnTop(true);

        // The remote surface shows the custom user's video when created and stops it when
        // destroyed; with no custom user both callbacks do nothing.
        SurfaceHolder surfaceHolder = remoteView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Logger2.info("customView surfaceCreated");
                if (customUser != null) {
                    Logger2.debug("cUserID == " + customUser.getUserId());
                    TChatSdk.getInstance().ShowUserVideo(customUser.getUserId(), remoteSurface, false);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (customUser != null) {
                    TChatSdk.getInstance().StopUserVideo(customUser.getUserId());
                }
            }
        });
        // Stored so surfaceCreated can pass this Surface to ShowUserVideo.
        remoteSurface = surfaceHolder.getSurface();
        surfaceHolder.setKeepScreenOn(true);
        localView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        localView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Shows the local preview for id -1, and surfaceDestroyed stops it.
                TChatSdk.getInstance().ShowUserVideo(-1, localSurface, true);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                TChatSdk.getInstance().StopUserVideo(-1);
            }
        });
        localSurface = localView.getHolder().getSurface();
    }

    @Override
    public void showNetworkError() {
        // A null cancel label leaves confirm as the only button offered.
        DialogUtils.setOnItemClickListener(new DialogUtils.OnItemClickListener() {
            @Override
            public boolean onItemClick(DialogInterface dialog, int position) {
                if (position == CommonDialog.CONFIRM) {
                    // Exit type "1" is reported, then finish runs without waiting for the reply,
                    // so the reply's toast or finish may arrive after the screen is already
                    // closing.
                    reportAbnormalExit("1");
                    finish();
                }
                return true;
            }
        });
        DialogUtils.showDialog(this, "网络连接异常,请退出重试!", "确定", null);
    }

    @Override
    protected void initData() {
        super.initData();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen lit a little longer after the lock is released in
        // onPause; the window flag below also keeps the screen on while this window shows.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TwoWayVideoActivity");
        TChatVideoWitnessActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The presenter's constructor calls setPresenter on this view, which ignores it; this
        // field is what onCreate and onDestroy use.
        presenter = new WitnessPresenterImpl(this, intentTransformer);
    }

    @Override
    protected void initViews() {
        // Runs the camera selection before the views are shown, and hides both user hint texts.
        selectNonFrontCamera();
        userUpText.setVisibility(View.GONE);
        userDownText.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering also delivers any sticky TextEvent posted earlier, so a chat message may
        // appear in the notice right away.
        presenter.start();
        // Enabled after the presenter starts, so events from the streams reach a registered
        // subscriber.
        enableMediaStreams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The custom user's streams are closed before the local ones, then the speaker is turned
        // off and the SDK logged out; the presenter is unregistered last.
        if (this.customUser != null) {
            TChatSdk.getInstance().UserVideoControl(customUser.getUserId(), false);
            TChatSdk.getInstance().UserAudioControl(customUser.getUserId(), false);
        }
        TChatSdk.getInstance().UserAudioControl(-1, false);
        TChatSdk.getInstance().UserVideoControl(-1, false);
        TChatSdk.getInstance().EnableSpeaker(false);
        TChatSdk.getInstance().Logout();
        presenter.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each volume key press moves channel 2 by one step, clamped to 0..100; e.g. 0 minus one
        // gives -1, which is reset to 0.
        int volume = TChatSdk.getInstance().AudioGetVolume(2);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volume--;
                if(volume<0){
                    volume = 0;
                }
                TChatSdk.getInstance().AudioSetVolume(2, volume);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                volume++;
                if(volume>100) {
                    volume = 100;
                }
                TChatSdk.getInstance().AudioSetVolume(2, volume);
                break;
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                break;
            default:
                break;
        }
        // False is returned for every key, so none is reported as consumed.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    protected void setListeners() {
        // Tapping the hold-down text opens the same exit confirmation as the back key.
        holdDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
    }
}
