/*
 * Tests the update check that starting AppEngine runs, with BackendServer answering the version
 * query and with EngineHost's shadows for system downloads and queued requests. An H5 update shows
 * the dialog, downloads a zip into the app's own external files folder, unpacks it under
 * files/www, stores the new h5_version and finishes the engine. A native update with a low
 * versionCode ends in an install intent, and a failed query gives a toast. updateDialog tells the
 * update dialog apart from any other latest dialog by its update-now button.
 */
package com.jalvirex.android.base.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import com.jalvirex.adf.core.CoreApplication;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check that AppEngine starts, answered by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineHost.SystemDownloads.class, EngineHost.QueuedRequest.class})
public class UpdateManagerTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EngineHost.mountStorage();
        // reset clears download state held statically by the shadow, so one test's downloads do
        // not carry into the next.
        ShadowDownloadManager.reset();
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    // Returns the latest dialog only if it is showing and contains the update-now button,
    // otherwise null, so waitFor can poll it.
    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_update_now) != null ? dialog : null;
    }

    @Test
    public void h5UpdateShowsDialogDownloadsAndUnpacks() throws Exception {
        final AppEngine engine = EngineHost.startEngine().get();
        EngineHost.waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("开户页面更新", ((TextView) dialog.findViewById(R.id.tv_update_description)).getText().toString());

        dialog.findViewById(R.id.btn_update_now).performClick();
        // The engine finishes once the update has been applied. The test waits for that before
        // checking the unpacked files and the stored version.
        EngineHost.waitFor(() -> engine.isFinishing());
        assertFalse(dialog.isShowing());
        assertTrue(new File(app.getFilesDir(), "www/index.html").exists());
        // The stored H5 version becomes 2 once the package is unpacked.
        assertEquals(2, PreferencesUtils.getInt(app, "h5_version"));
    }

    @Test
    public void nativeUpdateInstallsTheApk() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A versionCode of 100, set before the engine starts, makes this check end in a native
        // update.
        info.versionCode = 100;
        EngineHost.startEngine();
        EngineHost.waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.btn_update_now).performClick();
        // The install intent only comes after the APK download, so the test waits until an
        // activity start is queued before taking it.
        EngineHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedCheckShowsToastAndNoDialog() throws Exception {
        // With the update host down the query fails, so the check shows a toast and never the
        // dialog.
        BackendServer.setDown("download.stocks.example", true);
        EngineHost.startEngine();
        EngineHost.waitFor(() -> ShadowToast.showedToast("检测版本更新失败"));
        assertNull(updateDialog());
    }

    @Test
    public void h5PackageIsDownloadedIntoTheAppsOwnFolder() throws Exception {
        final AppEngine engine = EngineHost.startEngine().get();
        EngineHost.waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.btn_update_now).performClick();
        EngineHost.waitFor(() -> engine.isFinishing());
        assertTrue(new File(app.getFilesDir(), "www/index.html").exists());
        assertTrue(new File(app.getExternalFilesDir("jalvirex"), "m.zip").exists());
        // The zip goes to the app-specific external folder, not to the shared public one.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory("jalvirex"), "m.zip").exists());
    }

    @Test
    public void secondCheckWithNothingNewerShowsNoDialog() throws Exception {
        AppEngine engine = EngineHost.startEngine().get();
        EngineHost.waitFor(() -> updateDialog() != null);
        // A second manager on the same application and engine. The startup check has already shown
        // its dialog by this point.
        UpdateManager manager = new UpdateManager((CoreApplication) engine.getApplication(), engine, "app");
        boolean[] done = new boolean[1];
        manager.setQueryVersionCompleteListener(() -> done[0] = true);
        // Dialog counts taken before each check let the test tell new dialogs from those shown
        // earlier.
        int before = ShadowDialog.getShownDialogs().size();
        manager.startQueryUpdateTask();
        // This manager's first check still finds the H5 update and shows another dialog.
        EngineHost.waitFor(() -> ShadowDialog.getShownDialogs().size() > before);
        PreferencesUtils.putInt(app, "h5_version", 2); // the H5 package is now the latest
        int shown = ShadowDialog.getShownDialogs().size();
        manager.startQueryUpdateTask();
        // The completion listener fires even when nothing is newer, so the test waits on it rather
        // than on a dialog.
        EngineHost.waitFor(() -> done[0]);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // With h5_version at 2 nothing is offered: no dialog is added and the type is
        // UPDATE_TYPE_NO.
        assertEquals(UpdateManager.UPDATE_TYPE_NO, manager.getUpdateType());
    }
}
