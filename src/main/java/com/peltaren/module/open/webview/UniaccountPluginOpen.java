/*
 * Bridges the web page to native features: photo and ID-card capture, video witness sessions,
 * location, certificate request generation, signing of digest lists and a small key/value store.
 * Calls that finish at once answer through mCallbackContext right away. Camera and video launch an
 * activity with a request code, and onActivityResult routes by that code to a method that reads
 * the result the launched screen left in GlobalData. Because results travel through static
 * callbacks and shared GlobalData fields, each launch resets the matching GlobalData entries
 * first. A newer call of the same kind replaces the callback an older one would have answered.
 */
package com.peltaren.module.open.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.peltaren.module.open.activity.OpenModuleUploadIdCardActivity;
import com.peltaren.module.open.activity.OpenModuleUploadPhotoCameraActivity;
import com.peltaren.module.open.activity.OpenModuleUserIdCardCameraActivity;
import com.peltaren.module.open.activity.OpenModuleVideoWitActivity;
import com.peltaren.module.open.certificate.CertificateManager2;
import com.peltaren.module.open.data.GlobalData;
import com.peltaren.module.open.data.LocalStore;
import com.peltaren.module.open.data.LocationHelper;
import com.peltaren.module.open.data.OpenModuleCAP10Info;
import com.peltaren.module.open.data.OpenModulePicInfo;
import com.peltaren.module.open.data.StringPair;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniaccountPluginOpen extends CordovaPlugin {
    public static final String ACTION_SETTITLEBAR = "setTitleBar";
    private Activity oThis;
    public static final String ACTION_JUMPACTIVITY = "jumpActivity";
    public static final String ACTION_GETCAMERA = "getCamera";
    public static final String ACTION_VIDEOWITNESS = "startVideoWitness";
    public static final String ACTION_GETLOCATION = "getLocation";
    public static final String ACTION_ENCRIPTECONTSWITHOPEN = "encriptEcontsWithOpen";
    public static final String ACTION_GENPKCS10 = "genPkcs10";
    public static final String ACTION_GETSDKVER = "getSDKVer";
    public static final String ACTION_GETAPPPACKAGENAME = "getAppPackageName";

    public static final String ACTION_SETLOCAL = "setLocal";
    public static final String ACTION_GETFROMLOCAL = "getFromLocal";
    /**
     * Shared by every immediate action and by the static send methods for signing and local
     * storage, so a reply goes to whichever such call came last.
     */
    private static CallbackContext mCallbackContext;
    // the calls that answer later keep their own callbacks, so a call in between can't take their answer
    private static CallbackContext resultCallback;
    private static CallbackContext locationCallback;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; 111 routes
     * to the photo result, 112 to the video result.
     */
    private static final int TAKE_PICTURE = 111;
    private static final int OPEN_VIDEO = 112;
    /**
     * Rebuilt from the current activity on every execute call, so setLocalData and getLocalData
     * always use a fresh instance.
     */
    LocalStore sharePreferencesLocal;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        oThis = this.cordova.getActivity();
        sharePreferencesLocal = new LocalStore(oThis);
        //拍照或选取照片
        if (action.equals(ACTION_GETCAMERA)) {
            // Saved before the screen opens; sendH5CameraPic answers it after onActivityResult.
            resultCallback = callbackContext;
            JSONObject jsonObject = args.getJSONObject(0);
            startCameraActivity(jsonObject);
            return true;
        }
        //获取地理位置
        else if (action.equals(ACTION_GETLOCATION)) {
            locationCallback = callbackContext;
            JSONObject jsonObject = args.getJSONObject(0);
            String waitSec = jsonObject.getString("waitSec");
            // Cleared first so a reading from an earlier call cannot be reported; the runnable
            // later sends whatever these hold at that point, which is empty strings if nothing was
            // written.
            GlobalData.latitude = "";
            GlobalData.longitude = "";
            GlobalData.locationStatus = "";
            new LocationHelper(oThis);
            Handler handler = new Handler();
            // waitSec is whole seconds as text, so "3" posts the runnable 3000 ms later; a
            // non-numeric value throws out of execute before the runnable is posted.
            handler.postDelayed(mGetLocationCurrent, Integer.parseInt(waitSec) * 1000);
            return true;
        }
        //设置标题栏
        else if (action.equals(ACTION_SETTITLEBAR)) {
            mCallbackContext = callbackContext;
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                String msg = jsonObject.getString("title");
                if (!TextUtils.isEmpty(msg)) {
                    // Only a non-empty title is passed to the host through onMessage; a missing
                    // key is caught and printed.
                    cordova.onMessage(action, msg);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        }
        //视频见证
        else if (action.equals(ACTION_VIDEOWITNESS)) {
            // Shares resultCallback with getCamera; the reply comes from getVideoResult after the
            // video screen returns.
            resultCallback = callbackContext;
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                startVideo(jsonObject);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        }
        //生成PKCS10
        else if (action.equals(ACTION_GENPKCS10)) {

            mCallbackContext = callbackContext;
            // A fresh info object is set before generateCsr runs, and the reply reads its fields
            // right after, so only what that call stored synchronously reaches the page.
            GlobalData.cap10Info = new OpenModuleCAP10Info();
            CertificateManager2 cm = new CertificateManager2(oThis);
            cm.generateCsr();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pkcs10", GlobalData.cap10Info.pkcs10);
                jsonObject.put("encriptFile", GlobalData.cap10Info.encriptFile);
                jsonObject.put("isSuccess", GlobalData.cap10Info.isSuccess);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Answered at once, even if a field could not be put.
            mCallbackContext.success(jsonObject);
            return true;

        }
        //加密摘要
        else if (action.equals(ACTION_ENCRIPTECONTSWITHOPEN)) {

            mCallbackContext = callbackContext;
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                encriptEcontsMD5(jsonObject);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        }
        // Jump activity
        else if (action.equals(ACTION_JUMPACTIVITY)) {
            // Only the callback is stored; no screen is opened and no reply is sent here.
            mCallbackContext = callbackContext;

            return true;
        } else if (action.equals(ACTION_SETLOCAL)) {
            mCallbackContext = callbackContext;
            JSONObject jsonObject = args.getJSONObject(0);
            // setLocalData replies itself through mCallbackContext.
            setLocalData(jsonObject);
            return true;
        } else if (action.equals(ACTION_GETFROMLOCAL)) {
            mCallbackContext = callbackContext;
            JSONObject jsonObject = args.getJSONObject(0);
            getLocalData(jsonObject);
            return true;
        } else if (action.equals(ACTION_GETAPPPACKAGENAME)) {
            mCallbackContext = callbackContext;
            JSONObject jsonObject = new JSONObject();

            try {
                // Answered at once with the host app's package name.
                jsonObject.put("packagename", oThis.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCallbackContext.success(jsonObject);

            return true;
        } else if (action.equals(ACTION_GETSDKVER)) {
            mCallbackContext = callbackContext;
            JSONObject jsonObject = new JSONObject();
            try {
                // Fixed values, answered synchronously.
                jsonObject.put("versionName", "1.0.1");
                jsonObject.put("versionCode", "2");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCallbackContext.success(jsonObject);
            return true;
        }
        // Returning false lets Cordova report the action to the page as invalid.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is not read, so a cancelled screen still triggers a reply built from whatever
        // GlobalData holds; other request codes are ignored.
        switch (requestCode) {
            case TAKE_PICTURE:
                setCameraData();
                break;
            case OPEN_VIDEO:
                getVideoResult();
                break;
        }
    }

    /**
     * 将拍照结果返回给h5
     *
     * @param jsonObject
     */
    public static void sendH5CameraPic(JSONObject jsonObject) {
        // resultCallback is shared by getCamera and startVideoWitness, so this answers the more
        // recent of the two.
        resultCallback.success(jsonObject);
    }

    /**
     * 将视频见证结果返回给h5
     */
    public static void sendH5OpenVideoResult(String isSuccess, String failReasonRemark) {

        // The first argument becomes isSuccess and the second failReasonRemark.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("failReasonRemark", failReasonRemark);
            jsonObject.put("isSuccess", isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        resultCallback.success(jsonObject);
    }


    /**
     * 发送加密摘要到h5
     */
    public static void sendH5EncriptEconts(String encripedEcontsMd5, String isSuccess) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("encriptedEcontsMd5", encripedEcontsMd5);
            jsonObject.put("isSuccess", isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCallbackContext.success(jsonObject);
    }


    public static void setLocalDataToH5(String isSuccess) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isSuccess", isSuccess);
            mCallbackContext.success(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getLocalDataToH5(String isSuccess, String vaule) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isSuccess", isSuccess);
            jsonObject.put("value", vaule);
            mCallbackContext.success(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用摄像头或者读取相册
     */
    private void startCameraActivity(JSONObject jsonObject) {

        // Each value defaults to 0 and is parsed in the order position, purpose, isSelectPhoto,
        // ratio; a failure stops the rest. With only "position" valid, the others stay 0 and the
        // ID-card camera opens.
        int position = 0;
        int purpose = 0;
        int ratio = 0;
        int isSelectPic = 0;//是否为从相册选取身份证照片。0：跳转到拍摄身份证界面；1：跳转到上传照片按命名规则重命名界面
        try {
            position = Integer.parseInt(jsonObject.getString("position"));
            purpose = Integer.parseInt(jsonObject.getString("purpose"));
            isSelectPic = Integer.parseInt(jsonObject.getString("isSelectPhoto"));
            ratio = Integer.parseInt(jsonObject.getString("ratio"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset before launch so setCameraData reads only what the launched screen stores.
        GlobalData.picInfo = new OpenModulePicInfo();
        Intent cameraintent = new Intent();
        // Purpose 2 opens the general photo screen and clears the head photo path; every other
        // purpose is ID-card capture and clears both card-side paths.
        if (purpose == 2) {  // 2 其他图片
            GlobalData.headPhotoPath = "";
            cameraintent.setClass(oThis, OpenModuleUploadPhotoCameraActivity.class);
            cameraintent.putExtra("ratio", ratio);
            cameraintent.putExtra("position", position);
            cordova.startActivityForResult(this, cameraintent, TAKE_PICTURE);
        } else {  // 读卡
            GlobalData.frontPhotoPath = "";
            GlobalData.backPhotoPath = "";

            if (isSelectPic == 0) {//跳转到拍摄身份证界面
                cameraintent.setClass(oThis, OpenModuleUserIdCardCameraActivity.class);
                cameraintent.putExtra("ratio", ratio);
                cameraintent.putExtra("position", position);
                cameraintent.putExtra("purpose", purpose);
                cameraintent.putExtra("isSelectPhoto", isSelectPic);
                cordova.startActivityForResult(this, cameraintent, TAKE_PICTURE);
            } else if (isSelectPic == 1) {//跳转到上传照片按命名规则重命名界面
                cameraintent.setClass(oThis, OpenModuleUploadIdCardActivity.class);
                cameraintent.putExtra("position", position);
                cameraintent.putExtra("purpose", purpose);
                cameraintent.putExtra("ratio", ratio);
                cameraintent.putExtra("isSelectPhoto", isSelectPic);
                cordova.startActivityForResult(this, cameraintent, TAKE_PICTURE);
            }


        }
    }

    private void setCameraData() {

        String picData = GlobalData.picInfo.picData;
        String picType = GlobalData.picInfo.picType;
        String isSuccess = GlobalData.picInfo.isSuccess;

        JSONObject jsonObject = new JSONObject();

        try {
            // Line breaks are stripped from the image data before it is sent.
            jsonObject.put("picData", picData.replace("\n", ""));
            jsonObject.put("picType", picType);
            jsonObject.put("isSuccess", isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendH5CameraPic(jsonObject);
        // Cleared after sending so a later result cannot repeat this image.
        GlobalData.picInfo.picData = "";
        GlobalData.picInfo.picType = "";
        GlobalData.picInfo.isSuccess = "";
    }

    /**
     * 启动视频见证界面
     *
     * @param jsonObject
     */

    private void startVideo(JSONObject jsonObject) {
        String anyChatStreamIpOut = "";
        String anyChatStreamPort = "";
        String userName = "";
        String loginPwd = "";
        String roomId = "";
        String roomPwd = "";
        String remodeId = "";
        String empId = "";
        // Each field stays empty if its key, or any earlier key, is missing; the screen is
        // launched regardless.
        try {
            anyChatStreamIpOut = jsonObject.getString("anyChatStreamIpOut");
            anyChatStreamPort = jsonObject.getString("anyChatStreamPort");
            userName = jsonObject.getString("userName");
            loginPwd = jsonObject.getString("loginPwd");
            roomId = jsonObject.getString("roomId");
            roomPwd = jsonObject.getString("roomPwd");
            remodeId = jsonObject.getString("remoteId");
            empId = jsonObject.getString("empId");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both holders are replaced so getVideoResult cannot pick up a previous session's outcome.
        GlobalData.videoOpenResult = new StringPair();//视频结果
        GlobalData.videoResult = new GlobalData.VideoResult();
        Intent cameraintent = new Intent(oThis, OpenModuleVideoWitActivity.class);

        cameraintent.putExtra("anyChatStreamIpOut", anyChatStreamIpOut);
        cameraintent.putExtra("anyChatStreamPort", anyChatStreamPort);
        cameraintent.putExtra("userName", userName);
        cameraintent.putExtra("loginPwd", loginPwd);
        cameraintent.putExtra("roomId", roomId);
        cameraintent.putExtra("roomPwd", roomPwd);
        cameraintent.putExtra("remoteId", remodeId);
        cameraintent.putExtra("empId", empId);
        // All eight values go to the screen as extras under the same keys, except remodeId, which
        // is sent as "remoteId".
        cordova.startActivityForResult(this, cameraintent, OPEN_VIDEO);
    }


    private void getVideoResult() {
        // the video screen's result, else the queue screen's failure
        StringPair result = GlobalData.videoOpenResult;
        // An empty resultCode means the video screen set nothing; then the code and message are
        // copied from videoResult, and the isSuccess sent to the page is that code.
        if (TextUtils.isEmpty(result.resultCode)) {
            result.resultCode = GlobalData.videoResult.code;
            result.resultMessage = GlobalData.videoResult.message;
        }
        sendH5OpenVideoResult(result.resultCode, result.resultMessage);
    }

    /**
     * 获取客户端当前位置
     */
    private Runnable mGetLocationCurrent = new Runnable() {
        @Override
        public void run() {
            // Runs once on the handler after the delay and answers the saved locationCallback with
            // status, longitude and latitude under the keys isSuccess, longti and lati.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isSuccess", GlobalData.locationStatus);
                jsonObject.put("longti", GlobalData.longitude);
                jsonObject.put("lati", GlobalData.latitude);
                locationCallback.success(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replies once through mCallbackContext: the joined signatures with "1", or "" with "0" when
     * an exception occurs or any signature is empty.
     */
    private void encriptEcontsMD5(JSONObject jsonObject) {

        String md5s = "";
        String isSucess = "1";
        GlobalData.cap10Info = new OpenModuleCAP10Info();
        try {

            md5s = jsonObject.getString("econtMd5s");
            String pemStr = jsonObject.getString("encriptFile");
            // String.split drops trailing empty items, so "a,b," gives two digests; the list is
            // kept in GlobalData.items.
            GlobalData.items = md5s.split(",");

            CertificateManager2 cm = new CertificateManager2(oThis);

            // A failed save only marks the reply "0"; signing still runs and the signatures are
            // still sent.
            if (!cm.savePem(pemStr)) {
                isSucess = "0";
            }

            StringBuffer sb = new StringBuffer();

            // Each signature is followed by a comma, so digests a and b give "sa,sb," with a
            // trailing comma; an empty signature stops the loop and replies "" and "0" at once.
            for (int i = 0; i < GlobalData.items.length; i++) {
                String esigns = cm.sign(GlobalData.items[i]);
                sb.append(esigns);
                sb.append(",");
                if (TextUtils.isEmpty(esigns)) {
                    sendH5EncriptEconts("", "0");
                    return;
                }
            }
            md5s = sb.toString();

        } catch (Exception e) {
            isSucess = "0";
            e.printStackTrace();
            md5s = "";
        }

        sendH5EncriptEconts(md5s, isSucess);

    }

    /**
     * Writes the one value under key1, key2 and key1_key2, so key1 "a" and key2 "b" fill "a", "b"
     * and "a_b"; getLocalData relies on all three copies.
     */
    private void setLocalData(JSONObject jsonObject) {


        String isSuss = "0";

        try {
            String key1 = jsonObject.getString("key1");
            String key2 = jsonObject.getString("key2");
            String value = jsonObject.getString("value");

            sharePreferencesLocal.put(key1, value);
            sharePreferencesLocal.put(key2, value);
            sharePreferencesLocal.put(key1 + "_" + key2, value);
            sharePreferencesLocal.commit();
            // Set only after commit returns without an exception.
            isSuss = "1";//存数据成功

        } catch (Exception e) {
            e.printStackTrace();
            isSuss = "0";//存数据出错
        }
        setLocalDataToH5(isSuss);
    }

    /**
     * Replies "1" whenever the keys can be read, but the value is non-empty only if all three keys
     * exist and hold the same value; otherwise it is "", still with "1".
     */
    private void getLocalData(JSONObject jsonObject) {
        String value = "";
        String isSuss = "0"; //为0：读取出错，为1：读取完成
        try {
            String key1 = jsonObject.getString("key1");
            String key2 = jsonObject.getString("key2");
            boolean isContainsKey1 = sharePreferencesLocal.contains(key1);
            boolean isContainsKey2 = sharePreferencesLocal.contains(key2);
            boolean isContainsKeyTo = sharePreferencesLocal.contains(key1 + "_" + key2);

            String svalue1 = sharePreferencesLocal.getString(key1, "");
            String svalue2 = sharePreferencesLocal.getString(key2, "");
            String svalue3 = sharePreferencesLocal.getString(key1 + "_" + key2, "");


            // A key rewritten alone, such as a new value under key2 only, makes the copies differ,
            // and the value comes back empty.
            if (isContainsKey1 && isContainsKey2 && isContainsKeyTo) {

                if (svalue1.equals(svalue1) && svalue1.equals(svalue3) && svalue2.equals(svalue3)) {
                    value = svalue3;
                }
            }
            isSuss = "1";
        } catch (Exception e) {
            e.printStackTrace();
            isSuss = "0";
        }
        getLocalDataToH5(isSuss, value);
    }
}
