/*
 * Handles calls from the web page for the plain content screens. It closes the host activity,
 * relays load, title and bar-visibility events to the Cordova host through onMessage, and opens
 * either a video player or an in-app web page from a link description. Each call refreshes the
 * stored activity and callback before any branch runs. Actions it does not know are passed to the
 * base CordovaPlugin.
 */
package com.peltaren.module.open.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.peltaren.module.open.activity.OpenModuleAppWebViewActivity;
import com.peltaren.module.open.activity.OpenModuleMediaPlayerActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniaccountPlugin extends CordovaPlugin {
    public static final String ACTION_SETTITLEBAR = "setTitleBar";
    private Activity oThis;
    public static final String ACTION_SHOWBAR = "showBar";
    private CallbackContext mCallbackContext;

    public static final String ACTION_CORDOVA_LOAD = "cordovaInitFinish";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Refreshed on every call, so jumpActivity, which reads oThis, uses the current host
        // activity.
        mCallbackContext = callbackContext;
        oThis = this.cordova.getActivity();
        if (action.equals("closeActivity")) {
            oThis.finish();
            return true;
        } else if (action.equals(ACTION_CORDOVA_LOAD)) {
            // Relayed with empty data; only the action name matters.
            cordova.onMessage(action, "");
            return true;
        } else if (action.equals(ACTION_SETTITLEBAR)) {
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                String msg = jsonObject.getString("title");
                // An empty title is dropped; a missing "title" key or argument is caught, and the
                // call still returns true.
                if (!TextUtils.isEmpty(msg)) {
                    cordova.onMessage(action, msg);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        } else if (action.equals(ACTION_SHOWBAR)) {
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                // The "visible" value is forwarded as the raw string, unchecked.
                String msg = jsonObject.getString("visible");
                cordova.onMessage(action, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (action.equals("jumpActivity")) {
            jumpActivity(args);
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }


    private void jumpActivity(JSONArray args) {
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            // linkType, link and linkParam are all required; a missing one throws before any
            // intent is built, and the error is only printed.
            String linkType = jsonObject.getString("linkType");
            String link = jsonObject.getString("link");
            String linkParam = jsonObject.getString("linkParam");

            Intent intent = new Intent();
            // Only "1" (video, which also needs "title") and "2" (web page, with the link sent as
            // "URL") set a target class.
            if (linkType.equals("1")) {//1为视频
                String videoTitle = jsonObject.getString("title");
                intent.setClass(oThis, OpenModuleMediaPlayerActivity.class);
                intent.putExtra("linkType", linkType);
                intent.putExtra("link", link);
                intent.putExtra("title", videoTitle);
                intent.putExtra("linkParam", linkParam);
            } else if (linkType.equals("2")) {//2为h5
                intent.setClass(oThis, OpenModuleAppWebViewActivity.class);
                intent.putExtra("linkType", linkType);
                intent.putExtra("URL", link);
                intent.putExtra("linkParam", linkParam);
            }
            oThis.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
