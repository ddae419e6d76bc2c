package com.jalvirex.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.jalvirex.mobile.account.activitys.FaceCameraActivity;
import com.jalvirex.mobile.account.activitys.FacePhotographActivity;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.tools.FaceEditPhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class FaceCaptureTest {
    @Test
    public void faceCameraOpensTheCaptureScreenWhichTakesAPhoto() {
        Intent request = new Intent().putExtra("img_type", "3").putExtra("user_id", "1001");
        FaceCameraActivity face = Robolectric.buildActivity(FaceCameraActivity.class, request).setup().get();
        Intent capture = shadowOf(face).getNextStartedActivity();
        assertEquals(FacePhotographActivity.class.getName(), capture.getComponent().getClassName());
        assertTrue(face.isFinishing());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        FacePhotographActivity screen = Robolectric.buildActivity(FacePhotographActivity.class, capture).setup().get();
        ((FaceEditPhotoView) screen.findViewById(R.id.pv_view)).open(1);
        FaceEditPhotoView.ifFoucs = true; // the device has focused
        screen.getPhoto(screen.findViewById(R.id.btn_get_photo));
        assertTrue(FacePhotographActivity.hasPhoto);
        assertTrue(State.getState().getByteImage() != null);
        screen.ok(screen.findViewById(R.id.btn_photo_ok));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
