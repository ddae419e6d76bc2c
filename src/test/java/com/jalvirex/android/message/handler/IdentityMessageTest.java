/*
 * Drives the 60013 identity-card photo message end to end under Robolectric. The page's
 * callMessage starts IdentityPhotoActivity, which takes a picture from bytes placed in State and
 * hands off to IdentityPhotoCommitActivity, whose submit posts to the stub backend. One backend is
 * shared by every test in the class: it is started once before them and stopped once after.
 * captureAndSubmit covers one card side and lastUpload reads the newest upload the backend
 * recorded, so the tests can check the image type sent for each side. Other tests cover a request
 * without url, removed storage, missing capture bytes and a gallery file that cannot be decoded.
 */
package com.jalvirex.android.message.handler;

import static com.jalvirex.android.message.handler.CameraMessagesTest.UPLOAD;
import static com.jalvirex.android.message.handler.CameraMessagesTest.jpeg;
import static com.jalvirex.android.ui.OpenMainActivityTest.lastToPage;
import static com.jalvirex.android.ui.OpenMainActivityTest.nextStarted;
import static com.jalvirex.android.ui.OpenMainActivityTest.open;
import static com.jalvirex.android.ui.OpenMainActivityTest.page;
import static com.jalvirex.android.ui.OpenMainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.android.ui.OpenMainActivity;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.activitys.IdentityPhotoActivity;
import com.jalvirex.mobile.account.activitys.IdentityPhotoCommitActivity;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.tools.IdentityPhotoView;
import com.lormevio.stock.config.UrlConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class IdentityMessageTest {

    /**
     * Runs once for the whole class, so uploads recorded by the backend pile up across tests; this
     * is why lastUpload reads the end of the list rather than a fixed index.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Builds the 60013 request as the page sends it. imgType lists the sides to capture, comma
     * separated. The url field carries UPLOAD, and missingUrlIsRefused removes it by plain string
     * replacement, so both must hold the same text.
     */
    static String message(String imgType, String userId) {
        return "{\"funcNo\":\"60013\",\"photoType\":\"身份证\",\"action\":\"pai\",\"uuid\":\"u-1\",\"userId\":\"" + userId
                + "\",\"r\":\"8827\",\"key\":\"k-1\",\"imgType\":\"" + imgType + "\",\"url\":\"" + UPLOAD
                + "\",\"funcNum\":\"501520\",\"jsessionId\":\"s-1\",\"needUpload\":\"1\"}";
    }

    /** One side: the capture screen takes the picture (sensor data given), the commit screen uploads it. */
    static IdentityPhotoCommitActivity captureAndSubmit(Intent capture, byte[] sensorPicture) throws Exception {
        // setup() takes the capture screen through create, start and resume, so its camera view
        // exists before open(0) is called on it.
        IdentityPhotoActivity screen = Robolectric.buildActivity(IdentityPhotoActivity.class, capture).setup().get();
        IdentityPhotoView view = (IdentityPhotoView) screen.findViewById(R.id.pv_view);
        view.open(0);
        IdentityPhotoView.cameraFocused = true; // the device has focused
        screen.getPhoto(screen.findViewById(R.id.btn_get_photo));
        // The bytes are stored after the shutter press and before the looper runs, so the queued
        // broadcast finds them when it is delivered; unreadableCaptureOffersARetake stores null at
        // this same point to reach the retry path.
        State.getState().setByteImage(sensorPicture);
        shadowOf(Looper.getMainLooper()).idle(); // the take-photo broadcast arrives
        // getNextStartedActivity consumes the recorded intent, so it is read once here and must
        // name the commit screen.
        Intent commit = shadowOf(screen).getNextStartedActivity();
        assertEquals(IdentityPhotoCommitActivity.class.getName(), commit.getComponent().getClassName());
        IdentityPhotoCommitActivity submit = Robolectric.buildActivity(IdentityPhotoCommitActivity.class, commit).setup().get();
        submit.findViewById(R.id.submit).performClick();
        // The upload runs off the main thread; waitFor keeps idling the main looper until the
        // commit screen finishes, and fails after 20 seconds.
        waitFor(() -> submit.isFinishing());
        return submit;
    }

    /**
     * Newest entry in the backend's upload list; with no uploads yet, index -1 is read and the
     * call throws.
     */
    static BackendServer.Received lastUpload() {
        List<BackendServer.Received> uploads = BackendServer.uploads();
        return uploads.get(uploads.size() - 1);
    }

    @Test
    public void takesBothSidesUploadsThemAndAnswers60053() throws Exception {
        // Registers camera 0 with a default CameraInfo so that view.open(0) in captureAndSubmit
        // has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a back camera
        OpenMainActivity main = open().get();
        MyWebView page = page(main);
        // An error_no of 0 is the synchronous reply; the capture screen is started as a side
        // effect and read next.
        assertEquals(0, new JSONObject(page.callMessage(message("4,5", "1001"))).getInt("error_no"));
        Intent capture = nextStarted(main);
        assertEquals(IdentityPhotoActivity.class.getName(), capture.getComponent().getClassName());

        IdentityPhotoCommitActivity front = captureAndSubmit(capture, jpeg());
        assertEquals("4", lastUpload().fields.get("img_type"));
        Intent backSide = shadowOf(front).getNextStartedActivity();
        // Worked through: imgType "4,5" first uploads img_type 4, then starts the next screen with
        // " ,5", where the taken side is blanked, so the second pass uploads 5.
        assertEquals(" ,5", backSide.getStringExtra("img_type"));

        captureAndSubmit(backSide, jpeg());
        assertEquals("5", lastUpload().fields.get("img_type"));
        // The page gets a message only after both sides: 60053 with non-empty idNo and idendDate.
        JSONObject answer = lastToPage(page);
        assertEquals(60053, answer.getInt("funcNo"));
        assertTrue(answer.getString("idNo").length() > 0);
        assertTrue(answer.getString("idendDate").length() > 0);
    }

    @Test
    public void serverDownClosesTheCommitScreenWithoutAnswer() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        OpenMainActivity main = open().get();
        MyWebView page = page(main);
        page.callMessage(message("4,5", "1002"));
        // Marking the upload host down before capture makes the submit fail; the finally block
        // restores it because later tests share the same backend.
        BackendServer.setDown("account.example", true);
        try {
            IdentityPhotoCommitActivity front = captureAndSubmit(nextStarted(main), jpeg());
            // A failed submit still finishes the commit screen, but it starts no second side and
            // the page's last URL stays the index address, so no javascript answer was loaded.
            assertEquals(null, shadowOf(front).getNextStartedActivity());
            assertEquals(UrlConfig.h5IndexHttps, shadowOf(page).getLastLoadedUrl());
        } finally {
            BackendServer.setDown("account.example", false);
        }
    }

    @Test
    public void missingUrlIsRefused() throws Exception {
        MyWebView page = page(open().get());
        // Replacing UPLOAD with an empty string leaves url as "", which the handler refuses with
        // -6001308 in its reply.
        JSONObject reply = new JSONObject(page.callMessage(message("4,5", "1001").replace(UPLOAD, "")));
        assertEquals(-6001308, reply.getInt("error_no"));
    }

    @Test
    public void screenOpensWithoutStorage() throws Exception {
        OpenMainActivity main = open().get();
        page(main).callMessage(message("4,5", "1001"));
        // Storage is marked removed after the message is handled but before the capture screen is
        // built; the screen must still open and show its front-side title.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        IdentityPhotoActivity screen = Robolectric.buildActivity(IdentityPhotoActivity.class, nextStarted(main)).setup().get();
        assertEquals("拍摄身份证正面", ((TextView) screen.findViewById(R.id.tv1)).getText().toString());
    }

    /**
     * The toast text expected both when captured bytes are missing and when a picked gallery file
     * cannot be decoded.
     */
    static final String RETRY = "获取图片失败,请重新从相册选择";

    @Test
    public void unreadableCaptureOffersARetake() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        OpenMainActivity main = open().get();
        page(main).callMessage(message("4,5", "1003"));
        IdentityPhotoActivity screen = Robolectric.buildActivity(IdentityPhotoActivity.class, nextStarted(main)).setup().get();
        ((IdentityPhotoView) screen.findViewById(R.id.pv_view)).open(0);
        IdentityPhotoView.cameraFocused = true;
        screen.getPhoto(screen.findViewById(R.id.btn_get_photo));
        State.getState().setByteImage(null); // the picture's bytes are missing
        // Delivering the broadcast with no bytes must show the retry toast, keep the shutter
        // button enabled and start no commit screen, so the user can shoot again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RETRY, ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btn_get_photo).isEnabled());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the file's bytes as a device does
    public void undecodableGalleryPickOffersARetry() throws Exception {
        OpenMainActivity main = open().get();
        page(main).callMessage(message("4,5", "1004"));
        IdentityPhotoActivity screen = Robolectric.buildActivity(IdentityPhotoActivity.class, nextStarted(main)).setup().get();
        // The ok button opens a picker; its intent is kept so the result can be returned to that
        // same request.
        screen.ok(screen.findViewById(R.id.btn_photo_ok));
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Three bytes make an existing file that is not a decodable image.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.jpg");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[] {1, 2, 3});
        }
        // receiveResult returns RESULT_OK with the file URI to the screen for the pick request, as
        // a gallery app would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(junk)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RETRY, ShadowToast.getTextOfLatestToast());
        // The screen stays open after the failure, so another pick can be made.
        assertFalse(screen.isFinishing());
    }
}
