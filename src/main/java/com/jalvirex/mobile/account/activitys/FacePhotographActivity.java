/*
 * Reads img_type to choose the starting camera and drives a FaceEditPhotoView from button
 * handlers; a taken photo is signalled through the static hasPhoto flag with its bytes in State,
 * which cancel clears and ok requires before returning.
 */
package com.jalvirex.mobile.account.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.tools.FaceEditPhotoView;

/**
 * Face capture screen that FaceCameraActivity opens: preview, take (the photo goes to State),
 * retake and confirm, which returns RESULT_OK.
 */
public class FacePhotographActivity extends Activity {
    private static final int FRONT_CAMERA = 1;
    private static final int BEHIND_CAMERA = 0;
    /** img_type of the current capture; FaceEditPhotoView reads it. */
    public static String imageType;
    /** Set by FaceEditPhotoView once a photo is taken. */
    public static boolean hasPhoto;

    private FaceEditPhotoView photoView;
    private int cameraStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf turns a missing extra into the text null, so imageType is never null.
        imageType = String.valueOf(getIntent().getStringExtra("img_type"));
        // Statics outlive the activity, so a photo flag from an earlier launch must be cleared.
        hasPhoto = false;
        cameraStatus = "3".equals(imageType) ? FRONT_CAMERA : BEHIND_CAMERA;
        setContentView(R.layout.face_photograph);
        photoView = (FaceEditPhotoView) findViewById(R.id.pv_view);
    }

    public void getFrontPhoto(View v) {
        switchCamera(FRONT_CAMERA);
    }

    public void getBehindPhoto(View v) {
        switchCamera(BEHIND_CAMERA);
    }

    private void switchCamera(int status) {
        // Cleared so the focus state of the previous camera does not carry over to the new one.
        FaceEditPhotoView.cameraFocused = false;
        findViewById(R.id.btn_getfront_photo).setVisibility(status == FRONT_CAMERA ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_getbehind_photo).setVisibility(status == FRONT_CAMERA ? View.VISIBLE : View.GONE);
        cameraStatus = status;
        photoView.close();
        photoView.open(status);
    }

    public void getPhoto(View v) {
        // Disabled so a second tap cannot start another capture while one is in progress.
        v.setEnabled(false);
        photoView.takePicture();
    }

    public void ok(View v) {
        // Does nothing until a photo has been taken.
        if (hasPhoto) {
            setResult(RESULT_OK);
            photoView.close();
            finish();
        }
    }

    public void cancel(View v) {
        hasPhoto = false;
        State.getState().setByteImage(null);
        photoView.close();
        photoView.open(cameraStatus);
        // Back to the shooting state: take is shown, confirm is hidden, and this retake button is
        // hidden.
        findViewById(R.id.btn_get_photo).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_photo_ok).setVisibility(View.INVISIBLE);
        v.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        photoView.close();
        super.onStop();
    }
}
