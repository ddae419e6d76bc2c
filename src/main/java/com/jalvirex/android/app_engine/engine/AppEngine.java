/*
 * Hosts the app's modules as embedded activities inside one ActivityGroup, arranged by a
 * SlideMenu. onCreate installs the SlideMenu as the content view. onContentChanged then runs init,
 * which starts the preloaded menu modules, the left menu and MainActivity through the
 * LocalActivityManager and keeps their decor views, and attaches the left menu and main views to
 * the SlideMenu. Lifecycle events and slide state changes are passed through ActivityLifeCycle to
 * whichever module is current, looked up in the instance map owned by CoreApplication. Engine
 * messages are moved to the UI thread and handled by EngineMsgService.
 */
package com.jalvirex.android.app_engine.engine;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.android.app_engine.beans.AppMsg;
import com.jalvirex.android.app_engine.beans.MenuButtonBean;
import com.jalvirex.android.app_engine.beans.ModuleBean;
import com.jalvirex.android.app_engine.interfaces.IModule;
import com.jalvirex.android.app_engine.utils.AppUtils;
import com.jalvirex.android.app_engine.utils.ScreenUtils;
import com.jalvirex.android.base.notice.NoticeManager;
import com.jalvirex.android.base.update.UpdateManager;
import com.jalvirex.android.base.views.slidemenu.SlideMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 负责管理和启动程序中所有模块 <br />
 * 
 * 一、通过 EngineConfig 对象读取模块与菜单配置
 * 
 * 二、加载所有需要启动的模块
 * 
 */
public class AppEngine extends ActivityGroup {

	private CoreApplication mApplication;// 模块运行的应用环境对象
	/**
	 * Keyed by module name. Only category 0 entries are preloaded by init; EngineMsgService opens
	 * category 2 entries as separate activities.
	 */
	private HashMap<String, ModuleBean> mModuleDefineMap;// 应用程序所有模块定义表
	/**
	 * Obtained from CoreApplication and not filled here; lookups use menu module names plus the
	 * keys "left-menu" and "right-menu".
	 */
	private HashMap<String, IModule> mModuleInstanceMap;// 应用程序所有模块实例表

	private EngineMsgService mEngineMsgService; //应用引擎消息处理服务

	private Menu mMenu;// 菜单对象
	private LocalActivityManager mActivityManager;// Activity 管理器
	/**
	 * Maps a module name to the index of its decor view in mModuleViews. The index is size minus 1
	 * right after the add, so the third preloaded view gets 2.
	 */
	private HashMap<String, Integer> mModuleViewPositionMap;// 界面View保存表
	private List<View> mModuleViews;// 模块界面View

	private NoticeManager mNoticeManager; //消息中心管理器
	private UpdateManager mUpdateManager; //更新管理器
	
	private SlideMenu mSlideMenu;
	private View mLeftMenu = null;// 左侧侧滑菜单
	private View mMainView;// 主 Activity 窗口

	private boolean isFirstResume = true; // 应用程序是否第一次启动


	/**
	 * The key handler compares this against "engine", "module" and "none".
	 */
	private String mBackKeyHandler = "engine"; // 处理物理返回键的 处理事件的 处理者 ,默认应用引擎处理
	private String mExitAppHint = "再按一次退出程序"; // 退出程序提示信息

	/**
	 * Starts at 0, so the first back press always shows the hint, because the current time minus 0
	 * is far above 2000.
	 */
	private long mExitTime; // 接收退出按键事件时间

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSlideMenu = new SlideMenu(this);
		mSlideMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// setContentView makes the framework call onContentChanged, and init runs there. Until
		// then mApplication and the module maps are null.
		setContentView(mSlideMenu);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		mApplication = (CoreApplication) getApplication();
		// 加入Activity管理
		mApplication.addActivity(AppEngine.this);

		// init must run before the addView calls below, because it is what sets mLeftMenu and
		// mMainView; either stays null if its activity failed to start.
		init();
		if (mLeftMenu != null) {
			// 左侧菜单占屏幕宽度的 80%
			mSlideMenu.addView(mLeftMenu, new SlideMenu.LayoutParams((int) (ScreenUtils.getScreenWidth(AppEngine.this) * 0.8), LinearLayout.LayoutParams.MATCH_PARENT, SlideMenu.ROLE_PRIMARY_MENU));
		}

		if (mMainView != null) {
			// 主界面
			mSlideMenu.addView(mMainView, new SlideMenu.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, SlideMenu.ROLE_CONTENT));
		}

		// On close, the current module resumes and both side menus stop. On opening a side menu,
		// the current module stops and that menu resumes. setAppContext runs first so
		// CoreApplication points at the module that is becoming visible.
		mSlideMenu.setOnSlideStateChangeListener(new SlideMenu.OnSlideStateChangeListener() {

			@Override
			public void onSlideStateChange(int state) {
				IModule module = null;
				switch (state) {
				case SlideMenu.STATE_CLOSE: // 关闭侧滑菜单
					// A current module name missing from the map yields null, which
					// ActivityLifeCycle ignores.
					module = mModuleInstanceMap.get(mMenu.getCurrentModule());
					setAppContext(module);
					ActivityLifeCycle.resume(module); //通过回调的方式分发 onResume 事件到模块

					ActivityLifeCycle.stop(mModuleInstanceMap.get("left-menu")); //通过回调的方式分发 onStop 事件到模块
					ActivityLifeCycle.stop(mModuleInstanceMap.get("right-menu"));//通过回调的方式分发 onStop 事件到模块

					break;

				case SlideMenu.STATE_OPEN_LEFT: // 打开左侧菜单
					module = mModuleInstanceMap.get("left-menu");
					setAppContext(module);
					ActivityLifeCycle.stop(mModuleInstanceMap.get(mMenu.getCurrentModule())); //通过回调的方式分发 onStop 事件到模块
					ActivityLifeCycle.resume(module); //通过回调的方式分发 onResume 事件到模块
					break;

				case 4: // 打开右侧菜单
					module = mModuleInstanceMap.get("right-menu");
					setAppContext(module);
					ActivityLifeCycle.stop(mModuleInstanceMap.get(mMenu.getCurrentModule())); //通过回调的方式分发 onStop 事件到模块
					ActivityLifeCycle.resume(module); //通过回调的方式分发 onResume 事件到模块
					break;
				}
			}

			@Override
			public void onSlideOffsetChange(float slideOffset) {

			}
		});

	}

	/**
	 * Only Activity modules become the application's current activity; for any other module the
	 * previous value is kept.
	 */
	private void setAppContext(IModule module) {
		if (module != null && module instanceof Activity) {
			((CoreApplication) getApplication()).setMe((Activity) module);
		}
	}

	/**
	 * 应用引擎检查更新
	 */
	private void checkVersionUpdate() {

		// Only the exact string "true" enables the toast; a missing key or any other value
		// disables it.
		String custom = ConfigStore.getConfigValue("system", "TOAST_WHEN_QUERY_UPDATE_FAILED");
		if ("true".equals(custom)) {
			mUpdateManager.setToastWhenQueryFailed(true);
		} else {
			mUpdateManager.setToastWhenQueryFailed(false);
		}
		mUpdateManager.startQueryUpdateTask();

	}
	
	private void checkNoticeInfo() {
		mNoticeManager.checkNoticeInfo();
	}

	/**
	 * 初始化模块
	 */
	private void init() {


		mActivityManager = getLocalActivityManager();
		mModuleViewPositionMap = new HashMap<String, Integer>();
		mModuleViews = new ArrayList<View>();
		mModuleDefineMap = mApplication.getEngineConfig().getModuleConfig();
		mEngineMsgService = new EngineMsgService(this);
		mModuleInstanceMap = mApplication.getModuleInstanceMap();
		mMenu = new Menu(AppEngine.this);
		
		// 消息中心
		mNoticeManager = NoticeManager.getInstance((CoreApplication) getApplication(), this);
		
		//更新中心
		mUpdateManager = new UpdateManager((CoreApplication) getApplication(), this, AppUtils.getAppName(AppEngine.this));
		mApplication.setUpdateManager(mUpdateManager);
		this.checkVersionUpdate();
		// The notice check is chained to the completion of the version query, so notices are
		// fetched only after the update query reports completion.
		mUpdateManager.setQueryVersionCompleteListener(new UpdateManager.QueryVersionCompleteListener() {
			@Override
			public void onComplete() {
				checkNoticeInfo();
			}
		});
		
		// 根据 配置的菜单栏 ，预加载模块Activity
		List<MenuButtonBean> menuConfig = mApplication.getEngineConfig().getMenuDefineConfig();
		if (menuConfig != null && menuConfig.size() >= 1) {
			for (int i = 0; i < menuConfig.size(); i++) {
				MenuButtonBean menuBtn = menuConfig.get(i);
				// Buttons without a module name have no page to preload and are skipped.
				if (!Utilities.isEmptyAsString(menuBtn.getModule())) {
					Intent intent = null;
					Class moduleClass = null;
					// A module name with no definition makes getCategory throw
					// NullPointerException, which the generic catch below logs; the loop then
					// continues with the next button.
					try {
						// 根据模块配置找到对应的Activity
						ModuleBean moduleBean = mModuleDefineMap.get(menuBtn
								.getModule());
						// 在模块定义Map中排除非Activity实例
						if (moduleBean.getCategory() == 0) {
							// Modules that already have an instance are not started again.
							if (!mModuleInstanceMap.containsKey(menuBtn.getModule())) {
								moduleClass = Class.forName(moduleBean.getCls());
								intent = new Intent(AppEngine.this,moduleClass);
								intent.putExtras(this.getIntent().getExtras());
							}
						}
					} catch (ClassNotFoundException e) {
						Logger.info("未找到模块：" + menuBtn.getModule() + "对应的Activity");
					} catch (Exception e) {
						Logger.info("初始化模块：" + menuBtn.getModule() + "异常："
								+ e.getMessage());
					}

					// Both values are set only when the class was found and the intent was built,
					// so failed or skipped modules add no view.
					if (intent != null && moduleClass != null) {
						// The module name is the LocalActivityManager id, and the decor view's
						// index is recorded for later lookup by name.
						Window window = mActivityManager.startActivity(menuBtn.getModule(), intent);
						mModuleViews.add(window.getDecorView());
						mModuleViewPositionMap.put(menuBtn.getModule(), mModuleViews.size() - 1);
						Logger.info("初始化模块成功：" + menuBtn.getModule());
					}
				}
			}

		} else {
			Logger.info("菜单不存在或菜单按钮初始化失败");
		}

		// 初始化左侧菜单模块
		Class moduleActivity = null;
		// A missing "left-menu" definition throws NullPointerException, which is caught here, so
		// mLeftMenu stays null and no menu view is attached.
		try {
			// 根据模块配置找到对应的Activity
			ModuleBean moduleBean = mModuleDefineMap.get("left-menu");
			moduleActivity = Class.forName(moduleBean.getCls());
			Window window = mActivityManager.startActivity("left-menu", new Intent(this,moduleActivity));
			mLeftMenu = window.getDecorView();
		} catch (ClassNotFoundException e) {
			Logger.info("未找到对应的左菜单Activity");
		} catch (Exception e) {
			Logger.info("初始化左菜单模块异常：" + e.getMessage());
		}

		// 初始化主界面模块
		String mainActivity = MainActivity.class.getName();
		// If this fails, mMainView stays null and onContentChanged adds no content view.
		try {
			moduleActivity = Class.forName(mainActivity.trim());
			Window window = mActivityManager
					.startActivity("main-activity",new Intent(this, moduleActivity));
			mMainView = window.getDecorView();
		} catch (ClassNotFoundException e) {
			Logger.info("未找到对应的MainActivity");
		} catch (Exception e) {
			Logger.info("初始化主界面Activity异常：" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * 应用引擎自定义消息
	 * @param msg
	 */
	public void onEngineMsg(final AppMsg msg){
		// Message handlers change views and the window, so they are posted to the UI thread
		// whatever thread sends the message.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEngineMsgService.onMessage(msg);
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		IModule module = mModuleInstanceMap.get(mMenu.getCurrentModule());
		ActivityLifeCycle.resume(module); //通过回调的方式分发 onResume 事件到模块

		// The flag is cleared before sending, so the message goes out only on the first resume of
		// this engine instance.
		if (isFirstResume) {
			isFirstResume = false;
			// 首次进入前台时发送消息 2002
			AppMsg appMsg = new AppMsg("", "", String.valueOf(2002), null);
			mApplication.sendMessage(appMsg);
		}
		mUpdateManager.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

		IModule module = mModuleInstanceMap.get(mMenu.getCurrentModule());
		ActivityLifeCycle.pause(module); //通过回调的方式分发 onPause 事件到模块
		mUpdateManager.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

		IModule module = mModuleInstanceMap.get(mMenu.getCurrentModule());
		// Only the current module is stopped here; side menu modules are stopped only by slide
		// state changes.
		ActivityLifeCycle.stop(module); //通过回调的方式分发 onStop 事件到模块

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUpdateManager.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		IModule module = mModuleInstanceMap.get(mMenu.getCurrentModule());
		ActivityLifeCycle.onNewIntent(module, intent); //通过回调的方式分发 onNewIntent 事件到模块

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With "none", or for any key other than back, the event falls through to the default
		// ActivityGroup handling. Any other handler value consumes the back key.
		if(keyCode == KeyEvent.KEYCODE_BACK && !"none".equals(mBackKeyHandler)){

			//如果为应用引擎处理，采用双击退出应用程序
			if("engine".equals(mBackKeyHandler)){
				// Two presses within 2000 ms exit. A press at 10000 ms shows the hint; a press at
				// 11500 ms (1500 ms later) exits, while one at 12500 ms (2500 ms later) shows the
				// hint again.
				if (System.currentTimeMillis() - mExitTime > 2000) {
					Toast.makeText(this, mExitAppHint, Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					((CoreApplication) getApplication()).exit();
				}
			}

			//如果为模块来自己处理物理返回按键事件，则转发返回按键事件到当前模块
			if("module".equals(mBackKeyHandler)){
				IModule module = mModuleInstanceMap.get(mMenu.getCurrentModule());
				// Activity modules receive the key event directly and their return value is
				// ignored. Any other module gets message 10003 addressed to the current module
				// name.
				if(module instanceof Activity){
					((Activity)module).onKeyDown(keyCode,event);
				} else {
					AppMsg appMsg = new AppMsg(mMenu.getCurrentModule(), "", String.valueOf(10003), null);
					mApplication.sendMessage(appMsg);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Used by EngineMsgService to open and close the menus and to set the area the menu does not
	 * intercept.
	 */
	protected SlideMenu getSlideMenu() {
		return mSlideMenu;
	}

	protected Menu getMenu() {
		return mMenu;
	}

	public View getMainView(){
		return mMainView;
	}

	public void setBackKeyHandler(String backKeyHandler) {
		this.mBackKeyHandler = backKeyHandler;
	}

	public void setExitAppHint(String exitAppHint) {
		this.mExitAppHint = exitAppHint;
	}

	/**
	 * The list itself is returned, so callers see and share later additions.
	 */
	public List<View> getModuleViews() {
		return mModuleViews;
	}

	public HashMap<String, Integer> getModuleViewPositionMap() {
		return mModuleViewPositionMap;
	}

	public HashMap<String, ModuleBean> getModuleDefineMap() {
		return mModuleDefineMap;
	}

}
