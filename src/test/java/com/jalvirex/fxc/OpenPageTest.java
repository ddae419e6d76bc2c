/*
 * Opens the page through FxcPage and exercises bridge messages that the device answers on its own.
 * Each test sends a funcNo as JSON, checks the error_no of the synchronous reply, then checks the
 * side effect: a started activity, a file, the clipboard, a toast or a finishing screen. Most
 * tests first send a message lacking a required field to see it refused, then a complete one.
 * Native graphics mode lets the tests build and compress real bitmaps.
 */
package com.jalvirex.fxc;

import static com.jalvirex.fxc.FxcPage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.fxc.android.ui.WebViewActivity;
import com.jalvirex.fxc.mobile.account.R;
import com.jalvirex.fxc.mobile.account.base.TKOpenDelegateHelper;
import com.jalvirex.fxc.mobile.account.tools.StorageHelper;
import com.lormevio.stock.util.JsInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** OpenMainActivity's page and the messages that need no server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenPageTest {

    @After
    public void tearDown() {
        // The delegate is a static field, so it would otherwise carry over from one test to the
        // next in the same process.
        TKOpenDelegateHelper.delegate = null;
    }

    @Test
    public void mainScreenShowsPageHandsCookiesAsksPermissionsAndLeavesOnSecondBack() {
        // Both are stored before the page opens because the activity reads serverUrl and hands the
        // cookie for that server to NetWorkService during startup, which the assertion after open
        // checks.
        new MemoryStorage().saveData("serverUrl", FxcPage.SERVER);
        CookieManager.getInstance().setCookie(FxcPage.SERVER, "sid=42");
        FxcPage page = FxcPage.open();

        assertEquals(FxcPage.PAGE, shadowOf(page.webView()).getLastLoadedUrl());
        assertTrue(NetWorkService.getInstance().getCookie(FxcPage.SERVER).contains("sid=42"));
        ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
        // Storage is expected first in the request; the results array must match four requested
        // permissions.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Result -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED, so only storage is refused
        // and the activity reports that with a toast.
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, 0, 0, 0});
        assertEquals("Permission android.permission.WRITE_EXTERNAL_STORAGE has been denied.", ShadowToast.getTextOfLatestToast());

        // The first back press keeps the screen; only a second one finishes it.
        page.activity.onBackPressed();
        assertFalse(page.activity.isFinishing());
        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void message50115OpensWebPageWhoseBackOpenReturnsAndReloads() throws Exception {
        FxcPage page = FxcPage.open();
        // Without a url the message is refused with its own error code and nothing is started.
        assertEquals(-5011501, page.send("{\"funcNo\":\"50115\",\"moduleName\":\"fxc\"}").getInt("error_no"));

        String url = "http://appkh.lczq.com/m/agreement.html";
        assertEquals(0, page.send("{\"funcNo\":\"50115\",\"moduleName\":\"fxc\",\"url\":\"" + url
                + "\",\"title\":\"协议\",\"statusColor\":\"#3366ff\"}").getInt("error_no"));
        // Started for a result with request code 888, so the main screen later learns when this
        // page closes.
        ShadowActivity.IntentForResult opened = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(888, opened.requestCode);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened.intent).setup().get();
        assertEquals("协议", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals(url, shadowOf(web.getWebView()).getLastLoadedUrl());

        // A link containing back_open is intercepted (true means the web view does not load it)
        // and instead finishes the screen with RESULT_OK.
        assertTrue(shadowOf(web.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(web.getWebView(), "http://appkh.lczq.com/m/index.html?back_open"));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // Robolectric does not route results by itself, so the result is delivered by hand; the
        // main screen answers by reloading its web view exactly once.
        shadowOf(page.activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(page.webView()).getReloadInvocations());
    }

    @Test
    public void messages50101And50114ClosePages() throws Exception {
        Intent intent = new Intent().putExtra("url", "http://appkh.lczq.com/m/agreement.html");
        // Built directly from an intent rather than through the page, since 50101 is sent from
        // this screen's own web view.
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        MyWebView webView = (MyWebView) web.get().getWebView();
        assertEquals(0, new JSONObject(webView.callMessage("{\"funcNo\":\"50101\"}")).getInt("error_no"));
        assertTrue(web.get().isFinishing());
        // Closing also destroys the web view, not only the activity.
        assertTrue(shadowOf(webView).wasDestroyCalled());

        FxcPage page = FxcPage.open();
        // The reply is not checked; only the main screen finishing matters.
        page.send("{\"funcNo\":\"50114\"}");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void message60003KeepsTheLicenceCheckAndAnswersThatNoRequestWasMade() throws Exception {
        FxcPage page = FxcPage.open();
        // Refused while userId is missing.
        assertEquals(-6000303, page.send("{\"funcNo\":\"60003\",\"rodam\":\"r1\",\"key\":\"k1\"}").getInt("error_no"));

        JSONObject reply = page.send("{\"funcNo\":\"60003\",\"rodam\":\"r1\",\"key\":\"k1\",\"userId\":\"u100\"}");
        assertEquals(-6000304, reply.getInt("error_no"));
        // With userId the reply is a different error code, and it carries no non-empty results
        // array.
        assertFalse(reply.has("results") && reply.getJSONArray("results").length() > 0);
    }

    @Test
    public void message60017SavesQrImageInsideItsFolderOnly() throws Exception {
        FxcPage page = FxcPage.open();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps line breaks out of the base64 text, which would otherwise break the JSON
        // string it is pasted into.
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // No base64 field: refused, nothing saved.
        assertEquals(-6001401, page.send("{\"funcNo\":\"60017\",\"fileName\":\"qr\"}").getInt("error_no"));

        assertEquals(0, page.send("{\"funcNo\":\"60017\",\"fileName\":\"qr\",\"base64\":\"" + data + "\"}").getInt("error_no"));
        // The folder sits under the first storage path StorageHelper reports.
        File dir = new File(StorageHelper.getStoragePaths(page.activity).get(0), "开户二维码");
        assertTrue(new File(dir, "qr.png").length() > 0);

        // A file name that climbs out of the folder is refused with the save-failed text, and no
        // file appears two levels up.
        JSONObject escape = page.send("{\"funcNo\":\"60017\",\"fileName\":\"../../qr2\",\"base64\":\"" + data + "\"}");
        assertEquals("二维码图片保存失败", escape.getString("error_info"));
        assertFalse(new File(dir, "../../qr2.png").exists());
    }

    @Test
    public void message60018CopiesTextAndRefusesEmpty() throws Exception {
        FxcPage page = FxcPage.open();
        // An empty copyText is refused and the clipboard is left alone.
        assertEquals(-60018, page.send("{\"funcNo\":\"60018\",\"copyText\":\"\"}").getInt("error_no"));
        assertEquals(0, page.send("{\"funcNo\":\"60018\",\"copyText\":\"6225 0001\"}").getInt("error_no"));
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6225 0001", clipboard.getText().toString());
    }

    @Test
    public void message60099ReachesTheAppThatOpenedThePage() throws Exception {
        // A page opened directly, not from the host app's jump, answers -1.
        assertEquals(-1, FxcPage.open().send("{\"funcNo\":\"60099\",\"action\":\"login\"}").getInt("error_no"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host activity starts the page through JsInterface; that intent, reused below, is
        // what lets 60099 reach the host and append the event to yystat/events.log.
        new JsInterface(host).stockJsGetJump(1, "联储证券", "");
        FxcPage page = FxcPage.open(shadowOf(host).getNextStartedActivity());
        assertEquals(0, page.send("{\"funcNo\":\"60099\",\"action\":\"login\",\"phone\":\"13800001111\"}").getInt("error_no"));
        File events = new File(page.activity.getFilesDir(), "yystat/events.log");
        assertTrue(new String(Files.readAllBytes(events.toPath()), "UTF-8").contains("\"event\":\"login\""));
    }

    @Test
    public void message50273StartsAnIntentThatNamesNoScreenAnd60016RefusesOne() throws Exception {
        FxcPage page = FxcPage.open();
        // Missing fileName: refused.
        assertEquals(-5027302, page.send("{\"funcNo\":\"50273\",\"serverAddr\":\"http://appkh.lczq.com\"}").getInt("error_no"));
        page.send("{\"funcNo\":\"50273\",\"serverAddr\":\"http://appkh.lczq.com\",\"fileName\":\"f1\"}");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        // The intent is started for result with code 4098, carries the fileName extra and names no
        // component, so Android resolves the target itself.
        assertEquals(4098, started.requestCode);
        assertEquals("f1", started.intent.getStringExtra("fileName"));
        assertNull(started.intent.getComponent());

        // Cleared so the null check below covers only what 60016 might start.
        shadowOf(page.activity).clearNextStartedActivities();
        assertEquals(-6001601, page.send("{\"funcNo\":\"60016\"}").getInt("error_no"));
        idle();
        // After the looper runs, 60016 has still started nothing.
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }
}
