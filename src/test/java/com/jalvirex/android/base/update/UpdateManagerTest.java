package com.jalvirex.android.base.update;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import com.jalvirex.android.app_engine.EngineHost;
import com.jalvirex.android.app_engine.engine.AppEngine;
import com.jalvirex.android.app_engine.utils.PreferencesUtils;
import com.jalvirex.mobile.account.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check that AppEngine starts, answered by the backend stand-in. The test plays the
 * system download service: it fetches the queued URL and reports the download complete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateManagerTest.QueuedRequest.class)
public class UpdateManagerTest {

    /**
     * The system service as an app that targets SDK 28 sees it: a queued request is pending, and
     * with legacy storage any public folder is a destination (Robolectric allows only the standard
     * ones, as for apps that target 29 and later).
     */
    @Implements(DownloadManager.Request.class)
    public static class QueuedRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Override
        public int getStatus() {
            return super.getStatus() == 0 ? DownloadManager.STATUS_PENDING : super.getStatus();
        }

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EngineHost.mountStorage();
        ShadowDownloadManager.reset();
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_update_now) != null ? dialog : null;
    }

    /** What the system download service does for the one queued request. */
    private void downloadAsSystem() throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        long id = 0;
        while (shadow.getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = shadow.getRequest(id);
        InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
        shadowOf(request).setBytesSoFar(file.length());
        shadowOf(request).setTotalSize(file.length());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void h5UpdateShowsDialogDownloadsAndUnpacks() throws Exception {
        final AppEngine engine = EngineHost.startEngine().get();
        EngineHost.waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("开户页面更新", ((TextView) dialog.findViewById(R.id.tv_update_description)).getText().toString());

        dialog.findViewById(R.id.btn_update_now).performClick();
        downloadAsSystem();
        EngineHost.waitFor(() -> engine.isFinishing());
        assertFalse(dialog.isShowing());
        assertTrue(new File(app.getFilesDir(), "www/index.html").exists());
        assertEquals(2, PreferencesUtils.getInt(app, "h5_version"));
    }

    @Test
    public void nativeUpdateInstallsTheApk() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 100;
        EngineHost.startEngine();
        EngineHost.waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.btn_update_now).performClick();
        downloadAsSystem();
        EngineHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedCheckShowsToastAndNoDialog() throws Exception {
        BackendServer.setDown("download.stocks.example", true);
        EngineHost.startEngine();
        EngineHost.waitFor(() -> ShadowToast.showedToast("检测版本更新失败"));
        assertNull(updateDialog());
    }
}
