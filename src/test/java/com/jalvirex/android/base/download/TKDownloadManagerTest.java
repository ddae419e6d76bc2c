/*
 * Tests TKDownloadManager with external storage mounted and BackendServer answering HTTP. A
 * download shows a dialog whose done button changes its text when the transfer ends. A missing
 * file leaves the retry text and no file behind. An address without a scheme gives a toast and no
 * dialog. Each test uses a plain Activity built in setUp, and the server is started before and
 * stopped after every test. The last test checks the package's URLEncoder on its own.
 */
package com.jalvirex.android.base.download;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.Button;

import com.jalvirex.android.app_engine.EngineHost;
import com.jalvirex.mobile.account.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TKDownloadManagerTest {

    /**
     * The context the manager shows its dialog and toasts in.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        EngineHost.mountStorage();
        BackendServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void downloadsWithItsDialog() throws Exception {
        // A one-element array lets the anonymous listener record the path it is given.
        final String[] done = new String[1];
        TKDownloadManager manager = new TKDownloadManager(activity, "http://download.stocks.example/engine/doc.pdf");
        manager.setDownloadListener(new TKDownloadManager.OnDownloadListener() {
            @Override
            public void onDoneClick(String path) {
                done[0] = path;
            }
        });
        // The dialog shows at the start and the transfer ends later, so the test polls the done
        // button's text rather than blocking on the task.
        manager.startDownloadTask();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final Button button = (Button) dialog.findViewById(R.id.btn_download_done);
        EngineHost.waitFor(() -> "完成".equals(button.getText().toString()));
        // The saved file keeps the URL's last path segment as its name, inside a folder under
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "jalvirex/doc.pdf");
        assertTrue(file.exists());
        assertTrue(manager.isDownloadSuccess());

        // Clicking the finished button dismisses the dialog and passes the absolute path of the
        // saved file to onDoneClick.
        button.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(file.getAbsolutePath(), done[0]);
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        TKDownloadManager manager = new TKDownloadManager(activity, "http://download.stocks.example/engine/none.pdf");
        manager.startDownloadTask();
        final Button button = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_download_done);
        // When the server has no such file, the same button shows the retry label and no file is
        // left on disk.
        EngineHost.waitFor(() -> "重新下载".equals(button.getText().toString()));
        assertFalse(manager.isDownloadSuccess());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "jalvirex/none.pdf").exists());
    }

    @Test
    public void badAddressShowsToastAndNoDialog() {
        // A relative address fails before any dialog is created, so only the toast appears.
        new TKDownloadManager(activity, "download/doc.pdf").startDownloadTask();
        assertEquals("地址错误或者文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void urlEncoderKeepsPortAndQueryAndEncodesSpaces() {
        // Only the space is encoded. The colon before the port and the '?', '&' and '=' of the
        // query stay as they are.
        assertEquals("http://download.stocks.example:8080/engine/a%20b.pdf?id=1&v=2",
                URLEncoder.encode("http://download.stocks.example:8080/engine/a b.pdf?id=1&v=2", "UTF-8"));
    }
}
