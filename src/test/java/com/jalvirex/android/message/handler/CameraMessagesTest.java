/*
 * Tests the camera and gallery messages of OpenMainActivity's page end to end. The page's message
 * leads to a permission request, and the granted result starts CameraActivity. CameraActivity in
 * turn starts PhotographActivity or a gallery chooser, and the chosen image is uploaded to
 * BackendServer before 60050 is sent back to the page. Helpers from OpenMainActivityTest open the
 * activity, reach its page bridge, read the next started intent and read the last message sent to
 * the page. The server runs once for the whole class. Further tests cover a missing uuid or url,
 * interrupted or partial permission results, a missing image, a failed network and the detour
 * through settings after a denial.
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

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.android.ui.OpenMainActivity;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.activitys.CameraActivity;
import com.jalvirex.mobile.account.activitys.PhotographActivity;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.base.utils.EncrUtil;
import com.jalvirex.mobile.account.tools.EditPhotoView;

import java.io.ByteArrayOutputStream;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CameraMessagesTest {
    /**
     * The upload address placed in every message. The tests that blank the url replace this exact
     * text.
     */
    static final String UPLOAD = "http://account.example/kh/upload";

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Builds one camera message. funcNo and action select the flow: "60002" with "pai" for the
     * photo screen, "600022" with "phone" for the gallery. r and key feed the md5 extra and the
     * later signMsg field. uuid and url must be present for any screen to start.
     */
    static String message(String funcNo, String action) {
        return "{\"funcNo\":\"" + funcNo + "\",\"moduleName\":\"open\",\"photoType\":\"身份证正面\",\"action\":\"" + action
                + "\",\"uuid\":\"u-1\",\"userId\":\"1001\",\"r\":\"8827\",\"key\":\"k-1\",\"imgType\":\"4\",\"url\":\""
                + UPLOAD + "\",\"jsessionId\":\"s-1\",\"funcNum\":\"501525\",\"clientInfo\":\"ci\"}";
    }

    /** The page's message after the camera permission is granted: the screen it starts. */
    static Intent sendWithPermission(OpenMainActivity main, String json) throws Exception {
        // The message leads to a permission request. The test then grants the camera permissions
        // and delivers a result with three grants, the same shape the denial tests use with one or
        // all entries denied.
        page(main).callMessage(json);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OpenMainActivity.ANDROID_PERMISSION_CAMERA);
        main.onRequestPermissionsResult(OpenMainActivity.GET_PERMISSION_CAMERA, OpenMainActivity.ANDROID_PERMISSION_CAMERA,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Returns the next intent the activity started, or null when none was started, which the
        // negative tests rely on.
        return nextStarted(main);
    }

    /**
     * A blank 640 by 400 JPEG at quality 90, used both as the taken photo and as the picked file.
     */
    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Uploads the panel's image and waits for the answer the page gets. */
    static JSONObject upload(CameraActivity camera, MyWebView page) throws Exception {
        // The OK button only appears once the image is ready, so the test polls for it before
        // clicking. The camera screen finishing marks the end of the upload, after which the
        // page's last message is read.
        waitFor(() -> camera.findViewById(CameraActivity.OK_BUTTON_ID) != null);
        camera.findViewById(CameraActivity.OK_BUTTON_ID).performClick();
        waitFor(() -> camera.isFinishing());
        return lastToPage(page);
    }

    @Test
    public void takesPhotoUploadsItAndAnswers60050() throws Exception {
        OpenMainActivity main = open().get();
        Intent started = sendWithPermission(main, message("60002", "pai"));
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // CAMERA_TYPE carries a different value for the photo flow and the gallery flow.
        assertEquals(8437760, started.getIntExtra("CAMERA_TYPE", 0));
        // The md5 extra is EncrUtil.encode of r and key, the same value later sent as signMsg.
        assertEquals(EncrUtil.encode("8827", "k-1"), started.getStringExtra("md5"));

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        // CameraActivity starts PhotographActivity during setup, without any user action.
        Intent takeIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(PhotographActivity.class.getName(), takeIntent.getComponent().getClassName());

        // the camera screen: focus, take, confirm
        PhotographActivity take = Robolectric.buildActivity(PhotographActivity.class, takeIntent).setup().get();
        EditPhotoView preview = (EditPhotoView) take.findViewById(R.id.pv_view);
        preview.open(0);
        EditPhotoView.cameraFocused = true; // the device has focused
        // getPhoto is called directly with its button, and it reveals the confirm button.
        take.getPhoto(take.findViewById(R.id.btn_get_photo));
        assertEquals(View.VISIBLE, take.findViewById(R.id.btn_photo_ok).getVisibility());
        State.getState().setByteImage(jpeg()); // the picture the device's sensor took
        // ok sets RESULT_OK. The result is then passed to the camera screen with receiveResult,
        // because the two activities were built separately.
        take.ok(take.findViewById(R.id.btn_photo_ok));
        assertEquals(Activity.RESULT_OK, shadowOf(take).getResultCode());
        shadowOf(camera).receiveResult(takeIntent, Activity.RESULT_OK, new Intent());

        JSONObject answer = upload(camera, page(main));
        assertEquals(60050, answer.getInt("funcNo"));
        // The answer carries the image as a data URL with a JPEG prefix.
        assertTrue(answer.getString("base64").startsWith("data:image/jpg;base64,"));
        List<BackendServer.Received> uploads = BackendServer.uploads();
        // The last upload is taken, since the server's list can also hold uploads from earlier
        // tests in this class.
        BackendServer.Received sent = uploads.get(uploads.size() - 1);
        assertEquals("8827", sent.fields.get("r"));
        assertEquals(EncrUtil.encode("8827", "k-1"), sent.fields.get("signMsg"));
        // img_type echoes the message's imgType, and img_data holds the image bytes.
        assertEquals("4", sent.fields.get("img_type"));
        assertTrue(sent.files.get("img_data").length > 0);
    }

    @Test
    public void picksFromTheGalleryUploadsItAndAnswers60050() throws Exception {
        OpenMainActivity main = open().get();
        Intent started = sendWithPermission(main, message("600022", "phone"));
        assertEquals(8437761, started.getIntExtra("CAMERA_TYPE", 0));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        // The gallery flow starts a chooser instead of PhotographActivity.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg());
        }
        // The picked image is returned as a file URI in the result's data.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertEquals(60050, upload(camera, page(main)).getInt("funcNo"));
        List<BackendServer.Received> uploads = BackendServer.uploads();
        // The gallery upload carries the message's jsessionId under the lower-case field name
        // jsessionid.
        assertEquals("s-1", uploads.get(uploads.size() - 1).fields.get("jsessionid"));
    }

    @Test
    public void messageWithoutUuidStartsNoCamera() throws Exception {
        OpenMainActivity main = open().get();
        // With an empty uuid no screen starts, even with all permissions granted.
        assertEquals(null, sendWithPermission(main, message("60002", "pai").replace("\"u-1\"", "\"\"")));
    }

    @Test
    public void messageWithoutUrlStartsNoCamera() throws Exception {
        assertEquals(null, sendWithPermission(open().get(), message("60002", "pai").replace(UPLOAD, "")));
        // Both flows check for the url, so blanking it stops the photo path and the gallery path
        // alike.
        assertEquals(null, sendWithPermission(open().get(), message("600022", "phone").replace(UPLOAD, "")));
    }

    @Test
    public void interruptedPermissionRequestStartsNothing() throws Exception {
        OpenMainActivity main = open().get();
        page(main).callMessage(message("60002", "pai"));
        // Empty arrays are what Android delivers when a permission request is interrupted. With no
        // grants, nothing is started.
        main.onRequestPermissionsResult(OpenMainActivity.GET_PERMISSION_CAMERA, new String[0], new int[0]);
        assertEquals(null, nextStarted(main));
    }

    @Test
    public void cameraDeniedWithAudioGrantedStartsNoCamera() throws Exception {
        OpenMainActivity main = open().get();
        page(main).callMessage(message("60002", "pai"));
        // Only the middle result is denied. That single denial blocks the camera and brings up an
        // alert dialog.
        main.onRequestPermissionsResult(OpenMainActivity.GET_PERMISSION_CAMERA, OpenMainActivity.ANDROID_PERMISSION_CAMERA,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(null, nextStarted(main));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void photoWithoutImageBytesFailsOnce() throws Exception {
        OpenMainActivity main = open().get();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, sendWithPermission(main, message("60002", "pai"))).setup().get();
        Intent takeIntent = shadowOf(camera).getNextStartedActivity();
        State.getState().setByteImage(null); // nothing was stored
        int toasts = ShadowToast.shownToastCount();
        // The result arrives with no stored image, so the camera screen fails and finishes.
        shadowOf(camera).receiveResult(takeIntent, Activity.RESULT_OK, new Intent());
        waitFor(() -> camera.isFinishing());
        // The pause and the extra idle give any late toast time to show, so a second failure toast
        // would be counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("获取图片失败，请重新调用系统相机进行拍摄", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWithoutNetworkSaysSo() throws Exception {
        OpenMainActivity main = open().get();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, sendWithPermission(main, message("600022", "phone"))).setup().get();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg());
        }
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The host is taken down after the image is chosen but before OK, so only the upload
        // fails. The finally block brings the host back for the other tests that share the server.
        BackendServer.setDown("account.example", true);
        try {
            waitFor(() -> camera.findViewById(CameraActivity.OK_BUTTON_ID) != null);
            camera.findViewById(CameraActivity.OK_BUTTON_ID).performClick();
            waitFor(() -> camera.isFinishing());
        } finally {
            BackendServer.setDown("account.example", false);
        }
        assertEquals("网络连接失败，请检查您的网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedCameraSendsToSettingsAndRunsOnReturn() throws Exception {
        OpenMainActivity main = open().get();
        page(main).callMessage(message("60002", "pai"));
        main.onRequestPermissionsResult(OpenMainActivity.GET_PERMISSION_CAMERA, OpenMainActivity.ANDROID_PERMISSION_CAMERA,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With everything denied, the alert's positive button opens the app's details settings
        // while the activity stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertFalse(main.isFinishing());

        // After the permissions are granted, the settings result, even with RESULT_CANCELED, makes
        // the activity retry the pending message and start the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OpenMainActivity.ANDROID_PERMISSION_CAMERA);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(CameraActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
