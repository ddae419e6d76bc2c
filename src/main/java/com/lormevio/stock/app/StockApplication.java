/*
 * Sets up process-wide services when the app process starts and keeps the application context in a
 * static field for code that has no Context of its own. Both analytics setups take their channel
 * from AppUtils.getUmengSourceMsg().
 */
package com.lormevio.stock.app;

import android.content.Context;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.jalvirex.adf.core.CoreApplication;
import com.lormevio.stock.R;
import com.lormevio.stock.logger.Logger;
import com.lormevio.stock.component.activity.UserCenterActivity;
import com.lormevio.stock.model.SourceMsg;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.ValidatorUtils;
import com.umeng.analytics.MobclickAgent;
import com.belnorex.yystat.YYStat;
import com.belnorex.yystat.data.BaseData;

/**
 * Runs once per process. The static context is set first, then the logger, the default photo key,
 * Jalvirex, YYStat and Umeng, in that order.
 */
public class StockApplication extends CoreApplication {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any other step: CacheConfig's static initializer and PagerItemHolder call
        // getAppContext(), which returns null until this line runs.
        appContext = getApplicationContext();

        // Logging is turned off at startup, which also covers the debug line written in initUmeng.
        Logger.init("StockApplication")
                .setLogEnabled(false)
                .hideThreadInfo()
                .setMethodCount(1);

        UserCenterActivity.saveDefaultPhotoKey();

        initJalvirex();

        initYYStat();

        initUmeng();

    }

    private void initJalvirex() {
        // 初始化框架
        ThinkiveInitializer.getInstance().initialze(this);
    }


    private void initYYStat() {
        SourceMsg umengSourceMsg = AppUtils.getUmengSourceMsg();
        // The version is a literal that does not follow the installed package version, and the
        // user id is whatever ValidatorUtils holds locally at startup, so a later login is not
        // picked up by this call.
        BaseData baseData = new BaseData.Builder()
                .setAppKey("yy_stock")
                .setAppName(getResources().getString(R.string.app_name))
                .setAppSource(String.valueOf(umengSourceMsg.getSource()))
                .setAppChannel(umengSourceMsg.getUmengChannel())
                .setAppVersion("2.2.0")
                .setUserId(ValidatorUtils.getLocalUserPhone())
                .build(getApplicationContext());
        YYStat.init(this, baseData);
    }

    private void initUmeng() {
        SourceMsg sourceMsg = AppUtils.getUmengSourceMsg();
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, sourceMsg.getUmengAppKey(), sourceMsg.getUmengChannel()));
        Logger.debug("umeng source msg: " + sourceMsg.toString());
    }

    /**
     * Returns null until onCreate has run in this process.
     */
    public static Context getAppContext() {
        return appContext;
    }


}
