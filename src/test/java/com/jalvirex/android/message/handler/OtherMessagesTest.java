/*
 * Covers the smaller page messages the open screen handles: code signing (60003), the identity
 * check (60007), dialing (60009), opening or installing another app (60010), forced update
 * (60012), closing (60014), location (60015) and network type (50030). Each test opens the main
 * screen, sends JSON through the web view's callMessage, then checks the synchronous reply or what
 * was started afterwards. Work that waits on a runtime permission is resumed by grant, which gives
 * the activity a granted result. Downloads use the stub backend started once for the class, and
 * FileProvider's cached roots are cleared around every test.
 */
package com.jalvirex.android.message.handler;

import static com.jalvirex.android.ui.OpenMainActivityTest.lastToPage;
import static com.jalvirex.android.ui.OpenMainActivityTest.nextStarted;
import static com.jalvirex.android.ui.OpenMainActivityTest.open;
import static com.jalvirex.android.ui.OpenMainActivityTest.page;
import static com.jalvirex.android.ui.OpenMainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.f;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.android.ui.OpenMainActivity;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.utils.EncrUtil;
import com.jalvirex.mobile.account.service.MyLocation;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OtherMessagesTest {
    /**
     * The download address used by the install and update tests; its file name app-220.apk is what
     * the saved file and the install URI are checked against.
     */
    static final String APK = "http://download.stocks.example/engine/app-220.apk";

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /** FileProvider keeps the storage root of the first test that used it; each test has its own. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is private and static, so it is reached by reflection, and get(null) works
        // because the field is static. Clearing it both before and after each test keeps roots out
        // of the neighbouring tests whichever runs first.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Parses the synchronous string that callMessage returns, for tests that check error_no or
     * results.
     */
    static JSONObject send(MyWebView page, String json) throws Exception {
        return new JSONObject(page.callMessage(json));
    }

    /**
     * The permissions are granted to the application before the callback is called, so any check
     * the activity makes inside onRequestPermissionsResult finds them held; the system dialog
     * never answers by itself here.
     */
    static void grant(OpenMainActivity main, int requestCode, String[] permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        main.onRequestPermissionsResult(requestCode, permissions, granted); // all PERMISSION_GRANTED (0)
    }

    @Test
    public void certificateRequestSignsTheCodeButTheLicenceIsRefused() throws Exception {
        MyWebView page = page(open().get());
        // With rodam 8827 and key k-1, the result's code must equal EncrUtil.encode of the same
        // two values, r must echo 8827 and pkcs10 must be absent.
        JSONObject reply = send(page, "{\"funcNo\":\"60003\",\"rodam\":\"8827\",\"key\":\"k-1\",\"userId\":\"1001\"}");
        assertEquals(0, reply.getInt("error_no"));
        JSONObject result = reply.getJSONArray("results").getJSONObject(0);
        assertEquals(EncrUtil.encode("8827", "k-1"), result.getString("code"));
        assertEquals("8827", result.getString("r"));
        assertFalse(result.has("pkcs10"));

        // The same request with an empty key is refused with -6000302.
        reply = send(page, "{\"funcNo\":\"60003\",\"rodam\":\"8827\",\"key\":\"\",\"userId\":\"1001\"}");
        assertEquals(-6000302, reply.getInt("error_no"));
    }

    @Test
    public void identityCheckNeedsEveryField() throws Exception {
        MyWebView page = page(open().get());
        String full = "{\"funcNo\":\"60007\",\"userId\":\"1001\",\"idNo\":\"110101199001011234\",\"url\":\"http://account.example/kh\",\"jsessionId\":\"s-1\"}";
        assertEquals(0, send(page, full).getInt("error_no"));
        // Blanking only the session id is enough for the request to be refused with -6000701.
        assertEquals(-6000701, send(page, full.replace("\"s-1\"", "\"\"")).getInt("error_no"));
    }

    @Test
    public void dialsAfterThePhonePermission() throws Exception {
        OpenMainActivity main = open().get();
        page(main).callMessage("{\"funcNo\":\"60009\",\"telNo\":\"95555\",\"callStatus\":\"1\"}");
        // Nothing is started before the call-phone permission is granted; the dial intent appears
        // after grant.
        assertEquals(null, nextStarted(main));
        grant(main, OpenMainActivity.GET_PERMISSION_PHONE, OpenMainActivity.ANDROID_PERMISSION_CALL_PHONE);
        Intent dial = nextStarted(main);
        // callStatus 1 yields ACTION_DIAL with a tel: URI, which opens the dialer with the number
        // rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95555", dial.getDataString());
    }

    @Test
    public void unknownCallTypeStartsNothing() throws Exception {
        OpenMainActivity main = open().get();
        // callStatus 3 is not handled, so even with the permission granted no intent is started.
        page(main).callMessage("{\"funcNo\":\"60009\",\"telNo\":\"95555\",\"callStatus\":\"3\"}");
        grant(main, OpenMainActivity.GET_PERMISSION_PHONE, OpenMainActivity.ANDROID_PERMISSION_CALL_PHONE);
        assertEquals(null, nextStarted(main));
    }

    @Test
    public void opensAnInstalledApp() throws Exception {
        OpenMainActivity main = open().get();
        // The package is treated as installed, so the named activity is started directly and the
        // url is not downloaded.
        page(main).callMessage("{\"funcNo\":\"60010\",\"package\":\"com.lormevio.stock\",\"activity\":\"com.lormevio.stock.X\",\"url\":\"" + APK + "\"}");
        Intent started = nextStarted(main);
        assertEquals("com.lormevio.stock.X", started.getComponent().getClassName());
    }

    @Test
    public void downloadsAndInstallsAMissingApp() throws Exception {
        OpenMainActivity main = open().get();
        // An absent package leads to a download on another thread; waitFor polls until the install
        // intent appears.
        page(main).callMessage("{\"funcNo\":\"60010\",\"package\":\"com.example.absent\",\"activity\":\"A\",\"url\":\"" + APK + "\"}");
        // A one-element array lets the lambda store the intent it finds.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = nextStarted(main)) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The install URI uses the app's FileProvider authority and points at download/app-220.apk
        // under external storage, and that file must be non-empty.
        assertEquals("com.lormevio.stock.fileprovider", install[0].getData().getAuthority());
        assertTrue(install[0].getData().getPath().endsWith("/download/app-220.apk"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download/app-220.apk").length() > 0);
    }

    @Test
    public void forcedUpdateDownloadsAndCannotBeDeclined() throws Exception {
        OpenMainActivity main = open().get();
        String update = "{\"funcNo\":\"60012\",\"url\":\"" + APK + "\",\"versionLatest\":\"999\",\"versionLowest\":\"300\",\"firstEnforcement\":\"0\"}";
        // Without a url the reply is -101; the dialog count is then taken as the baseline for the
        // real request.
        assertEquals(-101, send(page(main), update.replace(APK, "")).getInt("error_no"));
        int shown = ShadowDialog.getShownDialogs().size();
        page(main).callMessage(update);
        // With these versions exactly one new dialog appears, and its negative button is GONE, so
        // the update cannot be declined.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = nextStarted(main)) != null);
        assertTrue(install[0].getData().getPath().endsWith("app-220.apk"));
        // Cancelling the forced notice finishes the main screen once the looper has run.
        notice.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateWithoutLowestVersionIsRefused() throws Exception {
        MyWebView page = page(open().get());
        String update = "{\"funcNo\":\"60012\",\"url\":\"" + APK + "\",\"versionLatest\":\"999\",\"firstEnforcement\":\"0\"}";
        assertEquals(-101, send(page, update).getInt("error_no"));
        // A missing versionLowest and an empty versionLowest are both refused with -101.
        assertEquals(-101, send(page, update.replace("}", ",\"versionLowest\":\"\"}")).getInt("error_no"));
    }

    @Test
    public void cancelledForcedDownloadShowsTheNoticeAgain() throws Exception {
        // The socket is bound on loopback with a backlog of 1 and a port chosen by the system, and
        // nothing ever accepts or answers on it. The download therefore stays pending and its
        // dialog remains open long enough to be cancelled.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // answers nothing
            OpenMainActivity main = open().get();
            page(main).callMessage("{\"funcNo\":\"60012\",\"url\":\"http://127.0.0.1:" + silent.getLocalPort()
                    + "/app.apk\",\"versionLatest\":\"999\",\"versionLowest\":\"300\",\"firstEnforcement\":\"0\"}");
            AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog download = ShadowDialog.getLatestDialog();
            // Cancelling the download dialog closes it and leaves the forced-update notice showing
            // again.
            download.findViewById(R.id.btn_cancel).performClick();
            assertFalse(download.isShowing());
            assertTrue(notice.isShowing());
        }
    }

    @Test
    public void closesTheScreen() throws Exception {
        OpenMainActivity main = open().get();
        page(main).callMessage("{\"funcNo\":\"60014\"}");
        // 60014 finishes the screen synchronously, so no looper idle is needed before the check.
        assertTrue(main.isFinishing());
    }

    @Test
    public void locationReachesThePage() throws Exception {
        OpenMainActivity main = open().get();
        MyWebView page = page(main);
        page.callMessage("{\"funcNo\":\"60015\"}");
        // Granting location starts the MyLocation service. Robolectric only records that start, so
        // the test builds the service from the recorded intent and starts it itself.
        grant(main, OpenMainActivity.GET_PERMISSION_LOCATION, OpenMainActivity.ANDROID_PERMISSION_LOCATION);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyLocation.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MyLocation.class, service).create().startCommand(0, 1);
        f.setFix(new AMapLocation(31.23, 121.47));
        // The page must then get a javascript: URL carrying 60057 with the same latitude and
        // longitude, compared with a 1e-9 tolerance.
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
        JSONObject sent = lastToPage(page);
        assertEquals(60057, sent.getInt("funcNo"));
        assertEquals(31.23, sent.getDouble("lat"), 1e-9);
        assertEquals(121.47, sent.getDouble("lng"), 1e-9);
    }

    @Test
    public void stoppedLocationServiceEndsItsThread() throws Exception {
        ServiceController<MyLocation> service = Robolectric.buildService(MyLocation.class).create();
        // handlerThread is private, so it is read by reflection before destroy; the thread must
        // end within five seconds of destroy.
        Field field = MyLocation.class.getDeclaredField("handlerThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(service.get());
        service.destroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void reportsTheNetwork() throws Exception {
        MyWebView page = page(open().get());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected WIFI network info makes the 50030 reply report netWorkStatus as wifi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", send(page, "{\"funcNo\":\"50030\"}").getString("netWorkStatus"));
    }
}
