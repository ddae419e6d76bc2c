/*
 * Builds a bottom-anchored numeric keypad dialog for an Activity and reports each key to the
 * module named in the opening message through IAppControl. show and dismissQuietly both run their
 * work via runOnUiThread, so they can be called from any thread, and mDialog is only touched
 * inside those runnables. A caller whose message has no source hears nothing, since sendKey drops
 * every key.
 */
package com.jalvirex.android.app_engine.basic.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;

import com.jalvirex.android.app_engine.beans.AppMsg;
import com.jalvirex.android.app_engine.interfaces.IAppControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义数字键盘（消息 50210 打开，50211 关闭）。
 * 每次按键给消息中 "source" 指定的模块发送消息 10009：{"keyCode":"0"-"9"|"del"|"done"}；
 * dismiss 关闭时发送 {"keyCode":"close"}，dismissQuietly 不发送
 */
public class KeyboardServiceImpl {

    private static final String MSG_KEYBOARD = "10009";
    /**
     * The order fills the three-column grid row by row: 1 2 3, 4 5 6, 7 8 9, then del 0 done.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "del", "0", "done"};

    private final Activity mActivity;
    private final IAppControl mAppControl;
    private final String mSource;
    private Dialog mDialog;

    public KeyboardServiceImpl(Activity activity, IAppControl appControl, AppMsg msg) {
        mActivity = activity;
        mAppControl = appControl;
        // optString with a null fallback leaves mSource null when the key is missing, which
        // disables sendKey.
        mSource = msg.getMessage() == null ? null : msg.getMessage().optString("source", null);
    }

    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GridLayout keys = new GridLayout(mActivity);
                keys.setColumnCount(3);
                for (final String key : KEYS) {
                    Button button = new Button(mActivity);
                    // Only del and done get Chinese captions; the key codes sent stay as in KEYS.
                    button.setText("del".equals(key) ? "删除" : "done".equals(key) ? "完成" : key);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendKey(key);
                            // Done reports itself and then closes without a further close key,
                            // unlike dismiss.
                            if ("done".equals(key)) {
                                dismissQuietly();
                            }
                        }
                    });
                    // three columns of equal weight share the dialog's width
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                            GridLayout.spec(GridLayout.UNDEFINED, 1f));
                    params.width = 0;
                    keys.addView(button, params);
                }
                mDialog = new Dialog(mActivity);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(keys);
                Window window = mDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                // Without the dim flag the page behind stays fully visible while typing.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // Full screen width, with height sized to the four rows of keys.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                mDialog.show();
            }
        });
    }

    public void dismiss() {
        dismissQuietly();
        // The close key is sent at once, while the dialog itself closes later on the UI thread.
        sendKey("close");
    }

    public void dismissQuietly() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards against repeated closes and against a close that runs before show's
                // runnable has created the dialog.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }

    private void sendKey(String key) {
        if (mSource == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("keyCode", key);
        } catch (JSONException e) {
            return;
        }
        // Each key goes out as message 10009 addressed to mSource, with an empty child module
        // name.
        mAppControl.sendMessage(new AppMsg(mSource, MSG_KEYBOARD, body));
    }
}
