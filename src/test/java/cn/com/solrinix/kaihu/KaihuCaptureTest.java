/*
 * Robolectric tests that drive EssenceKhWebView's capture bridge the way the page's script does. A
 * request makes the page start EssenceKhActivity from host, that activity shows a camera fragment
 * in R.id.fl_camera, and the result comes back as a window.onKhResult call evaluated in the web
 * view. Shadows stand in for the devices, so a photo is a real JPEG and a recording writes five
 * known bytes. Tests call capture(), then surfaceCreated(), tap the screen, and read the result
 * with answer().
 */
package cn.com.solrinix.kaihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.solrinix.kaihu.webview.EssenceKhWebView;
import cn.com.solrinix.sdk.kaihu.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

/** The kaihu page's capture requests, driven through EssenceKhWebView's bridge as the page calls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {KaihuCaptureTest.JpegCamera.class, KaihuCaptureTest.FileMediaRecorder.class})
public class KaihuCaptureTest {

    /** The camera device: hands over a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Only the jpeg callback is called, synchronously inside the tap that took the picture,
         * with an 8x8 bitmap compressed at quality 90; shutter and raw are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** The recorder device: writes a few bytes to the output file when recording starts. */
    @Implements(MediaRecorder.class)
    public static class FileMediaRecorder extends ShadowMediaRecorder {
        /**
         * Lets the base shadow record the start first, then writes to the path given to
         * setOutputFile; the video test expects exactly these five bytes back as size and Base64
         * data.
         */
        @Implementation
        protected void start() {
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[] {1, 2, 3, 4, 5});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The recorder device when its start fails, e.g. the camera is taken. */
    @Implements(MediaRecorder.class)
    public static class FailingStartRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            throw new RuntimeException("start failed.");
        }
    }

    /** The recorder device stopped before it got any data: stop fails. */
    @Implements(MediaRecorder.class)
    public static class FailingStopRecorder extends FileMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    private Activity host;
    private EssenceKhWebView page;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a single camera, id 0, facing back; it is the only camera any request here can
        // open, the front-camera request included.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(1, CamcorderProfile.QUALITY_480P, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
        host = Robolectric.setupActivity(Activity.class);
        // The page gets host as its context, so the activities it starts are recorded on host's
        // shadow.
        page = new EssenceKhWebView(host);
        host.setContentView(page);
    }

    private ActivityController<EssenceKhActivity> capture(String request, boolean granted) throws Exception {
        // Fetches the object the page registered under the name EssenceKh and calls
        // capture(String) by reflection, since the test cannot name the bridge's class.
        Object bridge = shadowOf((WebView) page).getJavascriptInterface("EssenceKh");
        Method method = bridge.getClass().getMethod("capture", String.class);
        method.setAccessible(true);
        method.invoke(bridge, request);
        // The bridge starts the capture screen as an activity from host; the test then builds that
        // activity itself from the recorded intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Permissions are granted before the activity is created, so it sees them during setup;
        // with granted false it has to request them.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup() takes the activity through create, start, resume and visible, and idle(0) then
        // runs whatever those steps posted.
        ActivityController<EssenceKhActivity> controller = Robolectric.buildActivity(EssenceKhActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    // Advances the paused main looper by millis and runs the tasks due in that time; 0 runs only
    // what is already due.
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void surfaceCreated(View view) {
        // Accepts the SurfaceView itself or one of its direct children; a SurfaceView nested any
        // deeper leaves surface null, and Shadow.extract then fails.
        SurfaceView surface = view instanceof SurfaceView ? (SurfaceView) view : null;
        for (int i = 0; surface == null && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i) instanceof SurfaceView) {
                surface = (SurfaceView) ((ViewGroup) view).getChildAt(i);
            }
        }
        // Robolectric creates no real surfaces, so the test calls surfaceCreated on every
        // registered callback itself.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private String answer() throws Exception {
        idle(0);
        // The last evaluated script is expected to be window.onKhResult( followed by one JSON
        // string literal and a closing parenthesis.
        String js = shadowOf((WebView) page).getLastEvaluatedJavascript();
        assertNotNull("the page got no answer", js);
        // Cuts off the call wrapper and the closing parenthesis, leaving only the quoted literal.
        String quoted = js.substring("window.onKhResult(".length(), js.length() - 1);
        // Putting the literal in as the value of p lets JSONObject unescape it; getString then
        // returns the inner JSON text, which the tests parse once more.
        return new JSONObject("{\"p\":" + quoted + "}").getString("p");
    }

    @Test
    public void brokerPageOpensKaihuEntryAndClosesWithThePage() throws Exception {
        // JsInterface.stockJsGetJump with these arguments must start the broker screen from host,
        // and its embedded web view must have loaded the kaihu entry page.
        new com.lormevio.stock.util.JsInterface(host).stockJsGetJump(1, "安信证券", null);
        ActivityController<com.lormevio.stock.component.activity.AnxinActivity> anxin = Robolectric.buildActivity(
                com.lormevio.stock.component.activity.AnxinActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        WebView kaihu = anxin.get().findViewById(com.lormevio.stock.R.id.essenceKhWebView);
        assertEquals("https://kaihu.solrinix.example/h5kh/index.htm", shadowOf(kaihu).getLastLoadedUrl());

        // The page's close call on the same bridge must finish the broker screen; idle(0) first
        // runs anything that close posted.
        Object bridge = shadowOf(kaihu).getJavascriptInterface("EssenceKh");
        Method close = bridge.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(bridge);
        idle(0);
        assertTrue(anxin.get().isFinishing());
    }

    @Test
    public void pictureRequestTakesPhotoAndAnswersPageWithItsPath() throws Exception {
        ActivityController<EssenceKhActivity> controller =
                capture("{\"requestId\":\"r1\",\"type\":\"picture\",\"cameraSide\":\"front\"}", true);
        Fragment fragment = controller.get().getFragmentManager().findFragmentById(R.id.fl_camera);
        // Signals the surface, then taps the second child of the fragment's root to take the
        // photo, so reordering that layout breaks this lookup.
        surfaceCreated(fragment.getView());
        ViewGroup root = (ViewGroup) fragment.getView();
        root.getChildAt(1).performClick();

        // code 1 marks this success; data holds the saved photo's path and size its length in
        // bytes, and both are checked against the file.
        JSONObject payload = new JSONObject(answer());
        assertEquals("r1", payload.getString("requestId"));
        assertEquals("1", payload.getString("code"));
        File photo = new File(payload.getString("data"));
        assertTrue(photo.exists());
        assertEquals(String.valueOf(photo.length()), payload.getString("size"));
        assertTrue(controller.get().isFinishing());
    }

    // Records a back-camera clip: signals the record page's surface, taps action once, then waits
    // until the preview page appears or the activity finishes.
    private Fragment recordClip(long duration) throws Exception {
        ActivityController<EssenceKhActivity> controller =
                capture("{\"requestId\":\"v1\",\"type\":\"video\",\"cameraSide\":\"behind\",\"duration\":" + duration + "}", true);
        Fragment video = controller.get().getFragmentManager().findFragmentById(R.id.fl_camera);
        View record = video.getView().findViewById(R.id.recordPage);
        surfaceCreated(record.findViewById(R.id.capture_surfaceview));
        record.findViewById(R.id.action).performClick();
        // the countdown runs on its own thread in real time and posts its end to the main thread
        for (int i = 0; i < 100 && video.getView().findViewById(R.id.choosePage) == null
                && !controller.get().isFinishing(); i++) {
            // Both clocks must move: the real sleep lets the countdown thread run, and the looper
            // idle runs what it posted. 100 rounds give at most 5 s of each, more than 3500 ms.
            Thread.sleep(50);
            idle(50);
        }
        return video;
    }

    @Test
    public void videoRequestRecordsUntilDurationPreviewsAndAnswersPageWithClip() throws Exception {
        // 3500 ms is over the three-second minimum, so the clip reaches the preview page,
        // R.id.choosePage.
        Fragment video = recordClip(3500);
        View preview = video.getView().findViewById(R.id.choosePage);
        assertNotNull("the clip is not previewed", preview);
        // Confirming the preview is what sends the answer.
        preview.findViewById(R.id.confirm).performClick();

        JSONObject payload = new JSONObject(answer());
        assertEquals("v1", payload.getString("requestId"));
        // size and data come from the five bytes FileMediaRecorder wrote, with data as Base64
        // without line breaks.
        assertEquals("5", payload.getString("size"));
        assertEquals(Base64.encodeToString(new byte[] {1, 2, 3, 4, 5}, Base64.NO_WRAP), payload.getString("data"));
    }

    @Test
    public void clipOfThreeSecondsOrLessFailsEvenWhenDurationIsNoMultipleOfTenMs() throws Exception {
        // 1005 ms is under three seconds and not a multiple of 10 ms; the clip must still end the
        // capture with no preview and no answer.
        Fragment video = recordClip(1005);
        assertTrue("a short clip must end the capture", video.getActivity().isFinishing());
        idle(0);
        assertNull(shadowOf((WebView) page).getLastEvaluatedJavascript());
    }

    /** Starts a video capture and taps its record button that many times. */
    private EssenceKhActivity tapRecord(int taps) throws Exception {
        ActivityController<EssenceKhActivity> controller =
                capture("{\"requestId\":\"v2\",\"type\":\"video\",\"cameraSide\":\"behind\",\"duration\":3500}", true);
        View record = controller.get().getFragmentManager().findFragmentById(R.id.fl_camera).getView().findViewById(R.id.recordPage);
        surfaceCreated(record.findViewById(R.id.capture_surfaceview));
        // The first tap starts recording and the second stops it right after.
        for (int i = 0; i < taps; i++) {
            record.findViewById(R.id.action).performClick();
        }
        return controller.get();
    }

    // This test's @Config swaps the class-level FileMediaRecorder for FailingStartRecorder, so the
    // first tap's start throws.
    @Test
    @Config(shadows = FailingStartRecorder.class)
    public void recorderThatFailsToStartEndsCaptureAtOnceWithoutAnswer() throws Exception {
        assertTrue("a failed start must end the capture", tapRecord(1).isFinishing());
        idle(0);
        assertNull(shadowOf((WebView) page).getLastEvaluatedJavascript());
    }

    // Here stop throws on the second tap, right after a start that wrote its file.
    @Test
    @Config(shadows = FailingStopRecorder.class)
    public void stopThatFailsRightAfterStartEndsCaptureWithoutAnswer() throws Exception {
        assertTrue("a failed stop must end the capture", tapRecord(2).isFinishing());
        idle(0);
        assertNull(shadowOf((WebView) page).getLastEvaluatedJavascript());
    }

    @Test
    public void refusedPermissionEndsCaptureAndNextRequestExplainsWhy() throws Exception {
        // With nothing granted, the capture screen must ask for permissions instead of opening the
        // camera.
        ActivityController<EssenceKhActivity> controller =
                capture("{\"requestId\":\"r2\",\"type\":\"picture\",\"cameraSide\":\"behind\"}", false);
        EssenceKhActivity activity = controller.get();
        // The request must use code 0x89, and the result below is sent back with that same code.
        assertEquals(0x89, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, android.content.pm.PackageManager.PERMISSION_DENIED);
        // Answers with every asked permission denied, as if the user refused; the screen must then
        // finish without ever adding the camera fragment.
        activity.onRequestPermissionsResult(0x89, asked, refused);
        assertTrue(activity.isFinishing());
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fl_camera));

        // Now the system says a rationale should be shown for CAMERA, as it does after a refusal,
        // so the next request must first show a dialog with the camera rationale string.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        capture("{\"requestId\":\"r3\",\"type\":\"picture\",\"cameraSide\":\"behind\"}", false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.rationale_im_camera),
                shadowOf(dialog).getMessage().toString());
    }
}
