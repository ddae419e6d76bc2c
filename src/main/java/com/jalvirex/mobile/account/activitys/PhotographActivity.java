/*
 * Runs a camera preview through EditPhotoView with buttons to take, accept or discard a picture
 * and to switch cameras. An img_type of "3" records the front camera and hides the four ImageViews
 * and the top bar. Any other type swaps in landscape button backgrounds. cameraStatus remembers
 * the chosen camera so that discarding a shot reopens the same one. The camera is closed on OK, on
 * any key press and in onStop.
 */
package com.jalvirex.mobile.account.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.tools.EditPhotoView;

public class PhotographActivity extends Activity
{

    private EditPhotoView photoView = null;
    private Bitmap photo = null;
    private Button ok = null;
    private Button cancel = null;
    private Button getPhoto = null;
    private Button getFrontPhoto, getBehindPhoto;
    /**
     * Cleared when a shot is discarded in cancel.
     */
    public static byte[] byteImage;
    ImageView imageViewZS, imageViewZX, imageViewYS, imageViewYX;
    private RelativeLayout mRelaTop;
    private String mediaId;
    private static final int FRONT_CAMERA = 1;
    private static final int BEHIND_CAMERA = 0;
    public static String imageType;
    private int cameraStatus;//记录当前选择的摄像头

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photograph);
        photoView = (EditPhotoView) findViewById(R.id.pv_view);
        ok = (Button) findViewById(R.id.btn_photo_ok);
        cancel = (Button) findViewById(R.id.btn_photo_cancel);
        getPhoto = (Button) findViewById(R.id.btn_get_photo);
        getFrontPhoto = (Button) findViewById(R.id.btn_getfront_photo);
        getBehindPhoto = (Button) findViewById(R.id.btn_getbehind_photo);
        imageViewZS = (ImageView) findViewById(R.id.image_zs);
        imageViewZX = (ImageView) findViewById(R.id.image_zx);
        imageViewYS = (ImageView) findViewById(R.id.image_ys);
        imageViewYX = (ImageView) findViewById(R.id.image_yx);
        mRelaTop = (RelativeLayout) findViewById(R.id.rela_top);
        imageType = getIntent().getStringExtra("img_type");
        // The img_type extra must be present, since equals is called on it directly.
        if (imageType.equals("3"))
        {
            cameraStatus = FRONT_CAMERA;
            imageViewZS.setVisibility(View.INVISIBLE);
            imageViewZX.setVisibility(View.INVISIBLE);
            imageViewYS.setVisibility(View.INVISIBLE);
            imageViewYX.setVisibility(View.INVISIBLE);
            getBehindPhoto.setVisibility(View.VISIBLE);
            getFrontPhoto.setVisibility(View.GONE);
            mRelaTop.setVisibility(View.GONE);
        }
        else
        {
            getPhoto.setBackgroundResource(R.drawable.take_photo_land_draw);
            ok.setBackgroundResource(R.drawable.ok_land_draw);
            cancel.setBackgroundResource(R.drawable.cancel_land_draw);
        }
    }

    public void getFrontPhoto(View v)
    {
        // The static focus flag is reset and the current camera closed before the other is opened;
        // the two switch buttons swap visibility so only the unused camera is offered.
        EditPhotoView.cameraFocused = false;
        getBehindPhoto.setVisibility(View.VISIBLE);
        getFrontPhoto.setVisibility(View.GONE);
        cameraStatus = FRONT_CAMERA;
        photoView.close();
        photoView.open(FRONT_CAMERA);
    }

    public void getBehindPhoto(View v)
    {
        EditPhotoView.cameraFocused = false;
        getBehindPhoto.setVisibility(View.GONE);
        getFrontPhoto.setVisibility(View.VISIBLE);
        cameraStatus = BEHIND_CAMERA;
        photoView.close();
        photoView.open(BEHIND_CAMERA);
    }

    public void getPhoto(View v)
    {
        try
        {
            // Disabled before capture so repeated taps do not call takePicture again; nothing here
            // re-enables it, and exceptions are ignored.
            getPhoto.setEnabled(false);
            photoView.takePicture();
        } catch (Exception e)
        {
        }
    }

    public void ok(View v)
    {
        Log.e("imageViewZS", imageViewZS.getLeft() + "");
        // The result intent carries no extras; only RESULT_OK is reported.
        Intent it = new Intent();
        setResult(RESULT_OK, it);

        photoView.close();
        finish();
    }

    public void cancel(View v)
    {
        // Discards the shot: clears byteImage, reopens the camera recorded in cameraStatus, shows
        // the take button again and hides OK and Cancel.
        EditPhotoView.cameraFocused = false;
        byteImage = null;
        photoView.close();
        photoView.open(cameraStatus);
        getPhoto.setVisibility(View.VISIBLE);

        ok.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Any key, not only back, closes the camera and finishes.
        photoView.close();
        finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop()
    {
        // Releases the camera whenever the activity stops; close may already have run from ok or
        // onKeyDown.
        photoView.close();

        super.onStop();
    }

}
