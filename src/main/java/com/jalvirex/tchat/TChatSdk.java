/*
 * Wraps one video-chat SDK instance behind a lazily made singleton and relays its callbacks to
 * greenrobot EventBus. InitSDK must run first: it stores the SDK and the AudioManager, makes this
 * object the base, text-message and data-transfer handler, and then starts the SDK. Most methods
 * use those fields and throw NullPointerException before then. Commands go straight down to the
 * SDK, while the results of Connect, Login and EnterRoom come back later as NotifyEvents.
 */
package com.jalvirex.tchat;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.Surface;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.jalvirex.tchat.event.NotifyEvent;
import com.jalvirex.tchat.event.TextEvent;
import com.jalvirex.tchat.event.TransBufferEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The video-chat client of the witness screens, over the video-chat SDK. Every SDK callback is
 * posted on EventBus as a NotifyEvent (codes in NotifyEvent), a sticky TextEvent or a
 * TransBufferEvent.
 */
public class TChatSdk implements AnyChatBaseEvent, AnyChatTextMsgEvent, AnyChatTransDataEvent {
    /**
     * Created on the first getInstance call; the static lock on getInstance keeps two threads from
     * each making one.
     */
    private static TChatSdk instance;
    private AnyChatCoreSDK sdk;
    private AudioManager audioManager;
    /** surfaces that show each user's video (-1 is the local user) */
    private final Map<Integer, Surface> videoSurfaces = new HashMap<>();

    public static synchronized TChatSdk getInstance() {
        if (instance == null) {
            instance = new TChatSdk();
        }
        return instance;
    }

    public void InitSDK(Context context, int flags) {
        // Every later command goes to this instance; the AudioManager stored beside it serves only
        // EnableSpeaker.
        sdk = AnyChatCoreSDK.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The handlers are set before the SDK's own InitSDK, so this object is already registered
        // when the SDK starts.
        sdk.SetBaseEvent(this);
        sdk.SetTextMessageEvent(this);
        sdk.SetTransDataEvent(this);
        // The platform API level is passed along with the caller's flags.
        sdk.InitSDK(Build.VERSION.SDK_INT, flags);
    }

    public void ActiveCallLog(boolean active) {
        sdk.ActiveCallLog(active);
    }

    public void SetServerAuthPass(String pass) {
        sdk.SetServerAuthPass(pass);
    }

    /**
     * Both option methods call the SDK statically and never touch the sdk field, so they work
     * before InitSDK.
     */
    public int GetSDKOptionInt(int option) {
        return AnyChatCoreSDK.GetSDKOptionInt(option);
    }

    public void SetSDKOptionString(int option, String value) {
        AnyChatCoreSDK.SetSDKOptionString(option, value);
    }

    /**
     * Returns at once; the outcome arrives as NotifyEvent 1225, with wparam 1 on success.
     */
    public void Connect(String host, int port) {
        sdk.Connect(host, port);
    }

    public void Login(String account, String password) {
        sdk.Login(account, password);
    }

    /**
     * The result arrives through OnAnyChatEnterRoomMessage as NotifyEvent 1227, carrying the room
     * id and an error code.
     */
    public void EnterRoom(int roomId, String password) {
        sdk.EnterRoom(roomId, password);
    }

    public int[] GetRoomOnlineUser() {
        return sdk.GetOnlineUser();
    }

    public String GetUserStateString(int userId, int info) {
        return sdk.QueryUserStateString(userId, info);
    }

    public int GetUserStateInt(int userId, int info) {
        return sdk.QueryUserStateInt(userId, info);
    }

    public void UserAudioControl(int userId, boolean open) {
        // The boolean becomes the SDK's 1 or 0 open flag; UserVideoControl below does the same for
        // the camera.
        sdk.UserSpeakControl(userId, open ? 1 : 0);
    }

    public void UserVideoControl(int userId, boolean open) {
        sdk.UserCameraControl(userId, open ? 1 : 0);
    }

    public void EnableSpeaker(boolean enable) {
        // Goes through Android's AudioManager rather than the SDK, so it switches the speakerphone
        // for all of the app's audio.
        audioManager.setSpeakerphoneOn(enable);
    }

    /** deviceType 0: video capture devices */
    public int GetDeviceNum(int deviceType) {
        // Each call enumerates the capture devices afresh. GetDeviceName indexes that same list,
        // so an index equal to or above this count throws ArrayIndexOutOfBoundsException.
        return sdk.EnumVideoCapture().length;
    }

    public String GetDeviceName(int deviceType, int index) {
        return sdk.EnumVideoCapture()[index];
    }

    public String GetCurDevice(int deviceType) {
        return sdk.GetCurVideoCapture();
    }

    public void SelectDevice(int deviceType, String name) {
        sdk.SelectVideoCapture(name);
    }

    public void TransBuffer(int userId, byte[] buf, int len) {
        sdk.TransBuffer(userId, buf, len);
    }

    public void ShowUserVideo(int userId, Surface surface, boolean local) {
        videoSurfaces.put(userId, surface);
    }

    public void StopUserVideo(int userId) {
        videoSurfaces.remove(userId);
    }

    public void Logout() {
        // Leaves the room first, then logs out of the server.
        sdk.LeaveRoom(-1);
        sdk.Logout();
    }

    public int AudioGetVolume(int device) {
        return sdk.AudioGetVolume(device);
    }

    public void AudioSetVolume(int device, int volume) {
        sdk.AudioSetVolume(device, volume);
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        // The boolean result travels as 1 or 0 in wparam; lparam is always 0.
        EventBus.getDefault().post(new NotifyEvent(1225, bSuccess ? 1 : 0, 0));
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        EventBus.getDefault().post(new NotifyEvent(1226, dwUserId, dwErrorCode));
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        EventBus.getDefault().post(new NotifyEvent(1227, dwRoomId, dwErrorCode));
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        EventBus.getDefault().post(new NotifyEvent(1228, dwUserNum, dwRoomId));
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // The user id goes in wparam, with 1 for entering and 0 for leaving in lparam.
        EventBus.getDefault().post(new NotifyEvent(1229, dwUserId, bEnter ? 1 : 0));
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // The close error goes in wparam, and lparam is 0.
        EventBus.getDefault().post(new NotifyEvent(1231, dwErrorCode, 0));
    }

    @Override
    public void OnAnyChatTextMessage(int dwFromUserId, int dwToUserId, boolean bSecret, String message) {
        // postSticky keeps the last TextEvent on the bus, so a screen that registers later still
        // receives it on registration.
        EventBus.getDefault().postSticky(new TextEvent(dwFromUserId, dwToUserId, bSecret, message));
    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserId, byte[] buf, int len) {
        // The SDK's array goes into the event without a copy.
        EventBus.getDefault().post(new TransBufferEvent(dwUserId, buf));
    }
}
