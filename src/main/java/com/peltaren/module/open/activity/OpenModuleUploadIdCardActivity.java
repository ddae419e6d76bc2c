/*
 * Offers a choice between the camera and the gallery for one side of an ID card, then stores the
 * picture as Base64 JPEG in GlobalData.picInfo and closes. The "purpose" extra picks the side, and
 * StoragePaths keeps it so the camera result can later be read from GlobalData's front or back
 * path. Both routes end in handleSelectedImage, which works on a copy at PhotoStorage.ID_PIC_PATH.
 * processPhoto then compresses the picture, encodes it, records success, deletes the copy and
 * finishes.
 */
package com.peltaren.module.open.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltaren.module.open.R;
import com.peltaren.module.open.bases.OpenModuleBaseActivity;
import com.peltaren.module.open.certificate.PhotoStorage;
import com.peltaren.module.open.data.GlobalData;
import com.peltaren.module.open.util.Base64Utils;
import com.peltaren.module.open.util.BitmapUtils;
import com.peltaren.module.open.util.StoragePaths;
import com.peltaren.module.open.util.UriPathResolver;

/**
 * 选择上传图片的方式
 *
 */
public class OpenModuleUploadIdCardActivity extends OpenModuleBaseActivity implements View.OnClickListener {

    private TextView selectTitleView, takePhotoView, pickPhotoView;

    /**
     * Only passed on to the camera screen; not otherwise used here.
     */
    private int position;

    private int ratio; // Output Picture Width

    private int purpose; // Photo use case
    private int isSelectPhoto;

    private RelativeLayout selectPicLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_id_card);
        position = this.getIntent().getIntExtra("position", 0);
        purpose = this.getIntent().getIntExtra("purpose", 0);
        ratio = this.getIntent().getIntExtra("ratio", 0);
        isSelectPhoto = this.getIntent().getIntExtra("isSelectPhoto", 0);
        initViews();
    }

    private void initViews() {
        selectTitleView = (TextView) findView(R.id.select_title_activity);
        takePhotoView = (TextView) findView(R.id.tv_take_photo_activity);
        pickPhotoView = (TextView) findView(R.id.tv_pick_photo_activity);
        selectPicLayout = (RelativeLayout) findView(R.id.select_pic_ll_activity);
        takePhotoView.setOnClickListener(this);
        pickPhotoView.setOnClickListener(this);
        selectPicLayout.setOnClickListener(this);
        String title = "";
        // purpose 0 is the front and 1 the back; any other value leaves the title empty and the
        // stored side unchanged.
        if (purpose == 0) {
            title = getResources().getString(R.string.id_card_help4);
            StoragePaths.setFrontSide(true);
        } else if (purpose == 1) {
            title = getResources().getString(R.string.id_card_help5);
            StoragePaths.setFrontSide(false);
        }
        selectTitleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_take_photo_activity) {
            // All four extras are forwarded so the camera screen works on the same side and size;
            // its result comes back as request 100.
            Intent intentCameraPage = new Intent(activity, OpenModuleUserIdCardCameraActivity.class);
            intentCameraPage.putExtra("position", position);
            intentCameraPage.putExtra("purpose", purpose);
            intentCameraPage.putExtra("ratio", ratio);
            intentCameraPage.putExtra("isSelectPhoto", isSelectPhoto);
            this.startActivityForResult(intentCameraPage, 100);
        } else if (id == R.id.tv_pick_photo_activity) {
            openGallery(101);
        } else if (id == R.id.select_pic_ll_activity) {
            // A tap on the surrounding layout dismisses the chooser without touching picInfo.
            finish();
        }
    }

    private void openGallery(final int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. A cancelled gallery pick is caught by the null data, and an
        // empty camera return by the empty stored path.
        switch (requestCode) {
            case 101: //PHOTO
                if (data != null && data.getData() != null) {
                    Uri u = data.getData();
                    // The content Uri is turned into a file path because the helpers below work on
                    // paths.
                    String path = UriPathResolver.getPath(activity, u);
                    handleSelectedImage(path);
                } else {
                    this.finish();
                }
                break;
            case 100: //CAMERA
                // The camera screen leaves its picture in GlobalData under the side set in
                // initViews, so the same flag selects which path to read.
                if (StoragePaths.isFrontSide()) {
                    if (!TextUtils.isEmpty(GlobalData.frontPhotoPath)) {
                        handleSelectedImage(GlobalData.frontPhotoPath);
                    } else {
                        this.finish();
                    }
                } else {
                    if (!TextUtils.isEmpty(GlobalData.backPhotoPath)) {
                        handleSelectedImage(GlobalData.backPhotoPath);
                    } else {
                        this.finish();
                    }
                }
                break;
        }
    }

    private void handleSelectedImage(final String path) {
        // If the folder cannot be made, the method returns without writing picInfo, and the
        // activity stays open.
        if (!PhotoStorage.createRootDir()) {
            return;
        }
        String usePath = path;
        // Works on the copy when copying succeeds; otherwise the original path is used as input.
        if (BitmapUtils.copyFile(path, PhotoStorage.ID_PIC_PATH)) {
            usePath = PhotoStorage.ID_PIC_PATH;
        }
        BitmapUtils.decodeBitmapRotated(usePath, true);
        processPhoto(usePath);
    }

    private void processPhoto(String path) {
        // Written to the app's own file, so a picked original that could not be copied stays as it is.
        boolean result = BitmapUtils.compressImageFile(activity, path, PhotoStorage.ID_PIC_PATH,
                ratio, ratio);
        String encodes = "";
        try {
            encodes = Base64Utils.encodeFileToBase64(PhotoStorage.ID_PIC_PATH);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Encoding runs even when compression failed, so picData is filled from the file at
        // ID_PIC_PATH either way, or left "" if encoding threw. isSuccess records only the
        // compression outcome.
        GlobalData.picInfo.picData = encodes;

        GlobalData.picInfo.picType = "jpg";

        if (result) {
            GlobalData.picInfo.isSuccess = "1";
        } else {
            GlobalData.picInfo.isSuccess = "0";
        }
        // The working copy is removed once encoded, so only the Base64 text in picInfo remains.
        PhotoStorage.deleteFile(PhotoStorage.ID_PIC_PATH);
        finish();
    }
}
