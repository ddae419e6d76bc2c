/*
 * Hosts a web fragment in a one-page view pager and covers it with a full-screen welcome dialog,
 * which a one-second timer closes after about eleven seconds. Permission requests are driven by
 * message ids: checkPermission stores the message and asks for a permission group. When the group
 * is granted, either directly or after a trip to app settings, doWork hands the stored message to
 * the web fragment. The most recently created instance is kept in a static field so other code can
 * reach it through getInstance.
 */
package com.jalvirex.android.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.TKFragmentActivity;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.jalvirex.android.widget.BaseViewPager;
import com.jalvirex.mobile.account.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 开户主页面
 */
public class OpenMainActivity extends TKFragmentActivity implements IModule {

	/**
	 * Static, so the value chosen by the last created instance is visible to all callers.
	 */
	public static String FUNC_OPEN = "openAccount";
	public static String FUNC_YGT = "ygt";
	/**
	 * Set in setupViewPager from the "funcFlag" intent extra, or FUNC_OPEN when that extra is
	 * absent.
	 */
	public static String FUNC_FLAG = "";
	private static final int INTERVAL_TIME = 2000;
	private static OpenMainActivity mInstance;

	private BaseViewPager mViewpager;
	private FragmentAdapter mAdapter;
	private OpenWebFragment open;
	/**
	 * Time of the back press that showed the exit toast; 0 means no press is pending.
	 */
	private long mFirstPressedBackKeyTime = 0;
	private int mCurrentItem = 0;
	private Dialog welcomeDialog;
	private Timer timer;
	/**
	 * Ticks left before the welcome dialog is dismissed.
	 */
	private int count = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_open_main);

		// 开始加载
		double startTime = System.currentTimeMillis();

		mInstance = this;

		// Remote WebView debugging is turned on only on API 19 and above, and only for debuggable
		// builds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// Registers this activity with the framework module manager so module messages can reach
		// it.
		ModuleManager.getInstance().registerModule(this);

		// 初始化主界面
		initView(startTime);

	}

	/**
	 * 获取实例
	 */
	public static OpenMainActivity getInstance() {
		return mInstance;
	}

	/**
	 * 应用退出
	 */
	public void closeApp() {
		this.finish();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * 初始化首页
	 */
	protected void initView(double startTime) {

		mViewpager = (BaseViewPager) findViewById(R.id.viewpager);

		setupViewPager();

	}

	/**
	 * 注册viewpager
	 */
	private void setupViewPager() {
		mAdapter = new FragmentAdapter(getSupportFragmentManager());
		open = new OpenWebFragment();
		String funcFlag = getIntent().getStringExtra("funcFlag");
		String url = getIntent().getStringExtra("url");
		if (funcFlag != null) {
			FUNC_FLAG = funcFlag;
		} else {
			FUNC_FLAG = FUNC_OPEN;
		}
		open.setOpenDataUrl(url);
		mAdapter.addFragment(open);
		mViewpager.setAdapter(mAdapter);
		// The dialog is shown before the timer starts, so the countdown runs while the dialog is
		// already visible.
		setDialog();
		setTimer();
	}

	public void setTimer(){
		timer = new Timer();
		// The first run has no delay and the period is 1000 ms. Starting from 12, runs at 0 s
		// through 11 s bring count to 0, so the dismissal happens at about 11 s.
		timer.schedule(timerTask,0,1000);
	}

	/**
	 * Runs on the Timer thread. The dialog is only touched through runOnUiThread, because views
	 * must be changed on the main thread.
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			count--;
			if (count <= 0){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setDialogDismiss();
					}
				});
			}

		}
	};

	public void setDialogDismiss(){
		if (welcomeDialog != null){
			welcomeDialog.dismiss();
		}
	}

	public void setDialog() {
		// The full-screen style and the display's width and height used as layout params make the
		// content fill the screen.
		welcomeDialog = new Dialog(this,R.style.Dialog_Fullscreen);
		welcomeDialog.show();
		//最大尺寸
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		//获取View
		View view = LayoutInflater.from(this).inflate(R.layout.welcom_layout,null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,height);

		welcomeDialog.setCanceledOnTouchOutside(false);
		// Outside touches and back cannot close the dialog, so only the timer dismisses it.
		welcomeDialog.setCancelable(false);

		welcomeDialog.setContentView(view,layoutParams);
	}

	/**
	 * List-backed adapter: the position indexes the list and the page count is its size. Here it
	 * holds only the web fragment.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragments = new ArrayList<>();

		public FragmentAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public void addFragment(Fragment fragment) {
			mFragments.add(fragment);
		}

		public List<Fragment> getFragments() {
			return mFragments;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}


	@Override
	public String onMessageReceive(AppMessage appMessage) {
		return null;
	}

	@Override
	public void onModuleMessage(ModuleMessage moduleMessage) {

	}

	/**
	 * Called once the needed permissions are granted, to forward the message stored by
	 * checkPermission.
	 */
	public void doWork() {
		sendMessage();
	}

	/**
	 * Null until checkPermission runs; sendMessage reads it.
	 */
	public AppMessage appMessage;

	/**
	 * Ids 60002, 60005, 600022 and 600055 request the camera group, 60009 the call group and 60015
	 * the location group. Any other id requests nothing, so no result callback follows and the
	 * message is not forwarded.
	 */
	public void checkPermission(AppMessage appMessage) {
		this.appMessage = appMessage;
		switch (appMessage.getMsgId()) {
			case 60002:
				ActivityCompat.requestPermissions(this, ANDROID_PERMISSION_CAMERA, GET_PERMISSION_CAMERA);
				break;
			case 60005:
				ActivityCompat.requestPermissions(this, ANDROID_PERMISSION_CAMERA, GET_PERMISSION_CAMERA);
				break;
			case 60009:
				ActivityCompat.requestPermissions(this, ANDROID_PERMISSION_CALL_PHONE, GET_PERMISSION_PHONE);
				break;
			case 60015:
				ActivityCompat.requestPermissions(this, ANDROID_PERMISSION_LOCATION, GET_PERMISSION_LOCATION);
				break;
			case 600022:
				ActivityCompat.requestPermissions(this, ANDROID_PERMISSION_CAMERA, GET_PERMISSION_CAMERA);
				break;
			case 600055:
				ActivityCompat.requestPermissions(this, ANDROID_PERMISSION_CAMERA, GET_PERMISSION_CAMERA);
				break;
			default:
				break;
		}


	}

	/**
	 * Request codes matched in onRequestPermissionsResult; 123 marks the return from the settings
	 * screen in onActivityResult.
	 */
	public static final int GET_PERMISSION_CAMERA = 0x141;
	public static final int GET_PERMISSION_LOCATION = 0x142;
	public static final int GET_PERMISSION_PHONE = 0x143;
	public static final int GET_PERMISSION_CAMERA_SETTING = 123;
	/**
	 * Besides the camera, this group also covers audio recording and external storage writes.
	 */
	public static String[] ANDROID_PERMISSION_CAMERA = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	public static String[] ANDROID_PERMISSION_LOCATION = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};
	public static String[] ANDROID_PERMISSION_CALL_PHONE = {
			Manifest.permission.CALL_PHONE
	};
	private AlertDialog dialog;


	@Override
	public void onBackPressed() {

		// An open custom keyboard takes the back press first.
		if (KeyboardManager.getInstance() != null && KeyboardManager.getInstance().isShowing()) {
			KeyboardManager.getInstance().dismiss();
			return;
		}

		long currentPressedBackKeyTime = System.currentTimeMillis();
		// For example, with no pending press (0), a press at 5000 ms gives a difference over 2000,
		// so the toast shows and 5000 is stored. A second press at 6500 ms gives a difference of
		// 1500 and the activity finishes.
		if (currentPressedBackKeyTime - mFirstPressedBackKeyTime > INTERVAL_TIME) {
			Toast.makeText(this, "再按一次退出应用哦", Toast.LENGTH_SHORT).show();
			mFirstPressedBackKeyTime = currentPressedBackKeyTime;
		} else {
			mFirstPressedBackKeyTime = 0;
			if (open.getWebView() != null) {
				open.getWebView().loadUrl("");
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling both the task and the Timer stops further ticks, so no dismissal is posted
		// after the activity is destroyed.
		if (open.getWebView() != null) {
			open.getWebView().loadUrl("");
			open.getWebView().clearHistory();
			open.getWebView().clearCache(true);
		}

		if (timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null){
			timer.cancel();
			timer = null;
		}

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length == 0) {
			return; // an interrupted request gives no results: it counts as cancelled
		}
		if (requestCode == GET_PERMISSION_CAMERA) {
			// Below API 23 the result is ignored here.
			if (Build.VERSION.SDK_INT >= 23) {
				// Every permission of the group is checked; the first denied one decides. If the
				// rationale check is false after a denial, asking again cannot show a dialog, so the
				// user is sent to settings; otherwise the activity finishes.
				int denied = 0;
				// The loop stops at the last index, so denied always stays in bounds. For results
				// [granted, denied, granted], denied is 1. When all are granted it stops at the
				// last index, which is granted, so doWork runs.
				while (denied < grantResults.length - 1 && grantResults[denied] == PackageManager.PERMISSION_GRANTED) {
					denied++;
				}
				if (grantResults[denied] != PackageManager.PERMISSION_GRANTED) {
					if (!shouldShowRequestPermissionRationale(permissions[denied])) {
						showDialogTipUserGoToAppSetting();
					} else {
						finish();
					}
				} else {
					doWork();
				}
			}
		} else if (requestCode == GET_PERMISSION_LOCATION || requestCode == GET_PERMISSION_PHONE) {
			if (Build.VERSION.SDK_INT >= 23) {
				// Only the first result is checked: fine location for the location group, and the
				// single call permission for the phone group.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					doWork();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GET_PERMISSION_CAMERA_SETTING) {
			if (Build.VERSION.SDK_INT >= 23) {
				// On return from settings every camera-group permission is checked again.
				boolean granted = true;
				// Any permission that is still missing turns granted to false.
				for (String permission : ANDROID_PERMISSION_CAMERA) {
					granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
				}
				if (!granted) {
					// Showing the tip again keeps the user in a loop of settings and recheck until
					// everything is granted or they cancel.
					showDialogTipUserGoToAppSetting();
				} else {
					// The earlier settings tip may still be showing, so it is closed before the
					// message is forwarded.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					doWork();
				}
			}
		}
	}

	private void showDialogTipUserGoToAppSetting() {

		// Non-cancelable, so the user must either open settings or close the activity.
		dialog = new AlertDialog.Builder(this)
				.setTitle("相机权限不可用")
				.setMessage("请在应用权限设置中，允许使用相机!")
				.setPositiveButton("开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToAppSetting();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	private void goToAppSetting() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		// Starting settings for a result with code 123 makes onActivityResult recheck the camera
		// group when the user returns.
		startActivityForResult(intent, GET_PERMISSION_CAMERA_SETTING);
	}

	private void sendMessage50107(BaseWebFragment webFragment) {
		JSONObject jsonObject = new JSONObject();
		AppMessage appMessage = new AppMessage(50107, jsonObject);
		webFragment.sendMessageToH5(appMessage);
	}

	public void sendMessage() {
		// Uses the stored field rather than a parameter, so it forwards whatever checkPermission
		// saved last.
		open.onMessageReceive(appMessage);
	}

	public void sendMessageH5(final AppMessage appMessage) {
		// Posting to the UI thread lets callers on other threads send messages to the web page.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				open.sendMessageByWebModule(appMessage);
			}
		});
	}
}
