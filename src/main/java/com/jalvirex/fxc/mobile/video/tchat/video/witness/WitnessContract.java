/*
 * Pairs the witness screen's view and presenter: the activity implements the view, and the
 * presenter calls its three methods when SDK events arrive, with start and stop inherited from
 * BasePresenter.
 */
package com.jalvirex.fxc.mobile.video.tchat.video.witness;

import com.jalvirex.fxc.mobile.video.tchat.BasePresenter;
import com.jalvirex.fxc.mobile.video.tchat.BaseView;
import com.jalvirex.fxc.mobile.video.tchat.data.ChatBean;

public interface WitnessContract {
    interface WitnessView extends BaseView<WitnessPresenter> {
        /**
         * 显示聊天消息
         */
        void showChatMessage(ChatBean chatBean);

        /**
         * 关闭窗口并发送见证录像消息
         */
        void finishWithVideoFlag(String msg);

        /**
         * 提示网络连接异常
         */
        void showNetworkError();
    }

    /**
     * Adds nothing beyond BasePresenter; the activity drives start and stop.
     */
    interface WitnessPresenter extends BasePresenter { }
}
