/*
 * Tests each engine message by passing JSON to the trade page's bridge object, the one the WebView
 * registers under "external", and then running the main looper so that posted work completes. The
 * before-method starts an engine and keeps both it and the bridge. Each test then checks only what
 * the engine shows afterwards: started intents, menu state, the slide menu's offset, window
 * attributes, toasts and finishing. Some messages are sent under the page's or the framework's own
 * numbers, which shows they reach the same engine handlers.
 */
package com.jalvirex.android.app_engine.engine;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.android.app_engine.EngineHost;
import com.jalvirex.android.app_engine.basic.BasicJSInterface;
import com.jalvirex.android.app_engine.basic.BasicWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Engine messages 1000-1007 sent as the trade page sends them, through its "external" bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineMsgServiceTest {

    /**
     * The engine started for the current test. Its menu, slide menu and window are read after each
     * message.
     */
    private AppEngine engine;
    /**
     * The object the trade WebView exposes as "external". Calling its callMessage directly skips
     * JavaScript.
     */
    private BasicJSInterface page;

    @Before
    public void startEngine() {
        engine = EngineHost.startEngine().get();
        BasicWebActivity trade = (BasicWebActivity) ((CoreApplication) engine.getApplication()).getModuleInstanceMap().get("trade");
        page = (BasicJSInterface) shadowOf(trade.appView).getJavascriptInterface("external");
    }

    /**
     * Sends one message, then advances the main looper by a second so that work the handler posts
     * runs before the test asserts. Returns the bridge's immediate string reply.
     */
    private String send(String json) {
        String result = page.callMessage(json);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return result;
    }

    @Test
    public void openModule1000() {
        // 50101 is the page's number for 1000; a category 2 module opens as its own activity
        assertEquals("", send("{\"funcNo\":\"50101\",\"moduleName\":\"trade-page\"}"));
        Intent started = shadowOf(engine).getNextStartedActivity();
        assertEquals(BasicWebActivity.class.getName(), started.getComponent().getClassName());
        // a menu module is checked in the menu
        send("{\"funcNo\":\"1000\",\"moduleName\":\"trade\"}");
        assertEquals("trade", engine.getMenu().getCurrentModule());
        // Index 1 is the trade button, so the message both sets the current module and checks the
        // matching radio button.
        assertTrue(((RadioButton) engine.getMenu().getButtonViews().get(1)).isChecked());
        // an unknown module changes nothing
        send("{\"funcNo\":\"1000\",\"moduleName\":\"nothing\"}");
        // The current module is still "trade" from the step before, so an unknown name is ignored
        // rather than clearing it.
        assertEquals("trade", engine.getMenu().getCurrentModule());
    }

    @Test
    public void slideMenu1001() {
        send("{\"funcNo\":\"1001\",\"type\":\"open\",\"menu\":\"left\"}");
        // The left menu opens to 80% of the screen width. On a 320-pixel-wide display the cast
        // gives 256, and the main view's left edge moves by that amount.
        int menuWidth = (int) (engine.getResources().getDisplayMetrics().widthPixels * 0.8);
        assertEquals(menuWidth, engine.getMainView().getLeft());
        send("{\"funcNo\":\"1001\",\"type\":\"close\"}");
        // Closing needs no menu field and brings the main view's left edge back to 0.
        assertEquals(0, engine.getMainView().getLeft());
    }

    @Test
    public void menuBar1002() {
        send("{\"funcNo\":\"1002\",\"type\":\"close\"}");
        // Closing the bar sets it to GONE rather than INVISIBLE, so it takes no layout space.
        assertEquals(View.GONE, engine.getMenu().getMenuBar().getVisibility());
        send("{\"funcNo\":\"1002\",\"type\":\"open\"}");
        assertEquals(View.VISIBLE, engine.getMenu().getMenuBar().getVisibility());
    }

    @Test
    public void softInputMode1003() {
        send("{\"funcNo\":\"1003\",\"type\":\"adjustPan\"}");
        // The type may be a mode name or its number. The assertion shows that "16" gives
        // SOFT_INPUT_ADJUST_RESIZE.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, engine.getWindow().getAttributes().softInputMode);
        send("{\"funcNo\":\"1003\",\"type\":\"16\"}");
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, engine.getWindow().getAttributes().softInputMode);
    }

    @Test
    public void backKeyHandler1004() {
        send("{\"funcNo\":\"1004\",\"backKeyHandler\":\"engine\",\"text\":\"再按一次离开\"}");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With the engine handling back, the first press is consumed and shows the message's text.
        // A second press is also consumed and finishes the engine.
        assertTrue(engine.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次离开", ShadowToast.getTextOfLatestToast());
        assertTrue(engine.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(engine.isFinishing());
    }

    @Test
    public void backKeyHandlerNoneLeavesTheKeyToAndroid() {
        send("{\"funcNo\":\"1004\",\"backKeyHandler\":\"none\"}");
        // With "none" the engine shows no exit prompt. The return value of onKeyDown is not
        // asserted.
        engine.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ShadowToast.showedToast("再按一次退出程序"));
    }

    @Test
    public void toast1005() {
        // 59001 is the framework number for 1005
        send("{\"funcNo\":\"59001\",\"type\":0,\"content\":\"保存成功\"}");
        assertTrue(ShadowToast.showedToast("保存成功"));
        // content is required
        send("{\"funcNo\":\"59001\",\"type\":1}");
        // The message without content is dropped, so the count stays at the single toast from the
        // first message.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void exit1006() {
        // 59000 is the framework number for 1006
        send("{\"funcNo\":\"59000\"}");
        assertTrue(engine.isFinishing());
    }

    /**
     * Drags across the slide menu: a down at fromX, then ten moves in equal steps 10 ms apart
     * (from 50 to 300 at density 1, x goes 75, 100, ... 300), then an up 200 ms after the down. A
     * second of looper time follows so that any settling finishes.
     */
    private void drag(float fromX, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        View slide = engine.getSlideMenu();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            slide.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void nonInterceptArea1007() {
        // The rectangle is sent in dp. The slide menu stores it in pixels, so left becomes 10
        // times the density.
        send("{\"funcNo\":\"1007\",\"left\":10,\"top\":20,\"right\":100,\"bottom\":60}");
        float density = engine.getResources().getDisplayMetrics().density;
        assertEquals(10 * density, engine.getSlideMenu().getNonInterceptArea().left, 0.01);
        // a drag that starts in the area leaves the slide menu closed; one that starts outside opens it
        drag(50 * density, 40 * density, 300 * density);
        // The drag starts at x 50 and y 40 dp, inside left 10..right 100 and top 20..bottom 60.
        // The slide menu does not take that gesture, so the main view stays at 0.
        assertEquals(0, engine.getMainView().getLeft());
        // y 200 dp is below the area, so the same horizontal drag is taken by the slide menu and
        // moves the main view right.
        drag(50 * density, 200 * density, 300 * density);
        assertTrue(engine.getMainView().getLeft() > 0);
    }
}
