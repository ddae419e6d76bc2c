/*
 * Covers WebActivity's page loading, its JavaScript bridge, and its WebChromeClient prompts for
 * location and files. Also covers FileUtil's path lookup, back navigation from a page the splash
 * opened, and the DownloadService splash update that feeds the next StartActivity. Most tests need
 * no backend; only the update test starts BackendServer and stops it in a finally before building
 * the splash from the stored files.
 */
package com.lormevio.stock.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.stock.R;
import com.lormevio.stock.component.activity.StartActivity;
import com.lormevio.stock.component.activity.StockMainActivity;
import com.lormevio.stock.component.activity.UserHallActivity;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.component.service.DownloadService;
import com.lormevio.stock.util.FileUtil;
import com.lormevio.stock.util.JsInterface;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebAndSplashUpdateTest {

    /**
     * Static launchers use the application context, so the started intent is read from the
     * application's queue. Building the activity from that very intent checks what the launcher
     * really puts in it.
     */
    private static Intent launched(Runnable launch) {
        launch.run();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pageLoadsAndItsBridgeGivesTheSessionAndOpensPagesAndScreens() {
        // Session values the bridge must hand back to page script unchanged.
        PreferenceUtil.putString("appId", "7");
        PreferenceUtil.putString("accessToken", "tok");
        Intent intent = launched(new Runnable() {
            @Override
            public void run() {
                WebActivity.launch(RuntimeEnvironment.getApplication(), "指南", "https://portal.example/h5/guide.html");
            }
        });
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = web.findViewById(R.id.webView);
        assertEquals("https://portal.example/h5/guide.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("指南", ((TextView) web.findViewById(R.id.web_title)).getText().toString());

        // The bridge is registered under the name StockAndroid; its methods are called directly,
        // as page script would.
        JsInterface bridge = (JsInterface) shadowOf(page).getJavascriptInterface("StockAndroid");
        assertEquals("tok", bridge.stockAccessToken());
        assertEquals("7", bridge.stockAppId());
        // This jump must open another WebActivity carrying the URL and title as extras.
        bridge.stockJsGetJump(0, "https://portal.example/h5/x.html", "活动");
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://portal.example/h5/x.html", next.getStringExtra("WEBPAGE_URL"));
        assertEquals("活动", next.getStringExtra("WEBPAGE_TITLE"));

        bridge.goToActivity("stock://com.lormevio.stock/com.lormevio.stock.component.activity.UserHallActivity");
        assertEquals(UserHallActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageTakesNoPlainContentAndItsLocationWaitsForTheUser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("WEBPAGE_URL", "https://portal.example/h5/guide.html");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = web.findViewById(R.id.webView);
        // The page must refuse plain-HTTP content inside the loaded page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        final String[] answer = new String[1];
        // The callback must not be answered until the user chooses; the negative button then
        // answers with the origin, no permission and no retain, after the looper runs.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://portal.example",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answer[0] = origin + " " + allow + " " + retain;
                    }
                });
        assertNull(answer[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://portal.example false false", answer[0]);
    }

    @Test
    public void fileInputWhosePermissionIsRefusedGetsAnEmptyAnswer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("WEBPAGE_URL", "https://portal.example/h5/guide.html");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = web.findViewById(R.id.webView);
        // The answer starts as a non-null value, so assertNull proves the callback was called with
        // null rather than never called.
        final Uri[][] answer = {{Uri.EMPTY}};
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answer[0] = value;
            }
        }, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_pic).performClick();
        // A denial with request code 101 is delivered by hand, and the chooser must then answer
        // null.
        web.onRequestPermissionsResult(101, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(answer[0]);
    }

    @Test
    public void pickedFileWhoseProviderHasNoDataColumnGivesNoPath() {
        Uri picked = Uri.parse("content://media.example/images/1");
        // A cursor that moves to its first row but has no data column (index -1) and throws if
        // read. getRealPathFromURI must return an empty string instead of letting that exception
        // out.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return -1;
            }

            @Override
            public String getString(int column) {
                throw new IllegalStateException("no column " + column);
            }

            @Override
            public void close() {
            }
        });
        assertEquals("", FileUtil.getRealPathFromURI(RuntimeEnvironment.getApplication(), picked));
    }

    @Test
    public void backFromTheSplashLinkGoesOnToTheMainScreen() {
        Intent intent = launched(new Runnable() {
            @Override
            public void run() {
                // The StartActivity source is what makes back continue to the main screen; exactly
                // one start is expected, and the page finishes.
                WebActivity.launchWithSource(RuntimeEnvironment.getApplication(), "", "https://portal.example/promo/a.html", "StartActivity");
            }
        });
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        web.onBackPressed();
        assertEquals(StockMainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(web.isFinishing());
    }

    @Test
    public void splashUpdateDownloadsTheNewImageAndTheNextSplashShowsItAndOpensItsLink() throws Exception {
        // This class has no @Before, so only this test starts the backend; the finally stops it
        // even if the wait times out.
        BackendServer.start();
        try {
            // the service's worker thread: onHandleIntent runs off the main thread, as Android runs it
            final Intent check = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).setAction("ACTION_CHECK_UPDATE");
            // The service is created but not started. onHandleIntent is protected and called by
            // reflection on its own thread. An exception there is wrapped and thrown on the worker
            // thread, so it shows up only as await timing out.
            final DownloadService service = Robolectric.buildIntentService(DownloadService.class, check).create().get();
            final Method handle = DownloadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handle.invoke(service, check);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            worker.start();
            // Done once SP_START_BG holds a non-blank path; the file must exist, and SP_START_URI
            // must equal SP_SPLASH_URI.
            Screens.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return StringUtils.isNotBlank(PreferenceUtil.getString("SP_START_BG"));
                }
            });
        } finally {
            BackendServer.stop();
        }
        assertTrue(new File(PreferenceUtil.getString("SP_START_BG")).isFile());
        String link = PreferenceUtil.getString("SP_START_URI");
        assertNotNull(link);
        assertEquals(link, PreferenceUtil.get("SP_SPLASH_URI"));

        // Marks the intro as seen so the splash stays up; it must then show the downloaded image
        // instead of the bundled one, and a tap must open the stored link.
        PreferenceUtil.putString("INTRO_VERSION", "1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ImageView splash = start.findViewById(R.id.sp_bg);
        assertNotEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
        splash.performClick();
        assertEquals(link, shadowOf(start).getNextStartedActivity().getStringExtra("WEBPAGE_URL"));
    }
}
