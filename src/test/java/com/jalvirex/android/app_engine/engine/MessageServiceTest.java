/*
 * Tests the function-number messages the trade page sends: config lookup, memory and disk cache, a
 * number with no handler class, a module call, and the keyboard pair. Each call goes through the
 * bridge's callMessage and runs the main looper. The reply string is then parsed as JSON carrying
 * error_no, error_info and a results array. The keyboard test reads the trade WebView's last
 * loaded URL instead, since that is how answers are pushed back into the page.
 */
package com.jalvirex.android.app_engine.engine;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.android.app_engine.EngineHost;
import com.jalvirex.android.app_engine.basic.BasicJSInterface;
import com.jalvirex.android.app_engine.basic.BasicWebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Functions and module calls sent as the trade page sends them, through its "external" bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    /**
     * The value expected for the system store's URL_TRADE key. 60203 returns the same value.
     */
    private static final String TRADE_URL = "http://portal.example/trade/index.html";

    private BasicWebActivity trade;
    private BasicJSInterface page;

    @Before
    public void startEngine() {
        AppEngine engine = EngineHost.startEngine().get();
        trade = (BasicWebActivity) ((CoreApplication) engine.getApplication()).getModuleInstanceMap().get("trade");
        page = (BasicJSInterface) shadowOf(trade.appView).getJavascriptInterface("external");
    }

    /**
     * Sends a message, lets posted work run for a second of looper time, and parses the reply. A
     * reply that is not JSON fails the test here.
     */
    private JSONObject call(String json) throws Exception {
        String result = page.callMessage(json);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return new JSONObject(result);
    }

    /**
     * Reads a key from the first entry of results, the shape used by the config and cache replies.
     */
    private static String result(JSONObject reply, String key) throws Exception {
        return reply.getJSONArray("results").getJSONObject(0).getString(key);
    }

    @Test
    public void configValue50000() throws Exception {
        JSONObject reply = call("{\"funcNo\":\"50000\",\"storeKey\":\"system\",\"innerKey\":\"URL_TRADE\"}");
        // "0" marks success, and the error number comes back as a string.
        assertEquals("0", reply.getString("error_no"));
        assertEquals(TRADE_URL, result(reply, "result"));

        reply = call("{\"funcNo\":\"50000\",\"innerKey\":\"URL_TRADE\"}");
        // Without storeKey the call fails with -101, and error_info names the missing parameter.
        assertEquals("-101", reply.getString("error_no"));
        assertEquals("storeKey不能为空", reply.getString("error_info"));
    }

    @Test
    public void memoryCache50040And50041() throws Exception {
        assertEquals("0", call("{\"funcNo\":\"50040\",\"key\":\"account\",\"value\":\"8800123\"}").getString("error_no"));
        assertEquals("8800123", result(call("{\"funcNo\":\"50041\",\"key\":\"account\"}"), "value"));
        // Setting a key without a value is rejected with -101.
        assertEquals("-101", call("{\"funcNo\":\"50040\",\"key\":\"account\"}").getString("error_no"));
    }

    @Test
    public void diskCache50042And50043() throws Exception {
        assertEquals("0", call("{\"funcNo\":\"50042\",\"key\":\"stocks\",\"value\":\"600000,000001\"}").getString("error_no"));
        assertEquals("600000,000001", result(call("{\"funcNo\":\"50043\",\"key\":\"stocks\"}"), "value"));
        // An unknown key still succeeds; its value reads as "null".
        assertEquals("null", result(call("{\"funcNo\":\"50043\",\"key\":\"never\"}"), "value"));
        // A read without key fails with -101, the same code as a write without a value.
        assertEquals("-101", call("{\"funcNo\":\"50043\"}").getString("error_no"));
    }

    @Test
    public void functionWithoutClass() throws Exception {
        // -100 is returned when no handler is known for the number, as distinct from -101 for
        // missing parameters.
        assertEquals("-100", call("{\"funcNo\":\"50099\"}").getString("error_no"));
    }

    @Test
    public void tradeUrl60203() throws Exception {
        JSONObject reply = call("{\"funcNo\":\"60203\",\"moduleName\":\"home\"}");
        assertEquals("0", reply.getString("error_no"));
        // Here results holds the URL as a plain string rather than as an object with a key.
        assertEquals(TRADE_URL, reply.getJSONArray("results").getString(0));
    }

    @Test
    public void keyboard50210And50211() throws Exception {
        // callMessage is called directly rather than through call(), because the assertions are on
        // the page and the dialog, not on the reply.
        page.callMessage("{\"funcNo\":\"50210\",\"moduleName\":\"home\",\"source\":\"trade\",\"keyboardType\":1}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the source page is told first (10009), then the keyboard shows
        assertTrue(shadowOf(trade.appView).getLastLoadedUrl().contains("\"funcNo\":\"10009\""));
        Dialog keyboard = ShadowDialog.getLatestDialog();
        assertTrue(keyboard.isShowing());
        ViewGroup keys = (ViewGroup) keyboard.findViewById(android.R.id.content);
        ViewGroup grid = (ViewGroup) keys.getChildAt(0);
        assertTrue(grid.getChildAt(2).getRight() <= keys.getWidth()); // the third column fits in the dialog
        // Child 6, the seventh key, is answered to the page with keyCode 7.
        grid.getChildAt(6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(trade.appView).getLastLoadedUrl().contains("\"keyCode\":\"7\""));

        // Hiding the keyboard dismisses the dialog and tells the page with keyCode "close".
        page.callMessage("{\"funcNo\":\"50211\",\"moduleName\":\"home\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(keyboard.isShowing());
        assertTrue(shadowOf(trade.appView).getLastLoadedUrl().contains("\"keyCode\":\"close\""));
    }
}
