/*
 * Drives the face and identity capture screens under Robolectric with shadowed cameras. The first
 * two tests follow the request path. FaceCameraActivity hands off either to FacePhotographActivity
 * or to a picker. FacePhotographActivity's view opens a camera, stores the picture in the shared
 * State and returns RESULT_OK. The picker's picture is saved to the file getImageFileName names.
 * The two nested shadows change Camera behaviour, so the later tests can check that the views
 * survive a camera that cannot open or cannot show a preview. Camera info must be added to
 * ShadowCamera before a view calls open.
 */
package com.jalvirex.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.jalvirex.android.app_engine.EngineHost;
import com.jalvirex.mobile.account.activitys.FaceCameraActivity;
import com.jalvirex.mobile.account.activitys.FacePhotographActivity;
import com.jalvirex.mobile.account.activitys.IdentityPhotoActivity;
import com.jalvirex.mobile.account.activitys.PhotographActivity;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.tools.EditPhotoView;
import com.jalvirex.mobile.account.tools.FaceEditPhotoView;
import com.jalvirex.mobile.account.tools.IdentityPhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FaceCaptureTest {
    @Test
    public void faceCameraOpensTheCaptureScreenWhichTakesAPhoto() {
        // FaceCameraActivity starts the capture screen and finishes itself during setup, so the
        // next started intent is the one the capture screen is built from.
        Intent request = new Intent().putExtra("img_type", "3").putExtra("user_id", "1001");
        FaceCameraActivity face = Robolectric.buildActivity(FaceCameraActivity.class, request).setup().get();
        Intent capture = shadowOf(face).getNextStartedActivity();
        assertEquals(FacePhotographActivity.class.getName(), capture.getComponent().getClassName());
        assertTrue(face.isFinishing());

        // ShadowCamera knows no cameras until info is added, so a front-facing camera is
        // registered under id 0 before the view opens one.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        FacePhotographActivity screen = Robolectric.buildActivity(FacePhotographActivity.class, capture).setup().get();
        ((FaceEditPhotoView) screen.findViewById(R.id.pv_view)).open(1);
        // This is a static field, so the value is shared by every FaceEditPhotoView rather than
        // held by this screen's view.
        FaceEditPhotoView.cameraFocused = true; // the device has focused
        // getPhoto and ok take the clicked view, as layout click handlers do, so the buttons found
        // by id are passed in.
        screen.getPhoto(screen.findViewById(R.id.btn_get_photo));
        // The photo is reported through static state: the hasPhoto flag and the byte image kept by
        // the State singleton.
        assertTrue(FacePhotographActivity.hasPhoto);
        assertTrue(State.getState().getByteImage() != null);
        screen.ok(screen.findViewById(R.id.btn_photo_ok));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void galleryPickIsSavedAndReturned() throws Exception {
        // Storage is mounted before the screen starts, since the picked picture is saved to a file
        // whose length is checked at the end.
        EngineHost.mountStorage();
        // With the CAMERA_TYPE extra, FaceCameraActivity starts a picker instead of the capture
        // screen, and the test answers that start with a picture Uri.
        Intent request = new Intent().putExtra("img_type", "3").putExtra("user_id", "1001").putExtra("CAMERA_TYPE", 8437761);
        FaceCameraActivity face = Robolectric.buildActivity(FaceCameraActivity.class, request).setup().get();
        Intent pick = shadowOf(face).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        // try-with-resources closes the stream before the result is delivered, so the 320 by 320
        // JPEG written at quality 90 is complete on disk when the activity reads it.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult routes the RESULT_OK reply, with the file Uri as data, to the activity's
        // onActivityResult for the pick intent.
        shadowOf(face).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The save may finish after receiveResult returns, so the test waits until the activity is
        // finishing before it reads the result code and the saved file.
        EngineHost.waitFor(() -> face.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        assertTrue(new File(face.getImageFileName()).length() > 0);
    }

    /** A front camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Every Camera.open call throws the RuntimeException the platform raises when the camera
         * service refuses a connection, so each view's open takes its failure path.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * Each view must catch the open failure. The face and card views show the camera-service
     * toast, and the identity view must then let takePicture run without a camera and without
     * throwing.
     */
    @Test
    @Config(shadows = BusyCamera.class)
    public void busyFrontCameraIsReportedNotThrown() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Intent capture = new Intent().putExtra("img_type", "3");
        FacePhotographActivity face = Robolectric.buildActivity(FacePhotographActivity.class, capture).setup().get();
        ((FaceEditPhotoView) face.findViewById(R.id.pv_view)).open(1);
        assertEquals("无法启动相机服务", ShadowToast.getTextOfLatestToast());
        PhotographActivity card = Robolectric.buildActivity(PhotographActivity.class, capture).setup().get();
        // The toast is reset between views, so the next assertion sees a toast raised by the card
        // view and not the one left by the face view.
        ShadowToast.reset();
        ((EditPhotoView) card.findViewById(R.id.pv_view)).open(1);
        assertEquals("无法启动相机服务", ShadowToast.getTextOfLatestToast());
        IdentityPhotoActivity identity = Robolectric.buildActivity(IdentityPhotoActivity.class, capture).setup().get();
        IdentityPhotoView view = (IdentityPhotoView) identity.findViewById(R.id.pv_view);
        view.open(1);
        view.takePicture(); // no camera: nothing is taken
    }

    /** A camera whose preview display cannot be set. */
    @Implements(Camera.class)
    public static class NoPreviewCamera extends ShadowCamera {
        /**
         * Holds the most recent real Camera whose preview was set, so a test can check through its
         * shadow that the view released it; each later preview attempt overwrites it.
         */
        static Camera last;
        /**
         * Robolectric injects the Camera instance this shadow belongs to.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void setPreviewDisplay(SurfaceHolder holder) {
            last = camera;
            // IOException is checked and the overriding shadow method cannot declare it, so raise
            // rethrows it unchecked.
            NoPreviewCamera.<RuntimeException>raise(new IOException("no surface")); // the device's checked error
        }

        /**
         * T is inferred as RuntimeException at the call site, so the compiler asks for no throws
         * clause. The cast to T is erased at run time, so the IOException itself propagates.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable error) throws T {
            throw (T) error;
        }
    }

    /**
     * A camera whose setPreviewDisplay fails must be released by both views instead of being left
     * open.
     */
    @Test
    @Config(shadows = NoPreviewCamera.class)
    public void cameraWhosePreviewFailsIsReleased() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a back camera
        Intent capture = new Intent().putExtra("img_type", "4");
        FacePhotographActivity face = Robolectric.buildActivity(FacePhotographActivity.class, capture).setup().get();
        ((FaceEditPhotoView) face.findViewById(R.id.pv_view)).open(0);
        assertTrue(shadowOf(NoPreviewCamera.last).isReleased());
        // Opening the card view overwrites NoPreviewCamera.last, so the second check is about the
        // card view's camera and not the face view's.
        PhotographActivity card = Robolectric.buildActivity(PhotographActivity.class, capture).setup().get();
        ((EditPhotoView) card.findViewById(R.id.pv_view)).open(0);
        assertTrue(shadowOf(NoPreviewCamera.last).isReleased());
    }
}
