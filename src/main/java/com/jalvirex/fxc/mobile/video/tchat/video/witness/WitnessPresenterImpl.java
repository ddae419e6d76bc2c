/*
 * Bridges SDK events on the default EventBus to the witness view: start and stop register and
 * unregister this object, and each subscriber runs on the main thread and turns one event type
 * into one view call. Two notify codes lead to the network error dialog, chat text replaces the
 * notice line, and any transport buffer becomes the video flag that closes the screen. The view
 * and intent data are fixed at construction.
 */
package com.jalvirex.fxc.mobile.video.tchat.video.witness;

import com.jalvirex.fxc.mobile.account.entity.IntentTransformer;
import com.jalvirex.fxc.mobile.account.tools.Logger2;
import com.jalvirex.fxc.mobile.video.tchat.data.ChatBean;
import com.jalvirex.tchat.event.NotifyEvent;
import com.jalvirex.tchat.event.TextEvent;
import com.jalvirex.tchat.event.TransBufferEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WitnessPresenterImpl implements WitnessContract.WitnessPresenter {
    private WitnessContract.WitnessView view;
    private IntentTransformer intentData;

    public WitnessPresenterImpl(WitnessContract.WitnessView view, IntentTransformer intentData){
        this.view = view;
        this.intentData = intentData;
        // Hands itself to the view, which ignores it; the activity keeps its own reference
        // instead.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // EventBus throws if the same object registers twice, so start must be matched by a
        // single stop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理音视频事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent notifyEvent) {
        Logger2.debug("Video " + notifyEvent.toString());
        // Notify codes other than these two are only logged.
        switch (notifyEvent.getNotifyMsg()) {
            case 1231://网络连接断开
                Logger2.debug("BASE_LINKCLOSE");
                view.showNetworkError();
                break;
            case 1229://用户离开房间
                // The leave notice shows the error only when lparam is 0; other values are
                // ignored.
                if(notifyEvent.getLparam()==0) {
                    Logger2.debug("用户id为"+notifyEvent.getWparam()+" 离开房间");
                    view.showNetworkError();
                }
                break;
        }
    }


    /**
     * 处理聊天消息事件
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onTextEvent(TextEvent textEvent){
        ChatBean chatBean = new ChatBean(
                textEvent.getFrom_userid(), textEvent.getTo_userid(),
                textEvent.isSecret(), textEvent.getMessage());
        view.showChatMessage(chatBean);
    }

    /**
     * 处理SDK通讯消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransBufferEvent(TransBufferEvent transBufferEvent){
        Logger2.info("asos","onTransBufferEvent "+transBufferEvent.toString());
        // Decoded with the platform default charset; the whole text becomes the flag.
        String msg = new String(transBufferEvent.getBuf());
        Logger2.info("asos","msg == "+msg);
        // Any buffer, whatever its content, closes the screen after forwarding the text.
        view.finishWithVideoFlag(msg);
    }
}
