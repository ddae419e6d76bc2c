package com.peltaren.module.open;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltaren.module.open.activity.OpenModuleAppWebViewActivity;
import com.peltaren.module.open.activity.OpenModuleMediaPlayerActivity;
import com.peltaren.module.open.util.RuntimePermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class OpenPageTest {

    @Test
    public void pageLoadsAndExecAnswersItsCallback() {
        OpenPage page = new OpenPage();
        assertEquals(OpenPage.URL, page.lastScript());
        String id = page.exec("UniaccountPluginOpen", "getAppPackageName", "");
        assertEquals(OpenPage.callback(id, 1, "{\"packagename\":\"com.lormevio.stock\"}"), page.lastScript());
        id = page.exec("UniaccountPluginOpen", "getSDKVer", "");
        assertEquals(OpenPage.callback(id, 1, "{\"versionName\":\"1.0.1\",\"versionCode\":\"2\"}"), page.lastScript());
    }

    @Test
    public void readyTitleBarAndClose() {
        OpenPage page = new OpenPage();
        CommCordovaWebview container = (CommCordovaWebview) page.activity.findViewById(R.id.webview);
        page.exec("UniaccountPlugin", "cordovaInitFinish", "");
        assertTrue(container.isCordovaReady());
        page.exec("UniaccountPlugin", "setTitleBar", "{\"title\":\"开户\"}");
        assertEquals("开户", ((TextView) page.activity.findViewById(R.id.title)).getText().toString());
        page.exec("UniaccountPlugin", "showBar", "{\"visible\":\"0\"}");
        assertEquals(View.GONE, page.activity.findViewById(R.id.rl_title).getVisibility());
        page.exec("UniaccountPlugin", "showBar", "{\"visible\":\"1\"}");
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.rl_title).getVisibility());
        // actions that don't answer leave the page as it was: no INVALID_ACTION error
        assertEquals(OpenPage.URL, page.lastScript());
        // back: the page handles it once cordova is ready
        page.activity.onBack(null);
        assertEquals("javascript:cordova.fireDocumentEvent('backbutton');", page.lastScript());
        page.exec("UniaccountPlugin", "closeActivity", "");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void jumpOpensTheMediaPlayerOrAWebPage() {
        OpenPage page = new OpenPage();
        page.exec("UniaccountPlugin", "jumpActivity",
                "{\"linkType\":\"1\",\"link\":\"\",\"title\":\"投资者教育\",\"linkParam\":\"url=http://video.example/v/1.mp4\"}");
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(OpenModuleMediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        OpenModuleMediaPlayerActivity player = Robolectric.buildActivity(OpenModuleMediaPlayerActivity.class, intent).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.study_video_view);
        assertEquals("http://video.example/v/1.mp4", shadowOf(video).getVideoURIString());

        page.exec("UniaccountPlugin", "jumpActivity",
                "{\"linkType\":\"2\",\"link\":\"https://static.xyzq.cn/help.html\",\"linkParam\":\"\"}");
        intent = shadowOf(page.activity).getNextStartedActivity();
        OpenModuleAppWebViewActivity web = Robolectric.buildActivity(OpenModuleAppWebViewActivity.class, intent).setup().get();
        assertEquals("https://static.xyzq.cn/help.html", shadowOf(web.getWebView()).getLastLoadedUrl());
        web.getBackButton().performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void unknownActionServiceOrMissingArgumentIsAnErrorToThePage() {
        OpenPage page = new OpenPage();
        String id = page.exec("UniaccountPlugin", "noSuchAction", "");
        assertEquals(OpenPage.callback(id, 7, "\"noSuchAction\""), page.lastScript());
        id = page.exec("NoSuchService", "getSDKVer", "");
        assertEquals(OpenPage.callback(id, 2, "\"NoSuchService\""), page.lastScript());
        id = page.exec("UniaccountPluginOpen", "getCamera", "");
        assertTrue(page.lastScript().startsWith("javascript:cordova.callbackFromNative(\"" + id + "\",false,8,"));
        // jumpActivity without its linkType does nothing
        page.exec("UniaccountPlugin", "jumpActivity", "{\"link\":\"x\"}");
        assertEquals(null, shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void onlyWebPagesLoad() {
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra("URL", "file:///android_asset/www/index.html")).setup().get();
        CommCordovaWebview container = (CommCordovaWebview) activity.findViewById(R.id.webview);
        assertEquals(null, shadowOf(container.getRealWebView()).getLastLoadedUrl());
        assertEquals("不支持本地H5", ShadowToast.getTextOfLatestToast());
        assertFalse(container.isCordovaReady());
        // back before cordova is ready and with no history closes the screen
        activity.onBack(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheBrokersPagesLoadInTheBridgedView() {
        OpenPage page = new OpenPage();
        page.webView.loadUrl("https://other.example/page.html");
        assertEquals(OpenPage.URL, page.lastScript());
        page.webView.loadUrl("https://static.xyzq.cn/mopen/step2.html");
        assertEquals("https://static.xyzq.cn/mopen/step2.html", page.lastScript());
    }

    @Test
    public void chosenFileGoesToThePage() {
        OpenPage page = new OpenPage();
        final Uri[][] chosen = new Uri[1][];
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        Uri file = Uri.parse("content://media/external/images/media/7");
        page.activity.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }

    @Test
    public void downloadThatNoAppOpensLeavesTheScreens() {
        OpenPage page = new OpenPage();
        OpenModuleAppWebViewActivity web = Robolectric.buildActivity(OpenModuleAppWebViewActivity.class,
                new Intent().putExtra("URL", "https://static.xyzq.cn/help.html")).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page.webView).getDownloadListener().onDownloadStart("https://static.xyzq.cn/f/a.pdf", "", "", "application/pdf", 10);
        shadowOf(web.getWebView()).getDownloadListener().onDownloadStart("https://static.xyzq.cn/f/a.pdf", "", "", "application/pdf", 10);
        assertFalse(page.activity.isFinishing() || web.isFinishing());
    }

    @Test
    public void permissionResultForAPermissionOutsideTheTableIsIgnored() {
        OpenPage page = new OpenPage();
        new RuntimePermissionUtils(page.activity, Manifest.permission.BODY_SENSORS, new RuntimePermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                fail();
            }
        }).onRequestPermissionsResult(1, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void mediaPlayerPlaysTheWrappedAddressAndGoesOnAfterAPause() {
        Intent intent = new Intent().putExtra("linkParam", "url=http://video.example/v/1.mp4?token=abc&part=2");
        ActivityController<OpenModuleMediaPlayerActivity> player = Robolectric.buildActivity(OpenModuleMediaPlayerActivity.class, intent).setup();
        VideoView video = (VideoView) player.get().findViewById(R.id.study_video_view);
        assertEquals("http://video.example/v/1.mp4?token=abc&part=2", shadowOf(video).getVideoURIString());
        // a window over it pauses the screen without stopping it
        player.pause().resume();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
