/*
 * Runs one photo capture or gallery pick for an upload. onCreate copies the request extras into a
 * Parameter, fixes the target file name and launches either PhotographActivity or a system image
 * chooser. onActivityResult shows a wait dialog and hands decoding to startTask, which scales the
 * image to 500x500 bounds, keeps a data-URI Base64 copy in the static base64Str, writes a JPEG to
 * PATH/filename and posts buildRootPanel through mHandler to show the preview with upload and
 * delete controls. Failures reach mHandler as MSG_SELECT_FAILED or MSG_TAKE_FAILED, which show a
 * toast and finish the activity.
 */
package com.jalvirex.mobile.account.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.DialogFrame;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.compatible.TKActivity;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.android.ui.OpenMainActivity;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.base.utils.DirectoryLoader;
import com.jalvirex.mobile.account.media.listeners.CameraListenerController;
import com.jalvirex.mobile.account.tools.ImageUtil;
import com.jalvirex.mobile.account.tools.PictureHelper;
import com.jalvirex.mobile.account.tools.PictureUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.content.FileBody;

/**
 * The lint check is silenced because mHandler is an anonymous inner Handler that keeps a reference
 * to this activity.
 */
@SuppressLint("HandlerLeak")
public class CameraActivity extends TKActivity {

    /**
     * buildRootPanel assigns this id at runtime to both the title and the delete views, so a click
     * on either is told apart from upload only by this value.
     */
    public static final int BACK_BUTTON_ID = 135004162;

    /**
     * buildRootPanel assigns this id at runtime to the upload view; it must differ from
     * BACK_BUTTON_ID for the two actions to be distinguished by id.
     */
    public static final int OK_BUTTON_ID = 135004163;

    private boolean isBig = false;

    private TextView tvbut_ok = null;

    /**
     * Set in onActivityResult once a result is accepted, and null before that or after a cancel.
     * It names PATH/filename, the same file that saveBitmap writes.
     */
    private FileBody fileBody = null;

    /**
     * Holds the request values copied from the launching Intent in onCreate. Each key is added
     * with whatever getStringExtra returned, possibly null, except mobile_no, business_id and
     * business, which are added only under their conditions.
     */
    private Parameter param = null;

    public FileBody getFileBody() {
        return fileBody;
    }

    public Parameter getParameter() {
        return param;
    }

    /**
     * Joins the shared PATH and this instance's filename with a slash. With an empty PATH and
     * filename u1_4.jpg, the result is /u1_4.jpg.
     */
    public String getImageFileName() {
        return PATH + "/" + filename;
    }

    /**
     * Holds the last instance that ran onCreate and is returned by getInstance; a newer
     * CameraActivity replaces it.
     */
    private static CameraActivity activity;

    private String filename, name, needUpload;

    /**
     * Static, so it is shared by all instances. onCreate sets it to the first external card path
     * plus the VIDEO_SAVE_PATH config value, and keeps the previous value (initially empty) when
     * no card path is found.
     */
    private static String PATH = "";

    /**
     * Holds the captured photo bytes, read from the shared State in the capture branch of
     * onActivityResult.
     */
    private byte[] byteImage;

    private LinearLayout displayPanel;

    DialogFrame dialog;

    /**
     * Holds the data-URI form of the last decoded image, the prefix data:image/jpg;base64,
     * followed by the Base64 text. It is static so it can be read without an instance, and each
     * processed image overwrites it.
     */
    public static String base64Str;

    /**
     * Background tasks post these what codes to mHandler; each one makes the handler show a retry
     * hint and finish.
     */
    private static final int MSG_SELECT_FAILED = 0x01;

    private static final int MSG_TAKE_FAILED = 0x02;

    private Handler mHandler;

    private static String[] ANDROID_PERMISSION_CAMERA = {
            Manifest.permission.CAMERA
    };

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
        
        // The permission request is asynchronous. onCreate does not wait for the user's answer and
        // goes on to launch the capture or pick screen; request code 321 tags the request.
        int permission = ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
        if(permission!= PackageManager.PERMISSION_GRANTED){
        	ActivityCompat.requestPermissions(this,ANDROID_PERMISSION_CAMERA,321);
        }
        activity = this;
        // Only the first listed external card path is used.
        if(DirectoryLoader.getExtSDCardPaths().size()!=0){
        	PATH = DirectoryLoader.getExtSDCardPaths().get(0)+ConfigManager.getInstance(this).getSystemConfigValue("VIDEO_SAVE_PATH");
        }
        name = getIntent().getStringExtra("PHOTO_TYPE");
        // 8437760 is both the default and the capture case below, so an Intent without CAMERA_TYPE
        // opens PhotographActivity.
        int cameraType = getIntent().getIntExtra("CAMERA_TYPE", 8437760);

        // 把获得的参数封装一下
        param = new Parameter();
        // Three extras are stored under a different key than the one they are read from: rodam
        // becomes r, md5 becomes signMsg, and the rest keep their names.
        param.addParameter("uuid", getIntent().getStringExtra("uuid"));
        param.addParameter("user_id", getIntent().getStringExtra("user_id"));
        param.addParameter("r", getIntent().getStringExtra("rodam"));
        param.addParameter("signMsg", getIntent().getStringExtra("md5"));
        param.addParameter("img_type", getIntent().getStringExtra("img_type"));
        param.addParameter("url", getIntent().getStringExtra("url"));
        param.addParameter("clientinfo", getIntent().getStringExtra("clientinfo"));
        param.addParameter("jsessionid", getIntent().getStringExtra("jsessionid"));
        param.addParameter("funcNo",getIntent().getStringExtra("funcNo"));
        // business_id and business are added only when the global FUNC_FLAG equals FUNC_YGT.
        if(OpenMainActivity.FUNC_YGT.equals(OpenMainActivity.FUNC_FLAG)){
            param.addParameter("business_id",getIntent().getStringExtra("business_id"));
            param.addParameter("business", getIntent().getStringExtra("business"));
        }
        if (getIntent().getStringExtra("mobile_no") != null) {
            param.addParameter("mobile_no", getIntent().getStringExtra("mobile_no"));
        }

        // Builds the name from user_id and img_type plus .jpg, so u1 and 4 give u1_4.jpg.
        // getFileName keeps only the last path segment.
        filename = getFileName(param.getString("user_id") + "_" + param.getString("img_type"));

        // Requests launched here return to onActivityResult with code 1 for capture and with 43 or
        // 44 for the chooser.
        switch (cameraType) {
            // 拍照
            case 8437760:
                Intent intent = new Intent(this, PhotographActivity.class);
                intent.putExtra("img_type", param.getString("img_type"));
                startActivityForResult(intent, 1);
                break;

            // 从相册选择
            case 8437761:
                /** 处理4.4以下和以上版本从相册选择图片Activity返回参数不同 */
            	Intent pickIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
            	pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            	pickIntent.setType("image/*");
                Intent destIntent = Intent.createChooser(pickIntent,
                        "选择身份证图象");
                // API level 19 is Android 4.4. The request code tells getImagePath which resolver
                // to use for the returned Uri.
                if (Build.VERSION.SDK_INT >= 19) {
                	startActivityForResult(destIntent, 44);
                } else {
                    startActivityForResult(destIntent, 43);
                }

                break;

            default:
                break;
        }
        // The handler is created after the launch above and is still in time, because
        // onActivityResult is delivered on the main thread only after onCreate returns. Since it
        // is built on the main thread, both the failure messages and the posted preview Runnables
        // run there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SELECT_FAILED:
                        try {
                            Toast.makeText(CameraActivity.this, "获取图片失败,请重新从相册选择", Toast.LENGTH_LONG).show();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_TAKE_FAILED:
                        try {
                            Toast.makeText(CameraActivity.this, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Converts dp to pixels, rounding by adding 0.5 before truncation. For example, 10.3 dp at
     * density 1.5 gives 15.45 + 0.5 = 15.95, so 15 px.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Replaces the whole content view with the uploadcard layout, showing the scaled image and the
     * PHOTO_TYPE title. It touches views, so callers in startTask post it through mHandler.
     */
    private void buildRootPanel(Bitmap bmp) {
        View root = LayoutInflater.from(this).inflate(R.layout.uploadcard,null);
        TextView tv_upload = (TextView) root.findViewById(R.id.tv_upload);
        ImageView image_photo = (ImageView) root.findViewById(R.id.image_photo);
        TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
        ImageView image_delete = (ImageView) root.findViewById(R.id.image_delete);
        
        // Overwriting the layout ids routes clicks by id: upload becomes OK, while title and
        // delete both become BACK and trigger the same action. After this, the layout's original
        // ids no longer find these views.
        tv_upload.setId(OK_BUTTON_ID);
        tv_title.setId(BACK_BUTTON_ID);
        image_delete.setId(BACK_BUTTON_ID); 
        
        tv_title.setText(name);
        // A null bitmap leaves the image view with its layout default.
        if(bmp != null){
        	image_photo.setImageBitmap(bmp);
        }
        
        // One controller built with this activity serves all three views under framework event
        // type 7974913.
        CameraListenerController controller = new CameraListenerController(this);
        registerListener(7974913, tv_title, controller);
        registerListener(7974913, tv_upload, controller);
        registerListener(7974913, image_delete, controller);
        setContentView(root);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK processes an image. Cancel deletes any file already at PATH/filename
        // before finishing, and any other result code just finishes.
        if (resultCode == RESULT_OK) {

            // The startTask callbacks dismiss this dialog after they post the preview.
            dialog = new DialogFrame(this);
            try {
                dialog.waitDialog("请稍等...", "影像正在处理中", false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            switch (requestCode) {
                // 拍摄照片返回
                case 1:
                    try {
                        // The decode and save run inside the callback given to startTask, and all
                        // UI work from it goes back through mHandler.
                        startTask(new CallBack.SchedulerCallBack() {
                            @SuppressWarnings("deprecation")
							@Override
                            public void handler(MessageAction messageAction) {
                                // The captured bytes come from the shared State, not from data.
                                // Null there means nothing was captured, and the callback ends
                                // with MSG_TAKE_FAILED.
                                byteImage = State.getState().getByteImage();// 获取拍摄返回的字节
                                Bitmap bmp = null;
                                try {
                                    System.gc();
                                    if (byteImage == null) {
                                        mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
                                        return;
                                    }
                                    
                                    // 缩放 压缩
                                    bmp = PictureUtils.getSmallBitmapView(CameraActivity.this.byteImage,
											500, 500);
                                   
                                    // The Base64 text gets a JPEG data-URI prefix so the string is
                                    // a complete data URI. A scaling failure above skips this and
                                    // reports MSG_TAKE_FAILED.
                                    base64Str = ImageUtil.bitmapToBase64(bmp);
                                    base64Str = "data:image/jpg;base64," + base64Str;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
                                    return;
                                }
                                // The image is saved before the preview is posted, so the file at
                                // PATH/filename is written by the time the upload view is built.
                                // Save errors are only logged.
                                saveBitmap(bmp);
                                final Bitmap toSave = bmp;
                                // The preview is posted rather than called so that it runs on the
                                // main thread, whatever thread startTask uses for this callback.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        buildRootPanel(toSave);
                                    }
                                });

                                try {
                                    if (dialog != null) {
                                        dialog.unWaitDialog();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        System.gc();

                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
                    }
                    break;

                // 选择手机图片返回
                case 43:
                    // 4.4以下版本

                    getImagePath(requestCode, data);
                    break;
                case 44:
                    //4.4以上
                    getImagePath(requestCode, data);
                    break;
                default:
                    break;
            }
            // This is set for every accepted request code. It only names the file; the contents
            // come from saveBitmap inside the task.
            fileBody = new FileBody(new File(PATH, filename));
        } else if (resultCode == RESULT_CANCELED) {
            deletePicture();
            finish();
        } else {
            finish();
        }
        // The base class is called last, after the result has been handled or the activity is
        // finishing.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the chooser request codes: 43 resolves the Uri with ImageUtil.uri2FilePath and 44
     * with PictureHelper.getPath. It then follows the same scale, Base64, save and preview steps
     * as the capture branch.
     */
    public void getImagePath(final int requestCode, final Intent data) {
        try {
            if (data == null) {
                mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
            }


            startTask(new CallBack.SchedulerCallBack() {
                @Override
                public void handler(MessageAction messageAction) {
                    String path = null;
                    try {
                        Uri uri = data.getData();
                        Bitmap bitmap = null;
                        System.gc();

                        // A path-resolution failure for code 43 reports MSG_SELECT_FAILED and ends
                        // the task; for code 44 the result of getPath is used as is.
                        if (requestCode == 43) {
                            try {
                                path = ImageUtil.uri2FilePath(CameraActivity.this, uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                                return;
                            }
                        } else if (requestCode == 44) {
                            path = PictureHelper.getPath(CameraActivity.this, uri);
                        }

                        // Failures in this block are only printed, and processing continues with
                        // saveBitmap.
                        try {
                            System.gc();
                            bitmap = PictureUtils.getSmallBitmap(path, 500, 500);
							base64Str = ImageUtil.bitmapToBase64(bitmap);
                            base64Str = "data:image/jpg;base64," + base64Str;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveBitmap(bitmap);


                        final Bitmap toSave = bitmap;

                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                buildRootPanel(toSave);
                            }
                        };
                        mHandler.post(runnable);
                        // The dialog is dismissed right after the preview is posted, not after the
                        // preview is shown.
                        if (dialog != null) dialog.unWaitDialog();
                    } catch (Exception e) {
                        Log.d("");
                        mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                    }
                }
            });

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
        }
    }

    /**
     * Draws a fixed text watermark bitmap from ImageUtil.makeWaterMark onto bmp with
     * ImageUtil.doodle and returns the result of doodle.
     */
    private Bitmap addWaterMark(Bitmap bmp) {
        Bitmap bitmapTime = ImageUtil.makeWaterMark( "示例水印\n");
        return ImageUtil.doodle(bmp, bitmapTime);
    }

    /**
     * 功能：把拍出来的图进行保存
     */
    public void saveBitmap(Bitmap bmp) {

        // Uses the same PATH/filename pair as fileBody, getImageFileName and deletePicture, so
        // each save overwrites the earlier image for this user and image type.
        File file = new File(PATH, filename);
        File dir = file.getParentFile();

        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            if (!file.exists())
                file.createNewFile();
        	FileOutputStream out = new FileOutputStream(file);
        	// Writes a JPEG at quality 85. FileOutputStream truncates an existing file, so
        	// createNewFile above only matters when no file exists yet.
        	bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        	out.flush();
        	out.close();
        } catch (FileNotFoundException e) {
            Log.d("CameraActivity中图片保存文件错误", e);
        } catch (IOException e) {
            Log.d("CameraActivity中图片保存磁盘错误", e);
        }
    }

    /** 从本地删除文件 */
    public void deletePicture() {
        // Deletes only a regular file at PATH/filename; a missing file is ignored.
        File file = new File(PATH, filename);
        if (file.isFile() && file.exists())
            file.delete();
    }

    /**
     * File.getName strips everything up to the last separator, so a/b_4 becomes b_4.jpg and the
     * name stays a single segment under PATH.
     */
    private String getFileName(String str) {
        return new File(str + ".jpg").getName();
    }

    /**
     * Returns the most recently created instance, or null if no onCreate has run yet.
     */
    public static CameraActivity getInstance() {
        return activity;
    }

}
