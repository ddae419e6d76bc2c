/*
 * Queue screen for a video witness. While a camera preview shows, the presenter polls the server,
 * and onQueueStatus updates a notice with staff availability or queue position. When the position
 * reaches 0, it parses the room address, stops polling and starts a chain in which each success
 * callback triggers the next presenter call: connect, login, then enter room. When another user is
 * found in the room, it opens TChatVideoWitnessActivity with that user and closes itself. The back
 * key and the hold-down view both cancel the queue and close, and the wake lock is held between
 * onStart and onStop.
 */
package com.jalvirex.fxc.mobile.video.tchat.video.queue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.jalvirex.fxc.android.common.IntentExtraKeys;
import com.jalvirex.fxc.android.common.ToastUtils;
import com.jalvirex.fxc.android.ui.OpenAcBaseActivity;
import com.jalvirex.fxc.mobile.account.R;
import com.jalvirex.fxc.mobile.account.tools.Logger2;
import com.jalvirex.fxc.mobile.account.tools.OpenPhotoView;
import com.jalvirex.fxc.mobile.video.tchat.data.UserBean;
import com.jalvirex.fxc.mobile.video.tchat.video.witness.TChatVideoWitnessActivity;
import com.jalvirex.tchat.TChatSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class TChatQueueWitnessActivity extends OpenAcBaseActivity implements QueueContract.QueueView {
    /**
     * String.format fills in the queue position; for example, position 3 replaces %s with 3.
     */
    private static String queuePositionFormat;
    private OpenPhotoView photoView;
    private TextView holdDownView;
    private TextView noticeView;
    private TextView customNameView;
    private QueueContract.QueuePresenter presenter;
    private TChatSdk chatSdk;
    private UserBean customUser;
    private PowerManager.WakeLock wakeLock;

    /**
     * Set once a room address is accepted, so later poll replies are ignored; reset in initData
     * and onDestroy.
     */
    boolean roomEntered;

    static {
        queuePositionFormat = "您当前排在第%s位";
    }

    private void connectServer(String ip, int port) {
        Logger2.debug("连接视频服务器 ip = " + ip + " port = " + port);
        presenter.connect(ip, port);
    }

    /**
     * Must run before the presenter is created, because chatSdk is passed to its constructor and
     * would otherwise be null.
     */
    private void initSdk() {
        chatSdk = TChatSdk.getInstance();
        chatSdk.InitSDK(this.getApplicationContext(), 0);
        chatSdk.ActiveCallLog(true);
        chatSdk.SetServerAuthPass("SERVER_AUTH_PASSWORD");
        Logger2.debug("sdkVersion == " + chatSdk.GetSDKOptionInt(2));
    }



    private void setStoragePath() {
        TChatSdk.getInstance().SetSDKOptionString(6, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_activity_apply_witness_video;
    }

    @Override
    public void onCustomerReady(UserBean customUser) {
        // Only the first reported user is accepted; later calls, such as a second non-self id from
        // event 1228, are ignored.
        if (this.customUser == null) {
            this.customUser = customUser;
            enterWitnessRoom();
        }
    }

    private void enterWitnessRoom() {
        // Stops the preview before the witness screen opens. The launch runs 333 ms later on the
        // framework handler, and this screen finishes so back does not return to the queue.
        photoView.stopPreview();
        ThinkiveInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(TChatQueueWitnessActivity.this,TChatVideoWitnessActivity.class);
                it.putExtra(IntentExtraKeys.INTENT_TRANSFORMER, intentTransformer);
                Logger2.log(customUser.getUserId()+"sdsd");
                it.putExtra("customUser", customUser);
                startActivity(it);
                finish();
            }
        }, 333);
    }

    @Override
    public void setPresenter(QueueContract.QueuePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String message, boolean autoFinish) {
        ToastUtils.show(TChatQueueWitnessActivity.this, message);
        if (autoFinish) {
            finish();
        }
    }

    /**
     * Synchronized together with the roomEntered check, so at most one reply starts room entry.
     * From results[0], staff_exist must be the string true. Then queue_location -1 means waiting
     * for confirmation, -999 means staff busy, 0 means enter the room, and any other number is
     * shown as the position.
     */
    @Override
    public synchronized void onQueueStatus(JSONObject obj) {
        Logger2.debug(obj.toString());
        if (!roomEntered) {
            try {
                // A missing or empty results array throws JSONException. The catch only prints it
                // and leaves the notice unchanged.
                JSONObject result = obj.getJSONArray("results").getJSONObject(0);

                String staffOnLine = result.optString("staff_exist", "false");
                if (staffOnLine.equals("true")) {
                    String position = result.optString("queue_location");
                    int posiInt = -999;
                    Logger2.log("asos",position);
                    if (!TextUtils.isEmpty(position)) {
                        posiInt = Integer.parseInt(position);
                        if (posiInt == -1) {//等待确认
                            noticeView.setText("正在等待坐席确认,请稍后...");
                            return;
                        } else if (posiInt == -999) {//座席繁忙
                            noticeView.setText("坐席繁忙,请稍后...");
                            return;
                        }
                    }

                    if (posiInt == 0) {//进入视频房间
                        // The room address has the form host:port:roomId; for example,
                        // "media:8906:1001" gives ip "media", port 8906 and roomId 1001. The
                        // default "0" splits into one part and closes the screen.
                        String server_roomNo = result.optString("server_roomNo", "0");
                        String[] strs = server_roomNo.split(":");
                        if (strs.length < 3) {
                            ToastUtils.show(TChatQueueWitnessActivity.this, "获取房间号异常,请重试!");
                            finish();
                            return;
                        }
                        // The flag is set and polling cancelled before connecting, so no later
                        // poll can restart the sequence.
                        roomEntered = true;
                        noticeView.setText("正在进入视频房间，请稍候~.~");
                        String ip = strs[0];
                        int port = Integer.valueOf(strs[1]);
                        int roomId = Integer.valueOf(strs[2]);

                        presenter.cancelTimer();
                        // Stored on the intent data so onLoginSuccess can enter this room after
                        // the asynchronous connect and login.
                        intentTransformer.setmRoomId(roomId);

                        connectServer(ip, port);
                        Logger2.debug("ip : " + ip + "port : " + port + "roomName : " + roomId);
                    } else {
                        noticeView.setText(String.format(queuePositionFormat, String.valueOf(posiInt)));
                    }
                } else {
                    noticeView.setText("坐席可能不在线上，建议稍后尝试");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotLoggedIn() {
        handleError(-999, "你还未登录！");
    }

    @Override
    public void onLoginSuccess() {
        Logger2.log("asos", "登录成功,准备进入房间");
        // Uses an empty room password and the room id that onQueueStatus stored.
        presenter.enterRoom(intentTransformer.getmRoomId(), "");
    }

    @Override
    public void onLoginFailed() {
        Logger2.log("asos", "登录失败");
        ToastUtils.show(TChatQueueWitnessActivity.this, "登录视频服务器失败,请重新发起视频见证");
        finish();
    }

    @Override
    public void onConnectSuccess() {
        Logger2.log("asos", "连接视频服务成功,去登录 userId = " + intentTransformer.getUserId());
        // The account is "user" plus the user id; for example, id 42 logs in as user42.
        presenter.login("user" + intentTransformer.getUserId(), "USER_PASSWORD");
    }

    @Override
    public void onEnterRoomFailed() {
        ToastUtils.show(TChatQueueWitnessActivity.this, "进入房间失败,请重新发起视频见证");
        finish();
    }

    @Override
    protected void findViews() {
        photoView = (OpenPhotoView) findViewById(R.id.fxc_kh_apply_surface);
        holdDownView = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
        noticeView = (TextView) findViewById(R.id.fxc_kh_two_way_video_notice);
        customNameView = (TextView) findViewById(R.id.fxc_kh_apply_cs_name);
    }

    @Override
    protected void initData() {
        super.initData();
        roomEntered = false;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen bright while waiting; ON_AFTER_RELEASE lets it stay on briefly after
        // the release in onStop.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SingleWayVideoActivity");

        initSdk();
        setStoragePath();

        // The constructor already calls setPresenter on this activity, so presenter holds this
        // same object before this assignment.
        presenter = new QueuePresenterImpl(this, intentTransformer, chatSdk);
    }

    @Override
    protected void initViews() {
        noticeView.setText("坐席可能不在线上，建议稍后尝试");
        photoView.setCameraFacing(OpenPhotoView.DEFAULT_FACING);

        if (!TextUtils.isEmpty(intentTransformer.getCustomTitleName())) {
            customNameView.setText(intentTransformer.getCustomTitleName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts polling and event delivery; presenter must already exist here or this throws
        // NullPointerException.
        presenter.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further polls and SDK events before clearing the per-session state.
        presenter.stop();
        customUser = null;
        roomEntered = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back cancels the server-side queue entry and closes the screen; returning true consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.cancelQueue();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        Logger2.debug("camera activity onPause");
        photoView.stopPreview();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        photoView.restartPreview();
    }

    @Override
    protected void onResume() {
        Logger2.debug( "camera activity onResume");

        // The preview starts 88 ms after resume, posted to the view's own message queue.
        photoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                photoView.startPreview(OpenPhotoView.DEFAULT_FACING);
            }
        }, 88);

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the release in onStop, so the lock is held only while the screen is visible.
        wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        photoView.stopPreview();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void setListeners() {
        // Leaving through this view does the same as the back key.
        holdDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.cancelQueue();
                finish();
            }
        });
    }
}
