// Stand-in for the video-chat SDK (a device and its server link); the real SDK cannot be had here.
// It connects over TCP to the host and port it is given (AnyChatServer is the server stand-in), keeps
// the session state the server reports and hands every server event to the registered listeners on
// the main thread. Only the members that the app's code calls are here. Capture devices are the
// phone's cameras; no audio or video is streamed.
package com.bairuitech.anychat;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnyChatCoreSDK {
    // One session per process, whichever instance is used, as with the native SDK.
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Integer> intOptions = new HashMap<>();
    private static final Map<Integer, String> stringOptions = new HashMap<>();
    private static AnyChatCoreSDK instance;
    private static AnyChatBaseEvent baseEvent;
    private static AnyChatTextMsgEvent textEvent;
    private static AnyChatTransDataEvent transDataEvent;
    private static Socket socket;
    private static PrintWriter writer;
    private static String authPass = "";
    private static boolean callLog;
    private static int selfId = -1;
    private static int roomId = -1;
    /** users in the current room (self included), id to name */
    private static final Map<Integer, String> roomUsers = new LinkedHashMap<>();
    /** camera (9) and speak (10) states opened by UserCameraControl/UserSpeakControl */
    private static final Map<String, Integer> controls = new HashMap<>();
    private static final int[] volumes = new int[4];
    private static String curCapture;

    public static CameraHelper mCameraHelper = new CameraHelper();
    public SensorHelper mSensorHelper = new SensorHelper();
    public VideoHelper mVideoHelper = new VideoHelper();

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) instance = new AnyChatCoreSDK();
        return instance;
    }

    public void SetBaseEvent(AnyChatBaseEvent e) { baseEvent = e; }

    public void SetTextMessageEvent(AnyChatTextMsgEvent e) { textEvent = e; }

    public void SetTransDataEvent(AnyChatTransDataEvent e) { transDataEvent = e; }

    /**
     * The real SDK sets up its native engine here; this stub only logs the two values, and only
     * once ActiveCallLog(true) has been called.
     */
    public void InitSDK(int osVersion, int flags) { log("InitSDK " + osVersion + " " + flags); }

    public void ActiveCallLog(boolean active) { callLog = active; }

    public void SetServerAuthPass(String pass) { authPass = pass == null ? "" : pass; }

    /**
     * Options are only kept for GetSDKOptionInt to read back, 0 when never set; unlike the real
     * SDK, no option changes how this stub connects, captures or sends.
     */
    public static void SetSDKOptionInt(int option, int value) { intOptions.put(option, value); }

    public static int GetSDKOptionInt(int option) {
        Integer v = intOptions.get(option);
        return v == null ? 0 : v;
    }

    /**
     * String options are stored and never read again, so unlike the real SDK they change nothing.
     */
    public static void SetSDKOptionString(int option, String value) { stringOptions.put(option, value); }

    public void Connect(final String host, final int port) {
        log("Connect " + host + ":" + port);
        sender.execute(new Runnable() {
            public void run() {
                closeSocket();
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(host, port), 5000);
                    socket = s;
                    writer = new PrintWriter(s.getOutputStream(), true);
                    send("AUTH", enc(authPass));
                    new Thread(new Reader(s), "anychat-reader").start();
                    post(new Runnable() { public void run() { if (baseEvent != null) baseEvent.OnAnyChatConnectMessage(true); } });
                } catch (IOException e) {
                    post(new Runnable() { public void run() { if (baseEvent != null) baseEvent.OnAnyChatConnectMessage(false); } });
                }
            }
        });
    }

    public void Login(String user, String password) { queue("LOGIN", enc(user), enc(password)); }

    public void EnterRoom(int room, String password) { queue("ENTER", String.valueOf(room), enc(password)); }

    public void LeaveRoom(int room) {
        queue("LEAVE");
        synchronized (roomUsers) { roomUsers.clear(); }
        roomId = -1;
    }

    public void Logout() {
        queue("LOGOUT");
        sender.execute(new Runnable() { public void run() { closeSocket(); } });
        selfId = -1;
        roomId = -1;
        synchronized (roomUsers) { roomUsers.clear(); }
    }

    public void Release() {
        Logout();
        baseEvent = null;
        textEvent = null;
        transDataEvent = null;
    }

    /**
     * Always returns 0, even with no connection, where writer is null and send drops the line; the
     * real SDK returns an error code when the buffer cannot be sent.
     */
    public int TransBuffer(int userId, byte[] buf, int len) {
        byte[] data = new byte[Math.min(len, buf.length)];
        System.arraycopy(buf, 0, data, 0, data.length);
        queue("BUF", String.valueOf(userId), Base64.encodeToString(data, Base64.NO_WRAP));
        return 0;
    }

    /** ids of the users in the current room, the local user included */
    public int[] GetOnlineUser() {
        synchronized (roomUsers) {
            int[] ids = new int[roomUsers.size()];
            int i = 0;
            for (int id : roomUsers.keySet()) ids[i++] = id;
            return ids;
        }
    }

    /** info 1: user id; 9: camera state; 10: speak state (2 = open, 0 = closed) */
    public int QueryUserStateInt(int userId, int info) {
        int id = userId == -1 ? selfId : userId;
        if (info == 1) return id;
        Integer v = controls.get(id + ":" + info);
        boolean present;
        synchronized (roomUsers) { present = roomUsers.containsKey(id); }
        return v != null && present ? v : 0;
    }

    /** info 4: user name */
    public String QueryUserStateString(int userId, int info) {
        synchronized (roomUsers) {
            String name = roomUsers.get(userId == -1 ? selfId : userId);
            return info == 4 && name != null ? name : "";
        }
    }

    public void UserCameraControl(int userId, int open) { control(userId, 9, open); }

    public void UserSpeakControl(int userId, int open) { control(userId, 10, open); }

    private void control(int userId, int info, int open) {
        controls.put((userId == -1 ? selfId : userId) + ":" + info, open == 1 ? 2 : 0);
    }

    public String[] EnumVideoCapture() {
        int n = Camera.getNumberOfCameras();
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = "Camera" + i + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? " Front" : " Back");
        }
        return names;
    }

    public String GetCurVideoCapture() {
        if (curCapture == null) {
            String[] all = EnumVideoCapture();
            curCapture = all.length > 0 ? all[0] : "";
        }
        return curCapture;
    }

    public void SelectVideoCapture(String name) { curCapture = name; }

    /**
     * Gives the last value passed to AudioSetVolume for that device, 0 before any, rather than a
     * volume read from an audio device as the real SDK does.
     */
    public int AudioGetVolume(int device) { return volumes[device]; }

    /**
     * Only stored in the array; unlike the real SDK, no device's volume changes.
     */
    public void AudioSetVolume(int device, int volume) { volumes[device] = volume; }

    private static String enc(String s) {
        return Base64.encodeToString((s == null ? "" : s).getBytes(), Base64.NO_WRAP);
    }

    private static String dec(String s) { return new String(Base64.decode(s, Base64.NO_WRAP)); }

    private static void queue(final String... fields) {
        sender.execute(new Runnable() { public void run() { send(fields); } });
    }

    private static void send(String... fields) {
        log(">> " + fields[0]);
        if (writer != null) writer.println(join(fields));
    }

    static String join(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) sb.append(sb.length() == 0 ? "" : "\t").append(f);
        return sb.toString();
    }

    private static void closeSocket() {
        Socket s = socket;
        socket = null;
        writer = null;
        if (s != null) try { s.close(); } catch (IOException ignored) { }
    }

    private static void post(Runnable r) { mainHandler.post(r); }

    private static void log(String s) { if (callLog) Log.d("AnyChat", s); }

    /** Reads the server's lines and turns them into SDK events. */
    private static class Reader implements Runnable {
        private final Socket s;

        Reader(Socket s) { this.s = s; }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) handle(line.split("\t", -1));
            } catch (IOException ignored) {
            }
            if (socket == s) {
                closeSocket();
                post(new Runnable() { public void run() { if (baseEvent != null) baseEvent.OnAnyChatLinkCloseMessage(0); } });
            }
        }

        private void handle(final String[] f) {
            log("<< " + f[0]);
            switch (f[0]) {
                case "LOGIN":
                    if ("0".equals(f[2])) selfId = Integer.parseInt(f[1]);
                    post(new Runnable() { public void run() { if (baseEvent != null) baseEvent.OnAnyChatLoginMessage(Integer.parseInt(f[1]), Integer.parseInt(f[2])); } });
                    break;
                case "ENTER":
                    if ("0".equals(f[2])) roomId = Integer.parseInt(f[1]);
                    post(new Runnable() { public void run() { if (baseEvent != null) baseEvent.OnAnyChatEnterRoomMessage(Integer.parseInt(f[1]), Integer.parseInt(f[2])); } });
                    break;
                case "ONLINE":
                    synchronized (roomUsers) {
                        roomUsers.clear();
                        for (String u : f[2].split(",")) {
                            if (u.isEmpty()) continue;
                            String[] p = u.split(":");
                            roomUsers.put(Integer.parseInt(p[0]), dec(p[1]));
                        }
                    }
                    final int count = roomUsers.size();
                    post(new Runnable() { public void run() { if (baseEvent != null) baseEvent.OnAnyChatOnlineUserMessage(count, Integer.parseInt(f[1])); } });
                    break;
                case "USER":
                    final boolean enter = "1".equals(f[2]);
                    synchronized (roomUsers) {
                        if (enter) roomUsers.put(Integer.parseInt(f[1]), dec(f[3]));
                        else roomUsers.remove(Integer.parseInt(f[1]));
                    }
                    post(new Runnable() { public void run() { if (baseEvent != null) baseEvent.OnAnyChatUserAtRoomMessage(Integer.parseInt(f[1]), enter); } });
                    break;
                case "TEXT":
                    post(new Runnable() { public void run() { if (textEvent != null) textEvent.OnAnyChatTextMessage(Integer.parseInt(f[1]), Integer.parseInt(f[2]), "1".equals(f[3]), dec(f[4])); } });
                    break;
                case "BUF":
                    final byte[] buf = Base64.decode(f[2], Base64.NO_WRAP);
                    post(new Runnable() { public void run() { if (transDataEvent != null) transDataEvent.OnAnyChatTransBuffer(Integer.parseInt(f[1]), buf, buf.length); } });
                    break;
            }
        }
    }

    /** Stand-in for the device's orientation sensor helper; the stand-in device reports no turns. */
    public static class SensorHelper {
        public void InitSensor(Context context) { }

        public void DestroySensor() { }
    }

    /** Stand-in for the device's camera helper that a local preview surface is handed to. */
    public static class CameraHelper implements SurfaceHolder.Callback {
        private int cameraIndex;

        public void SetContext(Context context) { }

        public void SelectVideoCapture(int index) { cameraIndex = index; }

        /**
         * Only the stored index moves, e.g. from 1 to 0 with two cameras; unlike the real helper,
         * no camera is reopened.
         */
        public void SwitchCamera() {
            int n = Camera.getNumberOfCameras();
            cameraIndex = n == 0 ? 0 : (cameraIndex + 1) % n;
        }

        /**
         * The real helper drives the camera preview from these surface callbacks; here they do
         * nothing, so no camera is opened.
         */
        public void surfaceCreated(SurfaceHolder holder) { }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

        public void surfaceDestroyed(SurfaceHolder holder) { }
    }

    /** Binds remote users' video to surfaces (no frames are drawn by the stand-in). */
    public static class VideoHelper {
        private final List<SurfaceHolder> holders = new ArrayList<>();
        private final Map<Integer, Integer> users = new HashMap<>();

        public int bindVideo(SurfaceHolder holder) {
            holders.add(holder);
            return holders.size();
        }

        public void SetVideoUser(int handle, int userId) { users.put(handle, userId); }

        public void UnBindVideo(int handle) { users.remove(handle); }
    }
}
