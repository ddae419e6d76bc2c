/*
 * Starts OpenMainActivity under Robolectric with camera and microphone granted and a single
 * front-facing camera, then reaches the fragment's web view so tests can push bridge messages in
 * with send and read what native code pushed back with lastToPage. Static helpers drain the main
 * looper (idle), poll it against the wall clock until a condition holds (waitFor), fire surface
 * callbacks and check the next started screen. The nested shadows replace Camera and
 * MediaRecorder. A test class enables them only by naming them in @Config.
 */
package com.jalvirex.fxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.fxc.android.ui.OpenMainActivity;
import com.jalvirex.fxc.android.ui.OpenWebFragment;
import com.jalvirex.fxc.mobile.account.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The account-opening page as the tests drive it: OpenMainActivity's web view and its bridge. */
public class FxcPage {
    /**
     * Passed as the "url" extra by open(); the main-screen test expects it to be the URL the web
     * view last loaded after startup.
     */
    static final String PAGE = "http://appkh.lczq.com/m/openAccount/views/account/index.html";
    /** the server the page names for uploads, checks and the queue (the backend stand-in) */
    static final String SERVER = "http://appkh.lczq.com/servlet/json";

    /**
     * Kept so callers can drive further lifecycle steps; activity is the instance it built.
     */
    final ActivityController<OpenMainActivity> controller;
    final OpenMainActivity activity;

    /**
     * Only open(Intent) calls this, after setup(), so the activity already exists and
     * controller.get() returns it.
     */
    private FxcPage(ActivityController<OpenMainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Opens the page as JsInterface.openLczqAccount does, with camera and microphone granted. */
    static FxcPage open() {
        // Granted before the activity is built so its startup permission check sees them; storage
        // is not granted here, which is why the main test still sees a storage request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Clearing first leaves exactly one camera, index 0, facing front; with BackFacingOpen
        // enabled, the no-argument Camera.open() on this device returns null.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, front);
        return open(new Intent(RuntimeEnvironment.getApplication(), OpenMainActivity.class).putExtra("url", PAGE));
    }

    /** Opens the page from the given intent, as the app's own jump started it. */
    static FxcPage open(Intent intent) {
        // setup() runs create, start, resume and makes the window visible, so the fragment and its
        // web view exist before the constructor reads the activity.
        FxcPage page = new FxcPage(Robolectric.buildActivity(OpenMainActivity.class, intent).setup());
        // Drops whatever the activity started during startup, so next() and getNextStartedActivity
        // see only screens started by a test's own messages.
        shadowOf(page.activity).clearNextStartedActivities();
        return page;
    }

    MyWebView webView() {
        // Throws if the container holds no OpenWebFragment or the activity is not a
        // FragmentActivity, instead of returning null.
        return ((OpenWebFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fxc_kh_content_main)).getWebView();
    }

    /** Sends a message the way the page does (external.callMessage) and returns the reply. */
    JSONObject send(String json) throws Exception {
        // callMessage answers synchronously; the looper is drained only afterwards so posted work
        // such as toasts and activity starts has run before the caller asserts.
        JSONObject reply = new JSONObject(webView().callMessage(json));
        idle();
        return reply;
    }

    /** The last native message the page received (its callMessage(...) argument). */
    JSONObject lastToPage() throws Exception {
        // Only the most recent load is visible, so an earlier message is lost once native code
        // sends another.
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:callMessage("));
        // Cuts the prefix and the final character, the closing parenthesis:
        // "javascript:callMessage({\"funcNo\":60051})" yields {"funcNo":60051}.
        return new JSONObject(url.substring("javascript:callMessage(".length(), url.length() - 1));
    }

    /** The screen the activity started next, which must be of this class. */
    static Intent next(Activity from, Class<?> screen) {
        // Consumes the recorded intent, so a second call returns the screen started after it; if
        // nothing was started, the next line fails with a NullPointerException rather than an
        // assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void idle() {
        // Runs only tasks already due; unlike waitFor it does not move the looper clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds of real time; an exception thrown by the condition ends the
        // wait at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Sleeping lets other threads deliver replies, and idleFor then moves the paused
            // looper clock by the same 20 ms so delayed tasks such as a one-second timer fire
            // about as they would in real time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The camera device reports a surface for this preview, so the view opens its camera. */
    static void surfaceReady(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        // Only surfaceCreated is sent, with the view's own holder, to every callback registered on
        // it at this moment.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The camera device: a picture is a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are never called; the jpeg callback runs synchronously
            // with a freshly built image and a null Camera argument.
            jpeg.onPictureTaken(jpeg(), null);
        }
    }

    /** The camera device as Android opens it: open() takes the first back-facing camera, else none. */
    @Implements(Camera.class)
    public static class BackFacingOpen extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Index order decides: the first back-facing camera found is opened; a device with
            // only front cameras yields null, as set up by FxcPage.open.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return Camera.open(i);
                }
            }
            return null;
        }
    }

    /** The recorder device: a recording writes its output file; a null camera is refused. */
    @Implements(MediaRecorder.class)
    public static class FileMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void setCamera(Camera camera) {
            // Refuses before delegating, so a recorder handed the null from BackFacingOpen fails
            // at setCamera.
            if (camera == null) {
                throw new NullPointerException("camera object is a NULL pointer");
            }
            super.setCamera(camera);
        }

        @Implementation
        protected void start() {
            // Lets the shadow record its started state first, then writes eight fixed bytes to the
            // configured output path so the recording file exists and is not empty; write errors
            // surface as IllegalStateException.
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64x48 ARGB bitmap compressed at quality 90; each call returns a new array.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
