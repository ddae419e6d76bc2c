/*
 * Robolectric tests that boot the engine through EngineHost.startEngine and inspect what it
 * builds: the module map held by CoreApplication, the slide menu with the main view as its second
 * child, the bottom bar of radio buttons, and the content layout that holds the checked module's
 * decor view. A private helper starts an engine and pulls the trade web module out of the module
 * map. The web tests drive that module's WebView through its Robolectric shadow: they call its
 * WebViewClient directly and dispatch touches to the screen's root layout.
 */
package com.jalvirex.android.app_engine.engine;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.android.app_engine.EngineHost;
import com.jalvirex.android.app_engine.basic.BasicGeneralActivity;
import com.jalvirex.android.app_engine.basic.BasicWebActivity;
import com.jalvirex.android.app_engine.interfaces.IModule;
import com.jalvirex.android.base.views.IMELinearLayoutForWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppEngineTest {

    @Test
    public void startsModulesAndMenuAndSwitchesModules() {
        // get() returns the started AppEngine activity. The module instances are kept by the
        // application rather than by the engine, so they are reached through getApplication.
        AppEngine engine = EngineHost.startEngine().get();
        HashMap<String, IModule> modules = ((CoreApplication) engine.getApplication()).getModuleInstanceMap();
        // Three modules are loaded here: two general activities and one web activity. The left
        // menu is itself a module.
        assertTrue(modules.get("home") instanceof BasicGeneralActivity);
        assertTrue(modules.get("trade") instanceof BasicWebActivity);
        assertTrue(modules.get("left-menu") instanceof BasicGeneralActivity);
        // the slide menu holds the left menu and the main view
        assertEquals(2, engine.getSlideMenu().getChildCount());
        // Index 1 holds the main view, which leaves index 0 for the left menu.
        assertSame(engine.getMainView(), engine.getSlideMenu().getChildAt(1));

        Menu menu = engine.getMenu();
        // The bar has two buttons although three modules are loaded, so the left-menu module gets
        // no button.
        assertEquals(2, menu.getButtonViews().size());
        RadioButton home = (RadioButton) menu.getButtonViews().get(0);
        RadioButton trade = (RadioButton) menu.getButtonViews().get(1);
        assertEquals("首页", home.getText().toString());
        assertEquals("交易", trade.getText().toString());
        assertEquals(View.VISIBLE, trade.getVisibility());
        // icon and padding leave the label a line's room in the bar
        assertTrue(home.getCompoundPaddingTop() + home.getTextSize() <= home.getHeight());
        // The first button starts checked, and its module's decor view is the first child of the
        // content layout.
        assertTrue(home.isChecked());
        LinearLayout content = (LinearLayout) engine.getMainView().findViewById(MainActivity.VIEW_ID_CONTENT);
        assertSame(((BasicGeneralActivity) modules.get("home")).getWindow().getDecorView(), content.getChildAt(0));

        // the engine's first resume broadcasts 2002 to the modules; the trade module hands it to its page
        assertTrue(shadowOf(((BasicWebActivity) modules.get("trade")).appView).getLastLoadedUrl().contains("\"funcNo\":\"2002\""));

        // Checking the trade button is enough to switch modules. The current module becomes
        // "trade", and the trade decor view replaces the home one in the same content slot.
        trade.setChecked(true);
        assertEquals("trade", menu.getCurrentModule());
        assertSame(((BasicWebActivity) modules.get("trade")).getWindow().getDecorView(), content.getChildAt(0));
    }

    /**
     * Starts an engine and returns its trade module, taken from the application's module map.
     */
    private static BasicWebActivity trade() {
        AppEngine engine = EngineHost.startEngine().get();
        return (BasicWebActivity) ((CoreApplication) engine.getApplication()).getModuleInstanceMap().get("trade");
    }

    @Test
    public void pageLinksToOtherSitesOpenOutsideTheView() {
        BasicWebActivity trade = trade();
        trade.appView.loadUrl("http://portal.example/trade/index.html"); // the page on show (the host keeps scripts' URLs too)
        appViewLoads(trade, "http://portal.example/trade/next.html");
        assertEquals("http://portal.example/trade/next.html", shadowOf(trade.appView).getLastLoadedUrl());

        // A link to another host is not loaded in the view: the last URL stays the same-host page.
        // The link is handed to an ACTION_VIEW intent started from the application instead.
        appViewLoads(trade, "http://elsewhere.example/page.html");
        assertEquals("http://portal.example/trade/next.html", shadowOf(trade.appView).getLastLoadedUrl());
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://elsewhere.example/page.html", outside.getDataString());
    }

    private static void appViewLoads(BasicWebActivity trade, String url) {
        // Calls the client's shouldOverrideUrlLoading as the WebView would for a link. The return
        // value is ignored, so the tests judge only by the last loaded URL and by started intents.
        shadowOf(trade.appView).getWebViewClient().shouldOverrideUrlLoading(trade.appView, url);
    }

    @Test
    public void webScreenRecordsWhereThePageIsTouched() {
        BasicWebActivity trade = trade();
        ViewGroup content = (ViewGroup) trade.findViewById(android.R.id.content);
        IMELinearLayoutForWeb root = (IMELinearLayoutForWeb) content.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 300, 0));
        // The root layout records the down event's position in touchPoint. The 0.5 tolerance
        // covers float rounding of 300.
        assertEquals(300, root.touchPoint.y, 0.5);
    }
}
