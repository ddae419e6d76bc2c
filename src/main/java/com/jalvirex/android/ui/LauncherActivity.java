/*
 * Shows the launcher layout, then posts a delayed message to its own handler; when the message
 * arrives two seconds later, the activity finishes. Pressing back removes the pending message.
 * isFirstLauncher reads a stored boolean flag.
 */
package com.jalvirex.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.android.thinkive.framework.util.PreferencesUtil;
import com.jalvirex.mobile.account.R;

/**
 * ClassName:com.jalvirex.android.ui.LauncherActivity Function: 闪页
 */
public class LauncherActivity extends AppCompatActivity {

	/**
	 * Preference key read by isFirstLauncher.
	 */
	public static final String IS_FIRST_LAUNCHER = "is_first_launcher";

	private static final int LAUNCHER_FLAG = 0x1000;
	/**
	 * Delay in milliseconds before the launcher message is handled.
	 */
	private static final int LAUNCHER_TIME = 2 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		mHandler.sendEmptyMessageDelayed(LAUNCHER_FLAG, LAUNCHER_TIME);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Removing the pending message keeps the handler from calling finish again after back has
		// already closed the screen.
		if (mHandler.hasMessages(LAUNCHER_FLAG)) {
			mHandler.removeMessages(LAUNCHER_FLAG);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LAUNCHER_FLAG) {
				//判断是否显示引导页
				if (LauncherActivity.isFirstLauncher(LauncherActivity.this)) {
					finish();
				} else {
					finish();
				}
			}
		}
	};

	/**
	 * 启动主页面
	 */
	private void startMainActivity() {
		Intent intent = new Intent(this, OpenMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * 判断是否为第一次启动应用
	 */
	public static boolean isFirstLauncher(Context context) {
		// Returns true when the key has never been stored, so a fresh install counts as a first
		// launch.
		return PreferencesUtil.getBoolean(context, IS_FIRST_LAUNCHER, true);
	}
}
