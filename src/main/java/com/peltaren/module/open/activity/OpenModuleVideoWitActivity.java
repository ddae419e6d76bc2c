/*
 * Waiting screen that joins a video room through the AnyChat SDK and then opens
 * OpenModuleVideoOpenActivity. onCreate reads connection and room settings from intent extras, and
 * initSdk plus connectAndLogin start a chain carried on by SDK callbacks: a successful login
 * enters the room, and room events launch the video screen with request code 222, whose return
 * finishes this screen. Each failure path stores a message and code "0" in GlobalData.videoResult
 * before finishing. Text messages are passed to other components through the static sharedMessage
 * and a broadcast.
 */
package com.peltaren.module.open.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.peltaren.module.open.R;
import com.peltaren.module.open.bases.OpenModuleBaseActivity;
import com.peltaren.module.open.data.GlobalData;

//排队页面
public class OpenModuleVideoWitActivity extends OpenModuleBaseActivity implements AnyChatBaseEvent
{
    private final int 				connectMode = 1;
    /**
     * These defaults are replaced from intent extras in onCreate before any connection is made.
     */
    private String serverIp = "203.0.113.10";
    private String loginPassword = "LOGIN_PASSWORD_PLACEHOLDER";
    private String userName = "guest_account";
    private int roomId = 0,serverPort=8906;
    private String roomPassword = "";
    private int lastStatus = -1;
    private int lastErrorCode = -1;
    private int userId;
    public AnyChatCoreSDK anyChatSDK;

    /**
     * Static so that receivers of the "VIDEO_BROADCAST" intent, which carries no extras, can read
     * the latest text message here.
     */
    public static String sharedMessage="";//用于发送并显示广播
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wait);
        Intent intent = getIntent();
        serverIp = intent.getStringExtra("anyChatStreamIpOut");
        serverPort = Integer.parseInt(intent.getStringExtra("anyChatStreamPort"));
        userName = intent.getStringExtra("userName");
        loginPassword = intent.getStringExtra("loginPwd");
        roomId = Integer.parseInt(intent.getStringExtra("roomId"));
        roomPassword = intent.getStringExtra("roomPwd");

        // This exit happens before the SDK is created, so onDestroy finds anyChatSDK null and
        // skips its cleanup.
        if (TextUtils.isEmpty(intent.getStringExtra("empId")) || intent.getStringExtra("empId").equals("0")) {
            GlobalData.videoResult.message= "用户异常中断";
            GlobalData.videoResult.code =  "0";
            finish();
        } else {
            userId = Integer.parseInt(intent.getStringExtra("empId"));
            // For example empId "15" gives 20000015, which is the id OnAnyChatUserAtRoomMessage
            // waits for and the "UserID" extra passed to the video screen.
            userId = 20000000 + userId;
            initSdk();
            connectAndLogin();
        }
    }
    private void initSdk()
    {
        if (anyChatSDK == null)
        {
            anyChatSDK = AnyChatCoreSDK.getInstance(this);
            anyChatSDK.SetBaseEvent(this);
            anyChatSDK.SetTextMessageEvent(textMsgListener);
            anyChatSDK.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
            AnyChatCoreSDK.SetSDKOptionInt(98, 1);
        }
    }
    private void connectAndLogin()
    {
        // Login is sent without waiting for the connect result; both outcomes arrive later through
        // OnAnyChatConnectMessage and OnAnyChatLoginMessage.
        anyChatSDK.Connect(serverIp, serverPort);
        anyChatSDK.Login(userName, loginPassword);
    }
    @Override
    protected void onDestroy()
    {
        // Cleanup errors are caught so super.onDestroy still runs.
        try {
            if (anyChatSDK != null) {
                anyChatSDK.LeaveRoom(-1);
                anyChatSDK.Logout();
                anyChatSDK.Release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Points the SDK's base callbacks at this activity again; the text message listener set in
        // initSdk is left unchanged.
        anyChatSDK.SetBaseEvent(this);
    }
    private AnyChatTextMsgEvent textMsgListener = new AnyChatTextMsgEvent()
    {
        public void OnAnyChatTextMessage(int dwFromUserId, int dwToUserId, boolean bSecret, String message)
        {
            // The raw text is stored first, then every "verified" substring is removed, so
            // "verified:ok" becomes ":ok".
            sharedMessage = message;
            Log.e("ceshiceshi", "wait_"+message);
            if(message.contains("verified")){
                sharedMessage = message.replace("verified","");
            }
            Intent intent = new Intent("VIDEO_BROADCAST");
            sendBroadcast(intent);
        }
    };
    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess){
        if (!bSuccess) {
            GlobalData.videoResult.message= "视频连接失败";
            GlobalData.videoResult.code =  "0";
            finish();
        }
    }
    @Override
    public void OnAnyChatLoginMessage(int userId,int errorCode)
    {
        if (errorCode != 0) {
            GlobalData.videoResult.message= "视频登录失败";
            GlobalData.videoResult.code =  "0";
            finish();
            return;
        }
        // Entering the room is chained on a successful login; its result arrives in
        // OnAnyChatEnterRoomMessage.
        anyChatSDK.EnterRoom(roomId, roomPassword);
    }
    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId,int errorCode)
    {
        if (errorCode != 0){
            GlobalData.videoResult.message= "进入房间失败";
            GlobalData.videoResult.code =  "0";
            finish();
        }
    }
    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum,int dwRoomId){
        // Two online users start the video screen; OnAnyChatUserAtRoomMessage can also start it,
        // both with request code 222.
        if (dwUserNum == 2) {
            Intent intent = new Intent();
            intent.putExtra("UserID",userId);
            intent.setClass(OpenModuleVideoWitActivity.this, OpenModuleVideoOpenActivity.class);
            startActivityForResult(intent,222);
        }
    }
    @Override
    public void OnAnyChatUserAtRoomMessage(final int dwUserId, boolean bEnter)
    {
        // Any user leaving the room is recorded as a failure and ends the wait.
        if (!bEnter) {
            GlobalData.videoResult.message= "进入房间失败";
            GlobalData.videoResult.code =  "0";
            finish();
        }else{
            // Entries by users other than the one derived from empId are ignored.
            if(userId != 0 && dwUserId != this.userId)return;
            if (userId != 0 && dwUserId == userId) {
                Intent intent = new Intent();
                intent.putExtra("UserID",userId);
                intent.setClass(OpenModuleVideoWitActivity.this, OpenModuleVideoOpenActivity.class);
                startActivityForResult(intent,222);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever result the video screen returns, this screen closes too.
        if (requestCode == 222) {
            finish();
        }
    }
    @Override
    public void OnAnyChatLinkCloseMessage(int errorCode)
    {
        // After this finish, onDestroy runs LeaveRoom and Logout again and then calls Release.
        anyChatSDK.LeaveRoom(-1);
        anyChatSDK.Logout();
        GlobalData.videoResult.message= "视频被中断";
        GlobalData.videoResult.code =  "0";
        finish();

    }
}
