/*
 * Shows one web page inside the app, using the URL, title and source screen read from intent
 * extras, and connects it to native features. Setup runs in order: initToolbar builds the title
 * bar and configures the WebView and its clients, then initListeners adds the JS bridge and loads
 * pageUrl. When the page asks for a file, a chooser callback is stored in a field and a picker
 * dialog opens. The request then goes through a permission check and an external camera, gallery
 * or video app, and onActivityResult hands the result back to that stored callback. The comeFrom
 * value decides where back navigation and finish() lead.
 */
package com.lormevio.stock.component.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.common.annotation.DoNotProguard;
import com.lormevio.stock.log.LogUtil;
import com.lormevio.stock.ui.PhotoChooseDialog;
import com.lormevio.stock.util.AppInfoUtil;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.DateUtil;
import com.lormevio.stock.util.EasyPermission;
import com.lormevio.stock.util.FileUtil;
import com.lormevio.stock.util.JsInterface;
import com.lormevio.stock.util.NetworkUtil;
import com.lormevio.stock.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * The EasyPermission callback is implemented here, so permission answers arrive in
 * onPermissionsGranted and onPermissionsDenied.
 */
public class WebActivity extends BaseActivity implements EasyPermission.PermissionCallback{

    /**
     * Created in initToolbar; initListeners, onKeyDown and onDestroy all use it and assume it is
     * already set.
     */
    private WebView webView;

    /**
     * Holds the COME_FROM extra. The value "StartActivity" turns off swipe-back, makes back open
     * StockMainActivity, and skips the relaunch in finish().
     */
    protected String comeFrom;
	private TextView titleView;
	/**
	 * Both come from intent extras in readExtras and are applied once in initListeners.
	 */
	private String pageUrl, pageTitle;
    private boolean initialized = false;
	private ProgressBar progressBar;

    /**
     * Pending answer for the single-Uri chooser path, which the older openFileChooser overloads
     * set. It is cleared after exactly one onReceiveValue call.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending answer for the Uri[] chooser path, which onShowFileChooser sets. It is also cleared
     * after it has been answered once.
     */
    private ValueCallback<Uri[]> filesCallback;

    private String photoSuffix;
    /**
     * Written by openCamera before the camera app starts, and read back in onActivityResult for
     * result codes 10, 12 and 13.
     */
    private String cameraImagePath;
    private PhotoChooseDialog choiceDialog;
    /**
     * Set by showPickerDialog and read later, once the activity result arrives. It decides whether
     * results go to a chooser callback (true) or to the js camera/gallery flow, code 10.
     */
    private boolean fromChooser;
    /**
     * Only onShowFileChooser passes true, so this flag picks the Uri[] result codes (12, 15, 17)
     * over the single-Uri codes (13, 14, 16).
     */
    private boolean captureEnabled;

    private final String fileScheme = "file://";

    /**
     * Target file for the video app, set by openVideoRecorder and read for result codes 16 and 17.
     */
    private File videoFile;

    @Override
    protected boolean enableSwipeBack() {
        // Swipe-back is off when the page was opened from StartActivity, so the user leaves
        // through the back paths that open StockMainActivity.
        return !"StartActivity".equals(comeFrom) && super.enableSwipeBack();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

	@Override
	protected void initToolbar() {
        setupTitleBar();

        webView = findViewById(R.id.webView);
        configureWebView(webView);
        // PageViewClient decides which URLs stay inside this view and controls when the progress
        // bar is shown.
        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // The second setWebChromeClient call replaces the first. FileChooserChromeClient extends
        // ProgressChromeClient, so progress updates and popup windows still work alongside file
        // choosing and geolocation.
        webView.setWebChromeClient(new FileChooserChromeClient());
        // Downloads are not saved here; the URL is passed to whatever app handles ACTION_VIEW for
        // it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

        progressBar = findViewById(R.id.progress_bar);
	}

    private void setupTitleBar() {
        titleView = findViewById(R.id.web_title);
        View backView = findViewById(R.id.iv_back);
        // From StartActivity, the title-bar back button opens the main screen before closing.
        // Otherwise it only closes, and finish() then opens the main screen.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("StartActivity".equals(comeFrom)) {
                    startActivityByClass(StockMainActivity.class);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void initListeners() {

        // The bridge is added before loadUrl so the first page can use it. webView, titleView and
        // pageUrl must already be set by initToolbar and readExtras.
        addJsBridge();
		//--------------------------------------------------
		// 设置页面url与标题
		//--------------------------------------------------
		webView.loadUrl(pageUrl);
		titleView.setText(pageTitle);
	}

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void addJsBridge() {
        //--------------------------------------------------
        // 添加混合模式中js 接口
        //--------------------------------------------------
		JsInterface jsInterface = new JsInterface(this);
        // Page scripts reach JsInterface as window.StockAndroid. This includes pages reached
        // through links, because PageViewClient loads http(s) links in this same view.
        webView.addJavascriptInterface(jsInterface, "StockAndroid");
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent only refreshes the fields. The page already shown is not reloaded with the
        // new URL.
        readExtras(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        readExtras(intent);
    }

    /**
     * A null intent leaves the earlier values untouched. A missing extra sets its field to null.
     */
    private void readExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        pageUrl = intent.getStringExtra("WEBPAGE_URL");
        pageTitle = intent.getStringExtra("WEBPAGE_TITLE");
        comeFrom = intent.getStringExtra("COME_FROM");
    }

    @SuppressLint("setJavaScriptEnabled")
    private void configureWebView(WebView mWebView) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and newer, http subresources on https pages are blocked. Older versions
            // keep their default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The cache mode is chosen once, when the view is set up. Offline, the view serves only
        // cached content and does not try the network.
        if ( NetworkUtil.isNetworkAvailable() ) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
    }

    /**
     * The two flags are stored first because they are read later, after the permission step and
     * the external app return, to choose request codes and the callback.
     */
    private void showPickerDialog(boolean fromChooser, boolean captureEnabled) {
        this.fromChooser = fromChooser;
        this.captureEnabled = captureEnabled;
        // One dialog is reused, but its listeners are replaced on each call so they use the latest
        // flags.
        if (choiceDialog == null) {
            choiceDialog = new PhotoChooseDialog(this);
        }
        // Option 1 takes a photo (request code 100), option 2 opens the gallery (101), and option
        // 3 records video (99). Each starts with a permission request.
        choiceDialog.setOptionListener(new PhotoChooseDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int flag) {
                switch (flag) {
                    case 1:
                        requestCameraPermission(100);
                        break;
                    case 2:
                        requestGalleryPermission();
                        break;
                    case 3:
                        requestCameraPermission(99);
                        break;
                }
            }
        });

        // Dismissing the dialog answers any pending chooser with null, so the page's file input
        // can be used again.
        choiceDialog.setCancelCallback(new PhotoChooseDialog.OnDismissCallback() {
            @Override
            public void onDismissed() {
                resetFileCallbacks();
            }
        });
        choiceDialog.setTitle("选择照片");
    }

    /**
     * Gallery access asks only for storage permission. Success leads to openGallery through
     * request code 101.
     */
    private void requestGalleryPermission() {
        EasyPermission.with(this).message("需要访问照片的权限")
                .requestCode(101)
                .permissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .request();
    }

    /**
     * The camera and video paths both need storage and camera permission. The request code (100
     * for photo, 99 for video) picks what opens after the grant.
     */
    private void requestCameraPermission(int requestCode) {
        EasyPermission.with(this).message("拍照需要相机和访问照片的权限")
                .requestCode(requestCode)
                .permissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"})
                .request();
    }

    /**
     * Null is the "nothing chosen" answer for both callback types. Each callback is cleared after
     * answering, so a second call does nothing.
     */
    private void resetFileCallbacks() {
        if (filesCallback != null) {
            filesCallback.onReceiveValue(null);
            filesCallback = null;
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results answer only the chooser flow. The js flow (code 10) returns
        // without any callback.
        if (resultCode != Activity.RESULT_OK) {
            if (fromChooser) {
                resetFileCallbacks();
            }
            return;
        }

        String filePath;
        switch (requestCode) {
            // Code 10 serves both the js camera and the js gallery. With null data, the camera
            // wrote to cameraImagePath through EXTRA_OUTPUT; otherwise data carries a picked image
            // URI.
            case 10: // js 相机回调
                LogUtil.debug("js 相机回调");
                if (data == null) {
                    filePath = createThumbnail(cameraImagePath, "photo367_thumbnail_" + photoSuffix + ".jpg", true);
                    noOp(filePath, cameraImagePath);
                } else {
                    Uri uri = data.getData();
                    if (uri == null) {
                        showToast("获取图片失败");
                        return;
                    }
                    String picFilePath = FileUtil.getRealPathFromURI(context, uri);
                    if (StringUtils.isBlank(picFilePath)) {
                        showToast("获取图片失败");
                        return;
                    }
                    File picFile = new File(picFilePath);
                    String path = picFilePath;
                    // Files over 2 MiB (2,097,152 bytes) are first reduced by
                    // createLargeThumbnail. createThumbnail then brings the result under 500 KiB.
                    if (picFile.length() > 2*1024*1024) { // 如果拍照大于2M, 先生成一张2M以内的图片
                        path = createLargeThumbnail(picFilePath, "photo367_thumbnail_temp_" + photoSuffix + ".jpg", true);
                    }
                    filePath = createThumbnail(path, "photo367_thumbnail_" + photoSuffix + ".jpg", true);
                    noOp(filePath, path);
                }
                break;
            case 11: // js 相簿回调
                LogUtil.debug("js 相册回调");
                // With no picked URI, this returns quietly without a toast.
                if (data == null || data.getData() == null) {
                    return;
                }

                String cropPath = FileUtil.getRealPathFromURI(this, data.getData());

                if (StringUtils.isBlank(cropPath)) {
                    showToast("获取图片失败");
                    return;
                }

                File cropedFile = new File(cropPath);
                // The limits follow the camera branch above: over 2 MiB goes through the large
                // pass, then every image goes through the 500 KiB pass.
                if (cropedFile.length() > 2*1024*1024) { // 如果拍照大于2M, 先生成一张2M以内的图片
                    cropPath = createLargeThumbnail(cropPath, "photo367_thumbnail_temp_" + photoSuffix + ".jpg", true);
                }
                filePath = createThumbnail(cropPath, "photo367_thumbnail_" + photoSuffix + ".jpg", true);
                noOp(filePath, cropPath);
                break;
            case 12: // >= 5.0 拍照回调
                LogUtil.debug(">=5.0 input file 拍照回调");
                if (filesCallback == null) {
                    return;
                }
                // The camera wrote the photo to cameraImagePath, so that path is returned as a
                // file URI and not taken from data.
                filesCallback.onReceiveValue(new Uri[]{Uri.parse( fileScheme + cameraImagePath)});
                filesCallback = null;
                break;
            case 13: // < 5.0 拍照回调
                LogUtil.debug("<5.0 input file 拍照回调");
                if (fileCallback == null) {
                    return;
                }
                // This is the single-Uri version of case 12, for the older openFileChooser
                // overloads.
                fileCallback.onReceiveValue(Uri.parse(fileScheme + cameraImagePath));
                fileCallback = null;
                break;
            case 14: // < 5.0 相册回调
                LogUtil.debug("<5.0 input file 相册回调");
                if (fileCallback == null) {
                    return;
                }
                String realPath = "";
                if (data != null) {
                    realPath = FileUtil.getRealPathFromURI(this, data.getData());
                }
                fileCallback.onReceiveValue(Uri.parse(fileScheme + realPath));
                fileCallback = null;
                break;
            case 15: // >= 5.0 相册回调
                LogUtil.debug(">=5.0 input file 相册回调");
                if (filesCallback == null) {
                    return;
                }
                if (data != null) {
                    String pickedPath = FileUtil.getRealPathFromURI(this, data.getData());
                    filesCallback.onReceiveValue(new Uri[]{Uri.parse(fileScheme + pickedPath)});
                } else {
                    filesCallback.onReceiveValue(null);
                }
                filesCallback = null;
                break;
            case 16: // <5.0 录像回调
                LogUtil.debug("<5.0 input file 录像回调");
                // A null videoFile means openVideoRecorder could not create the target, so there
                // is nothing to return.
                if (fileCallback == null || videoFile == null) {
                    return;
                }

                fileCallback.onReceiveValue(Uri.fromFile(videoFile));
                fileCallback = null;
                break;
            case 17: // >= 5.0 录像回调
                LogUtil.debug(">=5.0 input file 录像回调");
                if (filesCallback == null || videoFile == null) {
                    return;
                }

                filesCallback.onReceiveValue(new Uri[]{Uri.fromFile(videoFile)});
                filesCallback = null;
                break;
        }
    }

    /**
     * 生成压缩图片
     */
    private String createThumbnail(String originPath, String fileName, boolean needRotate) {
        // Images under 500 KiB (512,000 bytes) are returned as they are. Larger ones are
        // re-encoded into the cache dir under fileName, replacing any earlier file of that name.
        long originLength = new File(originPath).length();
        if(originLength < 500*1024) {
            return originPath;
        }

        if (originLength == 0) {
            return null;
        }

        File file = new File(getCacheDir(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("WebActivity","createThumbnail FileOutputStream failed");
            return originPath;
        }
        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the dimensions and allocates no pixels. A zero width or
        // height means the file could not be read as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originPath, options);
        if (options.outWidth == 0 || options.outHeight == 0) { //读不到图片，直接返回原始路径
            return originPath;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        int shortSize = 500;
        // The sample size is the larger ceiling of each side divided by 500. For example,
        // 4032x3024 gives max(ceil(8.064), ceil(6.048)) = 9, so the image decodes to about
        // 448x336.
        options.inSampleSize = (int) Math.max(Math.ceil(width * 1.0f / shortSize), Math.ceil(height * 1.0f / shortSize));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(originPath, options);
        if (needRotate) {
            // The image is rotated by its EXIF orientation before encoding, because the JPEG
            // written below carries no orientation of its own.
            int degree = UserCenterActivity.readExifRotation(originPath);
            bitmap = UserCenterActivity.rotateBitmap(degree, bitmap);
        }
        int quality = 100; //原图100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, arrayStream);
        byte[] byteArray = arrayStream.toByteArray();
        // Quality drops by 2 from 100 on each pass, re-encoding into the same reset buffer, until
        // the JPEG is at most 512,000 bytes.
        while (byteArray.length > 500*1024) {
            quality = quality - 2;
            arrayStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, arrayStream);
            byteArray = arrayStream.toByteArray();
        }
        try {
            out.write(byteArray);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
        // The returned path points into the cache dir, not to the source file.
        return file.getAbsolutePath();
    }

    /**
     * 生成压缩大图 > 2M
     */
    private String createLargeThumbnail(String originPath, String fileName, boolean needRotate) {
        // This is the same method as createThumbnail but with a 2 MiB limit and a 4000-pixel
        // sampling bound. It only acts on files larger than 2,097,152 bytes.
        long originLength = new File(originPath).length();
        if(originLength <= 2 * 1024 * 1024) {
            return originPath;
        }

        if (originLength == 0) {
            return null;
        }

        File file = new File(getCacheDir(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("WebActivity","createThumbnail FileOutputStream failed!");
            return originPath;
        }
        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originPath, options);
        if (options.outWidth == 0 || options.outHeight == 0) { //读不到图片，直接返回原始路径
            return originPath;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        int shortSize = 4000;
        // For example, 8000x6000 gives max(ceil(2.0), ceil(1.5)) = 2, so the image decodes to
        // about 4000x3000.
        options.inSampleSize = (int) Math.max(Math.ceil(width * 1.0f / shortSize), Math.ceil(height * 1.0f / shortSize));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(originPath, options);
        if (needRotate) {
            int degree = UserCenterActivity.readExifRotation(originPath);
            bitmap = UserCenterActivity.rotateBitmap(degree, bitmap);
        }
        int quality = 100; //原图100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, arrayStream);
        byte[] byteArray = arrayStream.toByteArray();
        // Quality keeps dropping by 2 until the encoded bytes are at most 2,097,152.
        while (byteArray.length > 2 * 1024 * 1024) {
            quality = quality - 2;
            arrayStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, arrayStream);
            byteArray = arrayStream.toByteArray();
        }
        try {
            out.write(byteArray);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
        return file.getAbsolutePath();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The raw result is handed to EasyPermission, and this class gets it back through the
        // PermissionCallback methods below.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 100 opens the photo camera. The check below then matches only 99 for video or 101
        // for the gallery.
        if (requestCode == 100) {
            openCamera();
        }

        if (requestCode == 99) {
            openVideoRecorder();
        }else {
            if (requestCode == 101) {
                openGallery();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The page's file input gets its empty answer, so it can ask again.
        if (fromChooser) {
            resetFileCallbacks();
        }
        // Each code gets a prompt pointing to system settings, because the dialog's own request
        // was refused.
        switch (requestCode) {
            case 99:
                EasyPermission.showSettingsRationale(this, "没有录像权限，请到设置中打开相机权限^-^",
                        R.string.setting, R.string.cancel, null, perms);
                break;
            case 100:
                EasyPermission.showSettingsRationale(this, "没有拍照权限，请到设置中打开相机权限^-^",
                        R.string.setting, R.string.cancel, null, perms);
                break;
            case 101:
                EasyPermission.showSettingsRationale(this, "没有访问照片权限，请到设置中打开存储空间权限^-^",
                        R.string.setting, R.string.cancel, null, perms);
                break;
        }
    }

    private void openGallery() {
        // The picker is limited to images in external MediaStore storage.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        // Without an app that can pick images, only a toast is shown. Any pending chooser callback
        // stays open until the dialog is dismissed or another result arrives.
        if ( pick.resolveActivity(getPackageManager()) != null ) {
            // Chooser requests return 15 (Uri[]) or 14 (single Uri); the js flow returns 10.
            startActivityForResult(pick, fromChooser ?
                    (captureEnabled ? 15 : 14)
                    : 10);
        } else {
            showToast("手机中未安装相册应用");
        }
    }

    private void openCamera() {
        if ( !AppUtils.isExternalStorageMounted() ) {
            showToast("无法访问SD卡");
            return;
        }

        // The photo is saved in the shared DCIM/Camera folder under a yyyyMMdd_HHmmss name. Two
        // photos taken in the same second get the same path.
        cameraImagePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/DCIM/Camera/" + DateUtil.formatDate(new Date(), "yyyyMMdd_HHmmss") + ".jpg";
        File file = FileUtil.createFile(cameraImagePath);
        if (file == null) {
            return;
        }

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.addCategory(Intent.CATEGORY_DEFAULT);
        // From Android N on, file URIs cannot be passed to other apps, so a FileProvider content
        // URI with read/write grants is used there.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            camera.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, AppInfoUtil.getFileProviderAuthority(), file));
            // The 5 MiB limit (5,242,880 bytes) is added only on the N+ path.
            camera.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5 * 1024 * 1024L);
        }
        if ( camera.resolveActivity(getPackageManager()) != null ) {
            // The mapping is 12 for Uri[], 13 for a single Uri, and 10 for the js flow. Cases 12
            // and 13 read cameraImagePath, not data.
            startActivityForResult(camera, fromChooser ?
                    (captureEnabled ? 12 : 13)
            : 10);
        } else {
            showToast("手机中未安装相机应用.");
        }
    }

    private void openVideoRecorder() {
        if ( !AppUtils.isExternalStorageMounted() ) {
            showToast("无法访问SD卡");
            return;
        }

        // This mirrors openCamera, with the video saved under DCIM/Video as a timestamped .mp4.
        videoFile = FileUtil.createFile(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/DCIM/Video/" + DateUtil.formatDate(new Date(), "yyyyMMdd_HHmmss") + ".mp4");

        if ( videoFile == null ) {
            return;
        }

        Intent camera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        camera.addCategory(Intent.CATEGORY_DEFAULT);
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        } else {
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            camera.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, AppInfoUtil.getFileProviderAuthority(), videoFile));
            camera.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5 * 1024 * 1024L);
        }
        if ( camera.resolveActivity(getPackageManager()) != null ) {
            // The mapping is 17 for Uri[], 16 for a single Uri, and 10 for the js flow. Case 10
            // handles this as a photo result.
            startActivityForResult(camera, fromChooser ?
                    (captureEnabled ? 17 : 16)
                    : 10);
        } else {
            showToast("手机中未安装相机应用.");
        }
    }

	/**
	 * Handles the progress bar and script-opened windows; FileChooserChromeClient adds its
	 * features on top.
	 */
	protected class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Any value from 1 to 99 updates the bar. Values 0 and 100 hide it, and onPageStarted
			// shows it again.
			if (newProgress > 0 && newProgress < 100) {
				progressBar.setProgress(newProgress);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new window is an extra WebView attached to the current view. Delivering it
            // through the transport message completes the page's window.open.
            WebView newPageWebView = new WebView(WebActivity.this);
            view.addView(newPageWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newPageWebView);
            resultMsg.sendToTarget();

            // Any navigation in the popup is sent to AppUtils.openUri and cancelled in the popup
            // itself. As a result, popups open outside this view.
            newPageWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    AppUtils.openUri(activity, url);
                    return true;
                }
            });
            return true;
        }
    }

    /**
     * The openFileChooser overloads override nothing; WebView looks them up by name on older
     * Android versions.
     */
    @DoNotProguard
    private class FileChooserChromeClient extends ProgressChromeClient {

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The prompt below cannot be dismissed, so one of its buttons always answers the
            // callback.
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // The user is asked each time; the answer is not kept for the origin.
            new AlertDialog.Builder(WebActivity.this)
                    .setMessage(origin + " 请求获取您的位置")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The middle argument grants access. The last argument, false, means
                            // the grant is not kept.
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true takes ownership of filePathCallback, so it must be answered exactly
            // once. resetFileCallbacks or onActivityResult does that.
            LogUtil.debug("onShowFileChooser 5.0+");
            // Callback used to send a selected file parameter. For Android 5.0+.
            WebActivity.this.filesCallback = filePathCallback;
            showPickerDialog(true, true);
            return true;
        }

        // For Android 2.2-2.3
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            // These overloads store the single-Uri callback and pass captureEnabled false, which
            // steers results to codes 13, 14 and 16.
            LogUtil.debug("openFileChooser [2.2, 2.3]");
            WebActivity.this.fileCallback = filePathCallback;
            showPickerDialog(true, false);
        }

        // For Android 3.0-4.0
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            LogUtil.debug("openFileChooser [3.0, 4.0]");
            WebActivity.this.fileCallback = filePathCallback;
            showPickerDialog(true, false);
        }

        // For Android 4.1
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            LogUtil.debug("openFileChooser [4.1, 4.3]");
            WebActivity.this.fileCallback = filePathCallback;
            showPickerDialog(true, false);
        }
    }

    /**
     * Keeps web links inside this view and sends other schemes to outside handlers.
     */
    protected class PageViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //--------------------------------------------------
            // 对常见协议进行拦截
            //--------------------------------------------------
            if ( AppUtils.isTelUri(url) ) {
                // Telephone links open the dialer, and the view does not load them.
                AppUtils.dialPhone(activity, url);
                return true;
            }else{
                // http and https links are loaded again by this same view, so they stay in-app and
                // add to its back history.
                if ( url.startsWith("https://") || url.startsWith("http://") ) {
                    view.loadUrl(url);
                    return true;
                }else{
                    // Other schemes go to AppUtils.openUri. Returning false also lets the WebView
                    // try to load the URL itself.
                    AppUtils.openUri(activity, url);
                    return false;
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.log(Log.INFO, "WebActivity", "onPageStarted: " + url);
            // This shows the bar that onProgressChanged and onPageFinished hide.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.log(Log.INFO, "WebActivity", "onPageFinished: " + url);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels the load, so pages with invalid TLS do not display.
            handler.cancel();
        }
    }

    // Intentionally empty
    private void noOp(String thumbnailPath, String sourcePath){
	}

	/**
	 * NEW_TASK lets callers that are not activities start this screen. Without COME_FROM, closing
	 * it opens StockMainActivity through finish().
	 */
	public static void launch(Context context, String title, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("WEBPAGE_URL", url);
		intent.putExtra("WEBPAGE_TITLE", title);
		context.startActivity(intent);
	}

    /**
     * Passing "StartActivity" as from changes the swipe-back, back-button and finish() behaviour.
     */
    public static void launchWithSource(Context context, String title, String url, String from) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("WEBPAGE_URL", url);
        intent.putExtra("WEBPAGE_TITLE", title);
        intent.putExtra("COME_FROM", from);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // Every close not from StartActivity starts StockMainActivity first. In the StartActivity
        // case, the back handlers have already started it.
        if (!"StartActivity".equals(comeFrom)) {
            Intent intent = new Intent(this, StockMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Coming from StartActivity, back opens the main screen and then closes. Otherwise the
        // default back handling runs, which calls finish() above.
        if ("StartActivity".equals(comeFrom)) {
            startActivityByClass(StockMainActivity.class);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the page's own history. Only when no history is
		// left does it fall to the activity's back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the activity's own destruction.
        AppUtils.destroyWebView(webView);
        super.onDestroy();
    }
}
