/*
 * Forwards resume, pause, stop and new-intent callbacks to a module, but only when it is a
 * TKActivity, TKFragmentActivity or TKWebActivity; any other module type is ignored. Each helper
 * returns at once on null input. An exception thrown by the callback is logged with the module's
 * simple class name and not passed on, so a failing module does not break the caller's own
 * lifecycle handling. AppEngine calls these helpers from its own lifecycle methods and from slide
 * menu state changes.
 */
package com.jalvirex.android.app_engine.engine;

import android.content.Intent;

import com.jalvirex.adf.log.Logger;
import com.jalvirex.android.app_engine.interfaces.IModule;

/**
 *  模块生命周期事件分发类 （分发的事件包含：pause，resume,stop,onNewIntent）
 *  <p>
 *  通过调用模块某些方法的回调，可以实现分发生命周期事件
 *  </p>
 */
public class ActivityLifeCycle {
	
	
	/**
	 * 通过事件回调的方式分发 onResume 事件到接收事件的模块
	 * @param module 模块
	 */
	public static void resume(IModule module) {
		
		// Callers pass the result of a map lookup, which is null when no module is registered
		// under that key, for example a missing "right-menu".
		if (module == null) {
			return;
		}
		
		// This catch takes Throwable, so Errors are logged here as well; the other three helpers
		// catch only Exception.
		try {
			// The first matching type wins, so a class extending more than one of these types gets
			// exactly one callback.
			if (module instanceof TKActivity) {
				((TKActivity)module).onResume();
			} else if (module instanceof TKFragmentActivity) {
				((TKFragmentActivity)module).onResume();
			} else if (module instanceof TKWebActivity) {
				((TKWebActivity)module).onResume();
			}
		} catch (Throwable e) {
			final String moduleName = module.getClass().getSimpleName();
			Logger.e(ActivityLifeCycle.class, "回调"+moduleName+"模块的onResume方法发生异常：", e);
		}
	}
	
	
	/**
	 * 通过事件回调的方式分发 onPause 事件到接收事件的模块
	 * @param module 模块
	 */
	public static void pause(IModule module) {
		
		if (module == null) {
			return;
		}
		
		try {
			if (module instanceof TKActivity) {
				((TKActivity)module).onPause();
			} else if (module instanceof TKFragmentActivity) {
				((TKFragmentActivity)module).onPause();
			} else if (module instanceof TKWebActivity) {
				((TKWebActivity)module).onPause();
			}
		} catch (Exception e) {
			final String moduleName = module.getClass().getSimpleName();
			Logger.e(ActivityLifeCycle.class, "回调"+moduleName+"模块的onPause方法发生异常：", e);
		}
	}
	
	
	/**
	 * 通过事件回调的方式分发 onStop 事件到接收事件的模块
	 * @param module 模块
	 */
	public static void stop(IModule module) {
		
		if (module == null) {
			return;
		}
		
		try {
			if (module instanceof TKActivity) {
				((TKActivity)module).onStop();
			} else if (module instanceof TKFragmentActivity) {
				((TKFragmentActivity)module).onStop();
			} else if (module instanceof TKWebActivity) {
				((TKWebActivity)module).onStop();
			}
		} catch (Exception e) {
			final String moduleName = module.getClass().getSimpleName();
			Logger.e(ActivityLifeCycle.class, "回调"+moduleName+"模块的onStop方法发生异常：", e);
		}
	}
	
	
	/**
	 * 通过事件回调的方式分发 onNewIntent 事件到接收事件的模块
	 * @param module 模块
	 * @param intent intent 对象
	 */
	public static void onNewIntent(IModule module, Intent intent) {
		
		// A null intent is skipped as well, so the module's onNewIntent is never handed null.
		if (module == null || intent == null) {
			return;
		}
		
		try {
			if (module instanceof TKActivity) {
				((TKActivity)module).onNewIntent(intent);
			} else if (module instanceof TKFragmentActivity) {
				((TKFragmentActivity)module).onNewIntent(intent);
			} else if (module instanceof TKWebActivity) {
				((TKWebActivity)module).onNewIntent(intent);
			}
		} catch (Exception e) {
			final String moduleName = module.getClass().getSimpleName();
			Logger.e(ActivityLifeCycle.class, "回调"+moduleName+"模块的onStop方法发生异常：", e);
		}
	}
	
	
}
