/*
 * Gets a face image for the same upload request values. In capture mode it forwards every request
 * value to FacePhotographActivity and closes itself at once. In pick mode it opens the gallery and
 * waits for request code 2. A successful pick is decoded in a startTask callback, scaled to
 * 500x500 bounds, kept as data-URI Base64 in the static base64Str, saved as a JPEG under
 * PATH/filename and wrapped in fileBody, and then RESULT_OK is returned. Failures go through
 * mHandler as MSG_SELECT_FAILED, which shows a toast and finishes.
 */
package com.jalvirex.mobile.account.activitys;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.compatible.TKActivity;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.mobile.account.base.utils.DirectoryLoader;
import com.jalvirex.mobile.account.tools.ImageUtil;
import com.jalvirex.mobile.account.tools.PictureHelper;
import com.jalvirex.mobile.account.tools.PictureUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.content.FileBody;

@SuppressLint("HandlerLeak")
public class FaceCameraActivity extends TKActivity {
    private boolean isBig = false;
    private TextView tvbut_ok = null;
    /**
     * Set only after a successful pick has been saved. It stays null in capture mode, which
     * finishes before any result arrives.
     */
    private FileBody fileBody = null;
    private Parameter param = null;

    public FileBody getFileBody() {
        return fileBody;
    }

    public Parameter getParameter() {
        return param;
    }

    public String getImageFileName() {
        return PATH + "/" + filename;
    }

    private String filename, name;

    /**
     * Static and shared by all instances. It keeps its previous value, initially empty, when no
     * external card path is found.
     */
    private static String PATH = "";

    private byte[] byteImage;

    private LinearLayout displayPanel;


    /**
     * Holds the data-URI Base64 of the last picked face image; it is static and replaced on each
     * successful pick.
     */
    public static String base64Str;

    private static final int MSG_SELECT_FAILED = 0x01;
    private static final int MSG_TAKE_FAILED = 0x02;

    private Handler mHandler;


    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (DirectoryLoader.getExtSDCardPaths().size() != 0) {
            PATH = DirectoryLoader.getExtSDCardPaths().get(0)+ConfigManager.getInstance(this).getSystemConfigValue("VIDEO_SAVE_PATH");
        }

        name = getIntent().getStringExtra("PHOTO_TYPE");
        // A missing CAMERA_TYPE defaults to 8437760, which is the capture case.
        int cameraType = getIntent().getIntExtra("CAMERA_TYPE", 8437760);

        // 把获得的参数封装一下
        param = new Parameter();
        param.addParameter("uuid", getIntent().getStringExtra("uuid"));
        param.addParameter("user_id", getIntent().getStringExtra("user_id"));
        param.addParameter("r", getIntent().getStringExtra("rodam"));
        param.addParameter("signMsg", getIntent().getStringExtra("md5"));
        param.addParameter("img_type", getIntent().getStringExtra("img_type"));
        param.addParameter("url", getIntent().getStringExtra("url"));
        param.addParameter("clientinfo", getIntent().getStringExtra("clientinfo"));
        param.addParameter("jsessionid", getIntent().getStringExtra("jsessionid"));
        param.addParameter("funcNo", getIntent().getStringExtra("funcNo"));
        // id_no is collected here and forwarded to the capture screen.
        param.addParameter("id_no", getIntent().getStringExtra("id_no"));
        if (getIntent().getStringExtra("mobile_no") != null) {
            param.addParameter("mobile_no", getIntent().getStringExtra("mobile_no"));
        }

        // user_id and img_type are joined by an underscore with .jpg added, e.g. u1_5.jpg.
        filename = getFileName(param.getString("user_id") + "_" + param.getString("img_type"));

        switch (cameraType) {
            // 拍照
            case 8437760:
                // Capture is handed off completely. Every value goes to FacePhotographActivity
                // under the keys stored in param (r and signMsg, not rodam and md5), and this
                // activity finishes right after startActivity, so no result comes back here.
                Intent intent = new Intent(this, FacePhotographActivity.class);
                intent.putExtra("img_type", param.getString("img_type"));
                intent.putExtra("user_id", param.getString("user_id"));
                intent.putExtra("uuid", param.getString("uuid"));
                intent.putExtra("r", param.getString("r"));
                intent.putExtra("signMsg", param.getString("signMsg"));
                intent.putExtra("url", param.getString("url"));
                intent.putExtra("clientinfo", param.getString("clientinfo"));
                intent.putExtra("jsessionid", param.getString("jsessionid"));
                intent.putExtra("funcNo",param.getString("funcNo"));
                intent.putExtra("id_no",param.getString("id_no"));
                // mobile_no is forwarded only when it was present.
                if (param.getString("mobile_no") != null) {
                    intent.putExtra("mobile_no", param.getString("mobile_no"));
                }
                startActivity(intent);
                finish();
                break;

            // 从相册选择
            case 8437761:
                Intent faceIntent = new Intent(Intent.ACTION_PICK, null);
                faceIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    this.startActivityForResult(faceIntent, 2);
                } catch (ActivityNotFoundException anf) {
                    Intent c = new Intent(Intent.ACTION_GET_CONTENT);
                    c.setType("image/*");
                    this.startActivityForResult(c, 2);
                }
                break;

            default:
                break;
        }
        // The handler is created after the launch; the pick result arrives on the main thread only
        // after onCreate returns, so it exists by then.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SELECT_FAILED:
                        try {
                            Toast.makeText(FaceCameraActivity.this, "获取图片失败,请重新从相册选择", Toast.LENGTH_LONG).show();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_TAKE_FAILED:
                        try {
                            Toast.makeText(FaceCameraActivity.this, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The base class is called first. Any other request code or a non-OK result, including
        // cancel, just finishes without deleting a saved file.
        super.onActivityResult(requestCode, resultCode, data);
        // 从相册选择返回：图片缩放后保存，结果交回调用方；取消则关闭
        if (requestCode != 2 || resultCode != RESULT_OK) {
            finish();
            return;
        }
        // The decode runs in a startTask callback; finishing is posted to mHandler so that
        // setResult and finish run on the main thread.
        startTask(new CallBack.SchedulerCallBack() {
            @Override
            public void handler(MessageAction messageAction) {
                try {
                    // The Uri is resolved with PictureHelper.getPath on every Android version and
                    // then scaled within 500x500 bounds. A null data throws into the catch below.
                    Bitmap bitmap = PictureUtils.getSmallBitmap(PictureHelper.getPath(FaceCameraActivity.this, data.getData()), 500, 500);
                    base64Str = "data:image/jpg;base64," + ImageUtil.bitmapToBase64(bitmap);
                    // The file is written before fileBody is created and before RESULT_OK is sent.
                    // Save errors are only logged.
                    saveBitmap(bitmap);
                    fileBody = new FileBody(new File(PATH, filename));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // RESULT_OK carries no Intent; the image is exposed only through
                            // base64Str, the file at PATH/filename and this instance's getters.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rounds dp times density to the nearest pixel. For example, 24 dp at density 2.75 gives 66 +
     * 0.5, so 66 px.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Stamps a fixed text watermark from makeWaterMark onto bmp using doodle.
     */
    private Bitmap addWaterMark(Bitmap bmp) {
        Bitmap bitmapTime = ImageUtil.makeWaterMark( "示例水印\n");
        return ImageUtil.doodle(bmp, bitmapTime);
    }

    /**
     * 功能：把拍出来的图进行保存
     */
    public void saveBitmap(Bitmap bmp) {

        // Overwrites any earlier image with the same user and image type under PATH.
        File file = new File(PATH, filename);
        File dir = file.getParentFile();

        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            if (!file.exists())
                file.createNewFile();
        	FileOutputStream out = new FileOutputStream(file);
        	// Writes a JPEG at quality 85; file and disk errors are only logged.
        	bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        	out.flush();
        	out.close();
        } catch (FileNotFoundException e) {
            Log.d("CameraActivity中图片保存文件错误", e);
        } catch (IOException e) {
            Log.d("CameraActivity中图片保存磁盘错误", e);
        }
    }

    /**
     * 从本地删除文件
     */
    public void deletePicture() {
        // Removes the saved JPEG if it is a regular file; otherwise does nothing.
        File file = new File(PATH, filename);
        if (file.isFile() && file.exists())
            file.delete();
    }

    /**
     * getName drops any directory part, so a/b_5 becomes b_5.jpg.
     */
    private String getFileName(String str) {
        return new File(str + ".jpg").getName();
    }

}
