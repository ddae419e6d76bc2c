/*
 * Drives the waiting stage of a video witness. A daemon Timer fires every 4 seconds and posts
 * message 51 to a Handler, which sends the witness request; the reply goes to QueueView. The view
 * then calls connect, login and enterRoom. The SDK reports each step as a NotifyEvent, which
 * EventBus delivers to onEventMainThread on the main thread, where it becomes the next view
 * callback. start registers with EventBus and starts polling, and stop cancels the timer and
 * unregisters. cancelQueue asks the server to drop the queue entry and does not wait for the
 * result.
 */
package com.jalvirex.fxc.mobile.video.tchat.video.queue;

import android.os.Handler;
import android.os.Message;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.mobile.account.entity.IntentTransformer;
import com.jalvirex.fxc.mobile.account.tools.Logger2;
import com.jalvirex.fxc.mobile.video.request.CancelQueueRequest;
import com.jalvirex.fxc.mobile.video.request.WitnessRequest;
import com.jalvirex.fxc.mobile.video.tchat.data.UserBean;
import com.jalvirex.fxc.mobile.video.tchat.video.state.UserStateHelper;
import com.jalvirex.tchat.TChatSdk;
import com.jalvirex.tchat.event.NotifyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class QueuePresenterImpl implements QueueContract.QueuePresenter {

    private QueueContract.QueueView view;
    private IntentTransformer userInfo;
    private TChatSdk chatSdk;

    /**
     * Daemon timer, so its thread does not keep the process alive. A cancelled Timer or TimerTask
     * cannot be scheduled again, so schedulePoll after cancelTimer throws IllegalStateException
     * and the presenter supports only one start/stop cycle.
     */
    private Timer timer = new Timer(true);
    private TimerTask pollTask;
    /**
     * A Handler built with no Looper binds to the thread that constructs the presenter, so
     * requestWitness runs there and not on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 51:
                    requestWitness();
                    break;
            }
        }
    };

    public QueuePresenterImpl(QueueContract.QueueView view, IntentTransformer userInfo, TChatSdk sdk) {
        this.view = view;
        this.userInfo = userInfo;
        this.chatSdk = sdk;

        this.view.setPresenter(this);

        // The task only posts message 51; all network work happens through the handler.
        pollTask = new TimerTask() {
            @Override
            public void run() {
                Logger2.log("申请见证501531");
                handler.sendEmptyMessage(51);
            }
        };
    }

    private String formatTime(Date currentTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }

    private void logMessage(String message) {
    }

    /**
     * Builds the parameters from the user info and adds fixed level, origin and biz_type values.
     * It then hands a WitnessRequest to the framework scheduler, and the reply is routed by
     * error_no.
     */
    private void requestWitness() {
        Logger2.log("asos", "发送见证请求");

        HashMap<String, String> params = userInfo.createParameterMap();

        params.put("user_id", userInfo.getUserId());
        params.put("user_name", userInfo.getUserName());
        params.put("branch_id", userInfo.getOrgId());
        params.put("level", "0");
        params.put("origin", "1");
        params.put("biz_type", "1");

        ThinkiveInitializer.getInstance().getScheduler().start(new WitnessRequest(params, new ResponseListener() {
            public void handleResponse(JSONObject response) {
                // A missing error_no reads as -1 and falls to the message branch. For example,
                // error_no 0 calls onQueueStatus with the whole response, -999 calls
                // onNotLoggedIn, and 5 toasts error_info and closes the screen.
                int no = response.optInt("error_no", -1);
                String info = response.optString("error_info", "funcNo_501301:服务器异常了，请稍后重试！");
                if (no == 0) {
                    view.onQueueStatus(response);
                } else if (no == -999) {
                    view.onNotLoggedIn();
                } else {
                    view.showMessage(info, true);
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                // Any transport failure also closes the screen, since autoFinish is true.
                view.showMessage("网络异常了，请检查网络后重试！", true);
            }

            @Override
            public void onResponse(Object o) {
                // The cast assumes the framework delivers a JSONObject, which matches the
                // jsonRequest call in WitnessRequest.
                handleResponse(((JSONObject) o));
            }
        }));
    }

    @Override
    public void start() {
        // Both steps must happen only once per presenter: scheduling the same TimerTask twice
        // throws IllegalStateException, and SDK events reach this presenter only after the
        // register call.
        schedulePoll();
        EventBus.getDefault().register(this);
    }

    @Override
    public void enterRoom(int roomId, String password) {
        chatSdk.EnterRoom(roomId, password);
    }

    @Override
    public void connect(String host, int port) {
        chatSdk.Connect(host, port);
    }

    @Override
    public void login(String account, String password) {
        chatSdk.Login(account, password);
    }

    @Override
    public void stop() {
        // Cancels polling, then unregisters, so no further SDK events reach a view that is being
        // destroyed.
        try {
            cancelTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void cancelTimer() {
        // Cancelling the task and the timer stops further polls. A message 51 already queued on
        // the handler is not removed, so requestWitness may still run once more.
        if (timer != null) {
            try {
                pollTask.cancel();
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fire-and-forget: only user, branch and biz_type go to the server. A non-zero error_no or a
     * network failure is only logged, so callers close the screen without waiting.
     */
    @Override
    public void cancelQueue() {
        Logger2.debug("取消排队");

        HashMap<String, String> params = userInfo.createParameterMap();

        params.put("user_id", userInfo.getUserId());
        params.put("branch_id", userInfo.getOrgId());
        params.put("biz_type", "1");

        ThinkiveInitializer.getInstance().getScheduler().start(new CancelQueueRequest(params, new ResponseListener() {
            public void handleResponse(JSONObject response) {
                int no = response.optInt("error_no", -1);
                String info = response.optString("error_info", "funcNo_501302:服务器异常了！");
                if (no != 0) {
                    Logger2.debug(info);
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object o) {
                handleResponse(((JSONObject) o));
            }
        }));
    }

    public void schedulePoll() {
        // The first poll comes after 100 ms and then one every 4000 ms, for example at about 0.1
        // s, 4.1 s and 8.1 s.
        timer.schedule(pollTask, 100, 4 * 1000);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 视频事件
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotifyEvent notifyEvent) {
        // Runs on the main thread because of ThreadMode.MAIN, and only while registered between
        // start and stop. Each SDK notification code handled below maps to at most one kind of
        // view callback.
        Logger2.log("asos", "login " + notifyEvent.toString());
        switch (notifyEvent.getNotifyMsg()) {
            case 1225://连接完成事件
                // The connect result comes in wparam, where 1 means success. Any other value goes
                // to onLoginFailed, which closes the screen.
                if (notifyEvent.getWparam() == 1) {
                    view.onConnectSuccess();
                } else {
                    view.onLoginFailed();
                }
                break;
            case 1226://登录完成事件
                // Login and enter-room results use lparam, where 0 means success.
                if (notifyEvent.getLparam() == 0) {
                    view.onLoginSuccess();
                } else {
                    view.onLoginFailed();
                }
                break;
            case 1227://进房间事件
                // A successful room entry only logs. The next step waits for the online-user event
                // 1228 or the user-action event 1229.
                if (notifyEvent.getLparam() == 0) {
                    Logger2.log("asos", "BASE_ENTERROOM 成功================");
                    logMessage("BASE_ENTERROOM 成功================" + formatTime(new Date(System.currentTimeMillis())));
                } else {
                    view.onEnterRoomFailed();
                }
                break;
            case 1228://在房间内事件
                logMessage("客户进入房间,BASE_ROOMONLINEUSER================" + formatTime(new Date(System.currentTimeMillis())));
                Logger2.log("asos", "客户进入房间,BASE_ROOMONLINEUSER================");
                // The list includes this user, so fewer than two ids means nobody else is present
                // yet, and the code waits for event 1229.
                int[] userIds = TChatSdk.getInstance().GetRoomOnlineUser();
                if (userIds.length < 2) {  //房间中只有自己
                    Logger2.log("asos", "客户比坐席先进入房间==========");
                    logMessage("客户比坐席先进入房间==========" + formatTime(new Date(System.currentTimeMillis())));
                    break;
                } else {
                    Logger2.log("asos", "客户进入房间时坐席已在房间内");
                    logMessage("客户进入房间时坐席已在房间内==========" + formatTime(new Date(System.currentTimeMillis())));
                }
                for (int i = 0; i < userIds.length; i++) {
                    logMessage("userId================" + formatTime(new Date(System.currentTimeMillis())));
                    Logger2.log("asos", "userId================" + userIds[i]);
                    // Every id other than this user's own is reported, so two other users give two
                    // onCustomerReady calls; TChatQueueWitnessActivity keeps only the first.
                    if (userIds[i] != UserStateHelper.currentUserId()) {
                        Logger2.log("asos", "坐席id为" + userIds[i]);
                        logMessage("坐席id为" + userIds[i] + "=========" + formatTime(new Date(System.currentTimeMillis())));
                        UserBean user = new UserBean();
                        user.setUserId(userIds[i]);
                        // The display name comes from the SDK's string state for that user id.
                        user.setName(TChatSdk.getInstance().GetUserStateString(user.getUserId(), 4));
                        view.onCustomerReady(user);
                    }
                }
                break;
            case 1229://用户动作事件
                logMessage("坐席后进入房间==========" + formatTime(new Date(System.currentTimeMillis())));
                Logger2.log("asos", "坐席后进入房间");
                UserBean user = new UserBean();
                // Only a non-zero lparam is treated as a user arriving; wparam then holds that
                // user's id.
                if (notifyEvent.getLparam() != 0) {
                    logMessage("坐席id为" + notifyEvent.getWparam() + "=========" + formatTime(new Date(System.currentTimeMillis())));
                    Logger2.log("asos", "坐席id为" + notifyEvent.getWparam());
                    user.setUserId(notifyEvent.getWparam());
                    user.setName(TChatSdk.getInstance().GetUserStateString(notifyEvent.getWparam(), 4));
                    view.onCustomerReady(user);
                }
                break;
        }
    }
}
