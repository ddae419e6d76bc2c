/*
 * Runs a full-screen camera preview for photographing the front or back of an ID card and hands
 * the result back through shared static state. onCreate reads the intent extras, records the card
 * side in StoragePaths, and either probes the camera directly or requests runtime permissions;
 * only once those succeed does initViews bind the views. Each onResume builds a fresh
 * CameraHandler and CameraController, opens the camera and sizes the SurfaceView, while the
 * SurfaceHolder callbacks attach, start and release the preview. The capture button goes through
 * the handler to the controller. An AUTO_DISCERN message compresses the stored photo, writes it as
 * Base64 into GlobalData.picInfo, deletes the file and finishes.
 */
package com.peltaren.module.open.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltaren.module.open.R;
import com.peltaren.module.open.certificate.PhotoStorage;
import com.peltaren.module.open.bases.OpenModuleBaseActivity;
import com.peltaren.module.open.data.GlobalData;
import com.peltaren.module.open.util.Base64Utils;
import com.peltaren.module.open.util.BitmapUtils;
import com.peltaren.module.open.util.PermissionRequestHelper;
import com.peltaren.module.open.util.StoragePaths;
import com.peltaren.module.open.views.CameraController;
import com.peltaren.module.open.views.OpenModuleRotateImageView;
import com.peltaren.module.open.views.OpenModuleViewfinderView;
import com.peltaren.module.open.views.UpdateDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OpenModuleUserIdCardCameraActivity extends OpenModuleBaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        SurfaceHolder.Callback {

    /**
     * Only ever removed from the queue in onPause; this class neither sends nor handles it.
     */
    private static final int AUTO_FOCUS = 5;
    private static final int TAKE_PICTURE = 15;


    // 卡证检测请求(异步)
    private static final int DETECTION_CARD_ASYNC = 1002;

    // 上传图片请求(异步)
    private static final int UPLOAD_PICTURE = 9;

    // 处理拍摄的图片
    private static final int AUTO_DISCERN = 11;

    private int captureMode = 1;

    private final String moduleTag = "cc_smart";

    // 照相机屏幕
    private RelativeLayout cameraLayout;

    // 窗口管理器
    private WindowManager windowManager;

    // 裁剪区域宽度
    private int cropWidth;

    // 屏幕宽度
    private int screenWidth;

    // 屏幕高度
    private int screenHeight;

    // Handler
    private CameraHandler handler;

    // 照相机控制器
    private CameraController cameraController;

    // 拍照传送过来的字段position
    private int position;

    // 压缩参数
    private int ratio;

    // 卡证类型
    private int purpose;

    // 预览界面
    private SurfaceView surfaceView;

    // Surface界面控制器
    private SurfaceHolder surfaceHolder;

    private Display display;

    // 监视界面
    private OpenModuleViewfinderView viewfinderView;

    // 提示文字
    private TextView tipText;

    /**
     * Set by onResume when the controller fails to open, and by initThread on any exception.
     */
    private boolean cameraFailed = false;

    // 是否从相册选择照片(0为拍照)
    private int selectPhotoMode;

    // 提示信息
    private String tipMessage = "";

    // 提示字体
    private int tipSize = 20;

    // 提示颜色
    private int tipColor = Color.WHITE;

    boolean captured = false;

    private boolean cameraGranted = false;
    private boolean storageGranted = false;
    private boolean storageWriteGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保持屏幕常亮
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 获取窗口管理器
        windowManager = (WindowManager) getBaseContext().getSystemService(
                Context.WINDOW_SERVICE);

        // Missing extras default to 0, so with no "purpose" the front side is assumed, and
        // "isSelectPhoto" defaults to camera mode.
        position = getIntent().getIntExtra("position", 0);
        ratio = getIntent().getIntExtra("ratio", 0);
        purpose = getIntent().getIntExtra("purpose", 0);
        selectPhotoMode = getIntent().getIntExtra("isSelectPhoto", 0);

        // Any purpose other than 0 or 1 leaves StoragePaths with whatever side it already held.
        if (purpose == 0)
            // 正面
            StoragePaths.setFrontSide(true);
        else if (purpose == 1)
            // 反面
            StoragePaths.setFrontSide(false);

        // 计算屏幕大小
        display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // 保证宽度不小于高度
        if (screenWidth < screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }

        cropWidth = screenHeight;
        // The default crop is two thirds of the short side, e.g. 1080 becomes 720.
        cropWidth = cropWidth * 2 / 3;

        // 接受传进来的状态值
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tipMessage = bundle.getString("tip");
            if (tipMessage == null)
                tipMessage = "";
            tipSize = bundle.getInt("size");
            tipColor = bundle.getInt("color");

            // getInt returns 0 for a missing key, which the check below turns back into the
            // two-thirds default; likewise a size of 0 becomes 20 and a color of 0 becomes white.
            cropWidth = bundle.getInt("width");

            if (tipSize <= 0)
                tipSize = 20;

            if (cropWidth <= 0)
                cropWidth = screenHeight * 2 / 3;

            if (tipColor == 0)
                tipColor = Color.WHITE;
        }
        setContentView(R.layout.activity_camera);
        // Below API 23 the camera is probed directly. From 23 on, permissions 1, 4 and 5 are
        // requested at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkCamera();
        } else {
            //判断权限
            PermissionRequestHelper.requestPermissionByIndex(activity, 1, permissionCallback);
            PermissionRequestHelper.requestPermissionByIndex(activity, 4, permissionCallback);
            PermissionRequestHelper.requestPermissionByIndex(activity, 5, permissionCallback);
        }


    }

    /**
     * Holds request codes whose result came back empty, replayed one per later result until none
     * remain or the activity is finishing.
     */
    private final List<Integer> interruptedRequests = new ArrayList<>();
    private PermissionRequestHelper.PermissionGrantedCallback permissionCallback = new PermissionRequestHelper.PermissionGrantedCallback() {
        @Override
        public void onPermissionGranted(int permissionIndex) {
            // 用户同意权限申请
            if (permissionIndex == 1) {
                // Only the index-1 grant builds the views here; the other two grants only count
                // through onRequestPermissionsResult.
                OpenModuleUserIdCardCameraActivity.this.onReady();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A request made while another one's dialog is open comes back empty: it is asked again
        // after that one's answer.
        if (grantResults == null || grantResults.length == 0) {
            interruptedRequests.add(requestCode);
            return;
        }
        switch (requestCode) {
            case 1: {
                // A denial finishes the activity, yet checkPermissionsAndStart still runs; with
                // that flag left false it cannot reach onReady.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraGranted = true;
                } else {
                    finish();
                }
                checkPermissionsAndStart();
            }
            break;

            case 4: {
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storageGranted = true;
                } else {
                    finish();
                }
                checkPermissionsAndStart();
            }
            break;

            case 5: {
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storageWriteGranted = true;
                } else {
                    finish();
                }
                checkPermissionsAndStart();
            }
            break;
        }
        // Each result replays at most one queued request, so a chain of interruptions is worked
        // off one dialog at a time.
        if (!isFinishing() && !interruptedRequests.isEmpty()) {
            PermissionRequestHelper.requestPermissionByIndex(activity, interruptedRequests.remove(0), permissionCallback);
        }
    }

    /**
     * Opening camera 0 and releasing it at once serves only as a probe; the real camera is opened
     * later by the controller in onResume.
     */
    private boolean checkCamera() {
        boolean isOpen = false;
        try {
            //检测相机权限是否打开
            Camera camera = Camera.open(0);//打开当前选定的摄像头
            camera.release();//释放摄像头
            onReady();
            isOpen = true;

        } catch (RuntimeException e) {
            e.printStackTrace();
            showCameraErrorDialog();
        }

        return isOpen;
    }


    private void checkPermissionsAndStart() {
        // All three flags must be true, so the views are built only after the last of the three
        // grants arrives, in whatever order.
        if (cameraGranted && storageGranted && storageWriteGranted) {
            onReady();
        }
    }

    private void showCameraErrorDialog() {
        UpdateDialog.UpdateDialogBuilder updateDialogBuilder = new UpdateDialog.UpdateDialogBuilder(activity);
        updateDialogBuilder.setTitle("提示");
        updateDialogBuilder.setMessage("照相机未启动,请设置允许开启摄像头");
        updateDialogBuilder.setDividerVisibility(View.GONE);
        // With cancel disabled, the only way out of the dialog is the button, which finishes the
        // activity.
        updateDialogBuilder.setCancelable(false);
        updateDialogBuilder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OpenModuleUserIdCardCameraActivity.this.finish();
            }
        });
        updateDialogBuilder.show();
    }

    /**
     * 获得权限后调用，初始化控件
     */
    private void onReady() {
        initViews();
    }

    /**
     * 开启预览
     */
    private void startPreview() {
        // onResume calls this before permissions may be granted, so it must do nothing until
        // initViews has bound the views.
        if (surfaceView == null) {
            return; // no views until the permissions are granted (onReady)
        }
        // 关闭闪光灯
        cameraController.setFlashMode("off");
        cameraController.applyPreviewSize();  // 限制尺寸协调性

        // 设置对焦模式
        cameraController.setFocusMode("continuous-picture");  // 设置连续自动对焦

        int defaultWidth = cameraController.getPreviewWidth();
        int defaultHeight = cameraController.getPreviewHeight();

        int width = defaultWidth;
        int height = defaultHeight;
        // scale is a percentage of the camera's preview size, starting at 100%.
        float scale = 100F;

        // 计算最大可拉伸比例
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // These locals shadow the fields and use the raw display size without the width/height
        // swap done in onCreate.
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // On one specific device, identified by manufacturer and model, the reported height is
        // replaced by 800 before fitting.
        if (Build.MANUFACTURER.equals("Lenovo") && Build.MODEL.equals("IdeaTabS2110AH")) {
            screenHeight = 800;
        }

        if (screenWidth > defaultWidth && screenHeight > defaultHeight) {
            // 判断放大,保留最后一个能完全放入屏幕的尺寸
            int scaledWidth = defaultWidth;
            int scaledHeight = defaultHeight;
            // Grows one percent at a time and keeps the last size that fits strictly inside the
            // screen. For a 640x480 preview on a 1280x720 screen, 149% gives 953x715; 150% gives
            // 960x720, where the height no longer fits, so 953x715 is kept.
            while (screenWidth > scaledWidth && screenHeight > scaledHeight) {
                scale++;  // 放大比例每次递增
                scaledWidth = (int) (defaultWidth * scale / 100.0);
                scaledHeight = (int) (defaultHeight * scale / 100.0);
                if (screenWidth > scaledWidth && screenHeight > scaledHeight) {
                    width = scaledWidth;
                    height = scaledHeight;
                }
            }
        } else {
            // 判断缩小
            while (screenWidth < width || screenHeight < height) {
                // 可缩小尺寸
                scale--;
                width = (int) (defaultWidth * scale / 100.0);
                height = (int) (defaultHeight * scale / 100.0);
            }
        }

        // 设置预览界面尺寸
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        surfaceView.getHolder().setFixedSize(width, height);
        surfaceView.setLayoutParams(layoutParams);
        surfaceHolder = surfaceView.getHolder();
        // The surface callbacks that open, bind and release the camera start only once this
        // registration is made.
        surfaceHolder.addCallback(this);  // 设置callback
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The viewfinder receives the same size as the surface, plus the current handler.
        viewfinderView.configure(width, height, handler);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 预览界面
        cameraLayout = (RelativeLayout) findViewById(R.id.rl_camera);

        // 初始化控件
        viewfinderView = (OpenModuleViewfinderView) findViewById(R.id.viewfinderView1);

        // 显示镜头,当启动此activity立即显示
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);

        // 提示文字
        tipText = (TextView) findViewById(R.id.textView1);

        View idBackgroundView = findViewById(R.id.ll_id_background);
        View peopleView = findViewById(R.id.iv_people);

        // 退出
        OpenModuleRotateImageView exit = (OpenModuleRotateImageView) findViewById(R.id.button1);
        // 添加事件
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 退出
                OpenModuleUserIdCardCameraActivity.this.finish();
            }
        });

        // 拍照
        OpenModuleRotateImageView capture = (OpenModuleRotateImageView) findViewById(R.id.button3);
        capture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 拍照
                handler.sendEmptyMessage(TAKE_PICTURE);
            }
        });

        // 设置提示信息
        SpannableStringBuilder builder;
        if (StoragePaths.isFrontSide()) {
            builder = new SpannableStringBuilder("请将身份证正面置于此区域内，避免反光");
            // 正面
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // Characters 5 to 7 are the word naming the side (正面 or 背面), shown in red inside the
            // otherwise unstyled tip.
            builder.setSpan(redSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipText.setText(builder);

            // The front side shows the people view, and the back side shows the ID background view
            // instead.
            peopleView.setVisibility(View.VISIBLE);
            idBackgroundView.setVisibility(View.GONE);
        } else {
            builder = new SpannableStringBuilder("请将身份证背面置于此区域内，避免反光");
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipText.setText(builder);

            peopleView.setVisibility(View.GONE);
            idBackgroundView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // 开启预览
        if (!cameraController.isOpen()) {
            cameraController.open();
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (holder.getSurface() == null) {
            // Surface尚未创建,直接返回
            return;
        }

        // Runs on every size or format change, so the preview is rebound to the holder and
        // restarted each time.
        surfaceHolder = holder;

        // 设置预览展示类
        cameraController.setPreviewDisplay(surfaceHolder);

        // 开启预览
        cameraController.startPreview();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Unregistering matters because startPreview adds this callback again on each resume.
        holder.removeCallback(this);
        // The camera is released as soon as the surface is gone; the next surfaceCreated or
        // onResume reopens it.
        cameraController.release();
        surfaceHolder = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Handler
    private final class CameraHandler extends Handler {

        private WeakReference<OpenModuleUserIdCardCameraActivity> activityRef;

        public CameraHandler(OpenModuleUserIdCardCameraActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes, including those onPause removes, fall through without effect.
            switch (msg.what) {
                case AUTO_DISCERN:
                    // A selectPhotoMode other than 0 finishes without processing. The front side
                    // uses the path in GlobalData.frontPhotoPath and the back side the one in
                    // GlobalData.backPhotoPath. An empty path leaves the activity open.
                    if (selectPhotoMode == 0) {
                        // 类型判断
                        if (StoragePaths.isFrontSide()) {
                        // 正面
                            if (!TextUtils.isEmpty(GlobalData.frontPhotoPath)) {
                                // The photo path comes from the static GlobalData fields, not from
                                // the message, so it must already be stored there for the current
                                // side.
                                handleCapturedImage(GlobalData.frontPhotoPath);
                            }
                        }

                        if (!StoragePaths.isFrontSide()) {
                        // 反面
                            if (!TextUtils.isEmpty(GlobalData.backPhotoPath)) {
                                handleCapturedImage(GlobalData.backPhotoPath);
                            }
                        }
                    } else {
                        finish();
                    }
                    break;
                case TAKE_PICTURE:
                    cameraController.takePicture();
                    break;
            }
        }
    }

    private void handleCapturedImage(String path) {
        // The file is compressed in place, since source and target are the same path, with ratio
        // used for both dimensions.
        boolean isSuccess = BitmapUtils.compressImageFile(activity, path, path, ratio, ratio);
        String base64 = "";
        try {
            // If encoding throws, picData stays an empty string; isSuccess reports only whether
            // compression succeeded.
            base64 = Base64Utils.encodeFileToBase64(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GlobalData.picInfo.picData = base64;
        GlobalData.picInfo.picType = "jpg";
        if (isSuccess) {
            GlobalData.picInfo.isSuccess = "1";
        } else {
            GlobalData.picInfo.isSuccess = "0";
        }

        // The caller gets the image only as Base64 in GlobalData.picInfo, because the file on disk
        // is deleted before finishing.
        PhotoStorage.deleteFile(path);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new handler and controller are built on every resume, because onPause releases the
        // previous camera. A camera that did not open shows the error dialog once the views are
        // there, instead of setting up the preview.
        handler = new CameraHandler(this);

        cameraController = new CameraController(getBaseContext(), handler,
                position, ratio);

        try {
            cameraController.open();
            cameraFailed = !cameraController.isOpen();
        } catch (Exception e) {
            e.printStackTrace();
            cameraFailed = true;
        }
        // Before initViews has run, surfaceView is null, so a failure shows no dialog and
        // startPreview simply returns.
        if (cameraFailed && surfaceView != null) {
            showCameraErrorDialog();
            return;
        }

        // 开启预览
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // 清空所有的事件和行为
            handler.removeMessages(AUTO_FOCUS);
            handler.removeMessages(UPLOAD_PICTURE);
            handler.removeMessages(AUTO_DISCERN);
            handler.removeMessages(DETECTION_CARD_ASYNC);

            // The null check covers a pause before onResume ever created the controller; an
            // exception from the release is logged rather than rethrown.
            if (cameraController != null) {
                cameraController.release();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    /**
     * The thread body opens the camera and applies its parameters; any exception marks
     * cameraFailed instead of propagating.
     */
    private Thread initThread = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                cameraController.open();
                cameraController.initParameters();
            } catch (Exception e) {
                e.printStackTrace();
                cameraFailed = true;
            }
        }
    });
}
