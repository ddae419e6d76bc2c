/*
 * Contract between the queue screen and its presenter. The presenter handles polling, cancelling
 * and the connect, login and enter-room steps, and reports each outcome back through QueueView
 * callbacks. TChatQueueWitnessActivity implements the view and QueuePresenterImpl the presenter.
 */
package com.jalvirex.fxc.mobile.video.tchat.video.queue;

import com.jalvirex.fxc.mobile.video.tchat.BasePresenter;
import com.jalvirex.fxc.mobile.video.tchat.BaseView;
import com.jalvirex.fxc.mobile.video.tchat.data.UserBean;

import org.json.JSONObject;

public interface QueueContract {

    interface QueuePresenter extends BasePresenter {

        void enterRoom(int roomId, String password);

        void connect(String host, int port);

        void login(String account, String password);

        void cancelTimer();

        void cancelQueue();
    }

    interface QueueView extends BaseView<QueuePresenter> {

        void showMessage(String message, boolean autoFinish);

        void onCustomerReady(UserBean user);

        void onQueueStatus(JSONObject jsonObject);

        void onNotLoggedIn();

        void onLoginSuccess();

        void onLoginFailed();

        void onConnectSuccess();

        void onEnterRoomFailed();
    }

}
