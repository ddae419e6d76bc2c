/*
 * Shows and edits the signed-in user's profile: it fetches user info from the backup login
 * service, fills in the avatar, phone number, nickname and password label, and caches the result
 * in preferences. An avatar change runs from a photo-choice option to a permission request, then a
 * camera or gallery intent, then onActivityResult. From there it goes through compressImage
 * (square crop, EXIF rotation, JPEG quality loop) and ends in a multipart upload whose success
 * redraws the avatar and posts HeadChangeEvent. passwordState, written only by showUserInfo,
 * decides whether the password row and logout lead to setting or changing a password.
 * clearUserSession wipes the stored credentials, posts LogoutEvent, and also runs when the info
 * request fails with code 9003 or 9001.
 */
package com.lormevio.stock.component.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lormevio.stock.ApiService.LoginService;
import com.lormevio.stock.ApiService.StockService;
import com.lormevio.stock.R;
import com.lormevio.stock.text.LogoutEvent;
import com.lormevio.stock.text.HeadChangeEvent;
import com.lormevio.stock.text.TextHolder;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.common.EventBus;
import com.lormevio.stock.component.activity.login.ChangePwdActivity;
import com.lormevio.stock.component.activity.login.SetPwdActivity;
import com.lormevio.stock.component.fragment.LoginSetPwdFragment;
import com.lormevio.stock.model.EmptyModel;
import com.lormevio.stock.model.GjjUserInfo;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.network.ApiClient;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.ActivityLifeEvent;
import com.lormevio.stock.ui.JZImageView;
import com.lormevio.stock.ui.PhotoChooseDialog;
import com.lormevio.stock.util.EasyPermission;
import com.lormevio.stock.util.AppInfoUtil;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.StringUtils;
import com.lormevio.stock.util.AnalyticsRecorder;
import com.lormevio.stock.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 个人中心界面
 */
public class UserCenterActivity extends BaseActivity implements PhotoChooseDialog.OnOptionSelectedListener, EasyPermission.PermissionCallback {

    /**
     * Avatar load options built in initData and applied by showUserInfo and uploadPhoto; with both
     * memory and disk cache off, each load fetches the image again instead of reusing a cached
     * copy for the same URL or path.
     */
    RequestOptions headPortraitOptions;

    @BindView(R.id.iv_head_portrait) JZImageView mHeadPortrait;
    @BindView(R.id.tv_about_pwd) TextView mAboutPwd;
    @BindView(R.id.usercenter_mobilenumber) TextView mPhoneNumber;
    @BindView(R.id.tv_nickname) TextView mNickName;
    @BindView(R.id.srf_refresh) SwipeRefreshLayout mRefreshLayout;

    private PhotoChooseDialog photoChooser;
    /**
     * Public DCIM directory, resolved once at construction; the camera is told to write
     * photo366.jpg here and onActivityResult reads it back from the same place.
     */
    private final String photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    private Unbinder unbinder;
    /**
     * 0 means the account has no login password; it stays 0 until showUserInfo stores the server
     * value, so before the first successful load the screen acts as if no password is set.
     */
    private int passwordState;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_usercenter;
    }

    /**
     * Avatar options: a default placeholder, no fade animation, the portrait transformation, and
     * no caching.
     */
    @Override
    protected void initData() {
        //设置加载图
        headPortraitOptions = new RequestOptions()
                .placeholder(R.drawable.stock_default_icon)
                .dontAnimate()
                .transform(new com.lormevio.stock.glide.PortraitTransformation())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    protected void initWidgets() {
        // All @BindView fields stay null until this bind, so every widget setup below depends on
        // it running first.
        unbinder = ButterKnife.bind(this);

        // The chooser shows no video option and reports the picked option to onOptionSelected.
        photoChooser = new PhotoChooseDialog(this);
        photoChooser.hideVideoOption();
        photoChooser.setOptionListener(this);
        //恢复默认头像
        int mDrawableResId = getResources().getIdentifier(PreferenceUtil.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY"), "drawable", getPackageName());
        // The drawable is looked up by the name stored under LOCAL_USER_INFO_DEFAULT_PHOTO_KEY,
        // which saveDefaultPhotoKey writes as a resource entry name; a server avatar loaded later
        // replaces it.
        Glide.with(this).load(Integer.valueOf(mDrawableResId)).into(mHeadPortrait);
        mHeadPortrait.setStroke(android.support.v4.content.ContextCompat.getColor(StockApplication.getAppContext(), R.color.color_white));

        mRefreshLayout.setColorSchemeResources(R.color.yellow_ffb35a);
        // Pull-to-refresh runs the same request as the first load, and its callbacks stop the
        // spinner.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
            }
        });

        //加载用户信息
        loadUserInfo();

        // Clicks on these five views are routed to onClick.
        bindClickIds(new int[]{R.id.iv_back, R.id.tv_login_out, R.id.tv_about_pwd, R.id.iv_head_portrait, R.id.tv_nickname});
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Fetches the info again when an existing instance is brought back with a new intent, so
        // returning here refreshes the screen.
        loadUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // The spinner is shown here, and onSuccess and onFailure both hide it.
        mRefreshLayout.setRefreshing(true);

        // The request is bound to the DESTROY lifecycle event, so its callbacks stop once the
        // activity is destroyed, and RxSchedulers sets the threads the request and callbacks run
        // on.
        RetrofitManager.getInstance().createBackupService(LoginService.class).getUserInfo()
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<GjjUserInfo>() {
                    @Override
                    public void onSuccess(GjjUserInfo gjjUserInfo, String message) {
                        mRefreshLayout.setRefreshing(false);
                        showUserInfo(gjjUserInfo);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        mRefreshLayout.setRefreshing(false);
                        // Only these two codes wipe the local session and show the server message;
                        // any other failure just stops the spinner.
                        if (code == 9003 || code == 9001) {
                            clearUserSession();
                            showToast(message);
                        }
                    }
                });
    }

    private void showUserInfo(GjjUserInfo userInfo) {
        // A null result leaves every view and cached value as it was.
        if (userInfo == null) {
            return;
        }
        //显示用户头像
        if (!TextUtils.isEmpty(userInfo.CICON)) {
            Glide.with(this).load(AppUtils.toAbsoluteUrl(userInfo.CICON)).apply(headPortraitOptions).into(mHeadPortrait);
        }
        //显示用户手机号
        mPhoneNumber.setText(userInfo.CMOBILENO);
        //显示用户昵称
        mNickName.setText(userInfo.UGCCNICKID);
        // Stored for later clicks: 0 shows "set password" text, and any other value shows "change
        // password".
        passwordState = userInfo.ISETPASS;
        if (passwordState == 0) {
            mAboutPwd.setText(R.string.set_login_pwd);
        } else {
            mAboutPwd.setText(R.string.change_login_pwd);
        }
        // Caches the whole object and the nickname; onClick reads the nickname back to seed the
        // nickname editor.
        PreferenceUtil.putObject("USER_INFO", userInfo);
        PreferenceUtil.putString("LOCAL_USER_NICKNAME", userInfo.UGCCNICKID);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.iv_back:
                finish();
                break;
            // Avatar tap: this branch only sets the chooser's title.
            case R.id.iv_head_portrait:
                //修改头像
                photoChooser.setTitle(getString(R.string.stock_user_center_choose_photo));
                break;
            case R.id.tv_about_pwd:
                //修改登录密码
                changeLoginPassword();
                break;
            case R.id.tv_login_out:
                //退出当前用户
                logout();
                break;
            case R.id.tv_nickname:
                // Opens the nickname editor with the cached nickname, or an empty string if none
                // is stored.
                UserNicknameActivity.start(this, PreferenceUtil.getString("LOCAL_USER_NICKNAME", ""));
                break;
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The logout event is recorded before either branch runs.
        AnalyticsRecorder.recordEvent(this, getString(R.string.yystock_logout));
        //未设置密码，开启设置账号密码界面
        if (passwordState == 0) {
            LoginSetPwdFragment.show(getSupportFragmentManager());
        } else {
            //关闭界面
            clearSessionAndFinish();
        }
    }

    /**
     * 清除用户信息并关闭界面
     */
    public void clearSessionAndFinish() {
        // The session is cleared before finish, so subscribers to LogoutEvent run while this
        // activity is still open.
        clearUserSession();
        finish();
    }

    /**
     * 修改密码
     */
    private void changeLoginPassword() {
        //默认没有设置密码，判断设置密码还是修改密码
        if (passwordState == 0) {
            // Records a different analytics event for each branch, then opens SetPwdActivity with
            // argument 0 or ChangePwdActivity.
            AnalyticsRecorder.recordEvent(this, getString(R.string.yystock_setpassword));
            //设置密码
            startActivity(SetPwdActivity.newIntent(this, 0));
        } else {
            AnalyticsRecorder.recordEvent(this, getString(R.string.yystock_updatepassword));
            startActivityByClass(ChangePwdActivity.class);
        }
    }

    /**
     * 清楚用户信息
     */
    public static void clearUserSession() {
        // Static, so it needs no instance: it blanks appId, accessToken, the cached user object
        // and the nickname, then posts LogoutEvent on the app's EventBus for subscribers to react.
        PreferenceUtil.putString("appId", "");
        PreferenceUtil.putString("accessToken", "");
        PreferenceUtil.putObject("USER_INFO", "");
        PreferenceUtil.putString("LOCAL_USER_NICKNAME", "");
        EventBus.getInstance().post(new LogoutEvent());
    }

    /**
     * 保存本地头像Key到preference
     */
    public static void saveDefaultPhotoKey() {
        // Writes only when no key is stored yet, so an existing choice is never overwritten; the
        // stored value is an entry name that initWidgets turns back into a drawable id.
        if (TextUtils.isEmpty(PreferenceUtil.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY"))) {
            //当前用户的默认头像
            PreferenceUtil.putString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY",AppUtils.getResourceEntryName(R.drawable.stock_default_icon));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind nulls the bound view fields, and the null check covers a destroy before
        // initWidgets bound them.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }


    /*
     * 图片选择操作,打开相机和相册需要相应的权限
     */
    @Override
    public void onOptionSelected(int option) {
        // Options 1 and 3 ask for storage and camera under code 123, which leads to takePhoto;
        // option 2 asks for storage only under code 124, which leads to pickPhoto; any other value
        // does nothing.
        switch (option) {
            case 1:
            case 3:
                EasyPermission.with(this)
                        .message("拍照需要相机和访问照片的权限")
                        .requestCode(123)
                        .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}).request();
                break;
            case 2:
                EasyPermission.with(this).message("需要访问照片的权限").requestCode(124).permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).request();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system result to EasyPermission, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // These codes must match the ones set in onOptionSelected, or the grant is ignored.
        switch (requestCode) {
            case 123:
                takePhoto();
                break;
            case 124:
                pickPhoto();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial, a dialog with settings and cancel buttons explains which permission the
        // avatar change needs.
        switch (requestCode) {
            case 123:
                EasyPermission.showSettingsRationale(this, "没有相机权限无法更换头像，请到设置中打开相机权限^-^", R.string.setting, R.string.cancel, null, perms);
                break;
            case 124:
                EasyPermission.showSettingsRationale(this, "没有访问照片权限无法更换头像，请到设置中打开存储空间权限^-^", R.string.setting, R.string.cancel, null, perms);
                break;
        }
    }

    /**
     * 主动调用相机(系统)
     */
    protected void takePhoto() {
        // The capture target is on external storage, so nothing is launched unless it is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast("无法访问SD卡");
            return;
        }

        //图片源文件
        File file = new File(photoDirectory, "photo366.jpg");

        //打开相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Size limit of 5 * 1024 * 1024 = 5,242,880 bytes passed to the camera app.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5 * 1024 * 1024L);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            // 适配Android 7.0文件权限，通过FileProvider创建一个content类型的Uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, AppInfoUtil.getFileProviderAuthority(), file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        // resolveActivity returns null when no app can handle image capture, which would otherwise
        // make startActivityForResult throw.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 10); // 每种方式的requestCode不一样，这样才能哪里返回用到的
        } else {
            showToast("手机中未安装拍照应用.");
        }
    }

    /**
     * 主动调用系统相册
     */
    protected void pickPhoto() {
        // ACTION_PICK on the external images collection, limited to image MIME types.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 11); // 每种方式的requestCode不一样，这样才能哪里返回用到的
        } else {
            showToast("手机中未安装相册应用");
        }
    }

    /**
     * 设置图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early, before any branch reads data, which may be
        // null then.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10: { // 拍照
                // The same fixed file the camera was told to write; each capture overwrites the
                // previous one.
                File file = new File(photoDirectory, "photo366.jpg");
                if (!file.exists()) {
                    showToastResId(R.string.get_picture_failed);
                    return;
                }
                // 往己经有的图片写入数据，并保存到一张新的图片中
                String compressPath = compressImage(file.getAbsolutePath(), "photo366_thumbnail.jpg", true);
                // uploadPhoto returns without a request when the path is blank.
                uploadPhoto(compressPath);
            }
            break;
            case 11: { // 从系统相册获取照片
                // A null Uri from the gallery is ignored without a message.
                Uri uri = data.getData();
                if (uri != null) {
                     /*
                     * 当选择的图片不在手机系统目录中，获取不到图片的绝对路径，可以用如下办法解决：
					 */
                    String localPath = getImagePath(uri);
                    if (localPath == null) {
                        showToastResId(R.string.get_picture_failed);
                        return;
                    }
                    File localFile = new File(localPath);
                    // Rejects gallery files over 5,242,880 bytes before any decoding.
                    if (localFile.length() > 5 * 1024 * 1024) {
                        showToast("图片尺寸不能超过5M");
                        return;
                    }
                    String compressPath = compressImage(localPath, "photo366_thumbnail.jpg", true);
                    uploadPhoto(compressPath);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 将大于200K的图片裁剪成正方形并压缩到200K以内，返回压缩后的文件路径
     */
    private String compressImage(String imagePath, String fileName, boolean correctRotation) {
        // Files of at most 204,800 bytes (200 KB) are returned unchanged, with no square crop and
        // no rotation fix.
        File file = new File(imagePath);
        long size = file.length();
        if (size <= 200 * 1024) {
            return imagePath;
        }
        if (size == 0) {
            return null;
        }
        // Output goes to the app cache under a fixed name, so each call overwrites the last
        // result; if the file can't be opened, the original path is returned.
        File outputFile = new File(getCacheDir(), fileName);
        OutputStream os;
        try {
            os = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            return imagePath;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating pixels; a zero dimension means
        // the file could not be decoded, so the original path is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth == 0 || options.outHeight == 0) {
            return imagePath;
        }
        int expectWidth;
        int expecrtHeight;
        // The square edge is the shorter side: a 4000x3000 photo gives 3000.
        if (options.outWidth > options.outHeight) {
            expectWidth = options.outHeight;
            expecrtHeight = options.outHeight;
        } else {
            expectWidth = options.outWidth;
            expecrtHeight = options.outWidth;
        }

        options.outWidth = expectWidth;
        options.outHeight = expecrtHeight;
        int reqWidth = 200;
        int reqHeight = 200;
        // Sample size is the edge divided by 200, rounded up; 3000 gives 15, and BitmapFactory
        // rounds down to a power of two, so it decodes at 1/8 scale, for example 500x375.
        options.inSampleSize = (int) Math.max(Math.ceil(expectWidth * 1f / reqWidth), Math.ceil(expecrtHeight * 1f / reqHeight));
        options.inJustDecodeBounds = false;

        // Decoding ignores EXIF orientation, so the square crop is rotated afterwards by the angle
        // from readExifRotation when asked.
        Bitmap bitmap = cropToSquare(BitmapFactory.decodeFile(imagePath, options));
        if (correctRotation) {
            int saveRotateValue = readExifRotation(imagePath);
            bitmap = rotateBitmap(saveRotateValue, bitmap);
        }
        // Starts at quality 100 and drops by 10 per pass, re-encoding into the reset buffer until
        // the JPEG is at most 204,800 bytes.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        size = output.toByteArray().length;
        while (size > 200 * 1024) {
            quality -= 10;
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            size = output.toByteArray().length;
        }
        try {
            // Writes the final bytes to the cache file; an IO error is only logged, and the output
            // path is still returned.
            os.write(output.toByteArray());
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Frees the bitmap's pixels; only the written file is used from here on.
        bitmap.recycle();
        return outputFile.getAbsolutePath();
    }

    /**
     * 获取图片文件旋转的角度
     *
     * @param filepath 图片路径
     */
    public static int readExifRotation(String filepath) {
        // If the EXIF data can't be read, orientation stays normal and the result is 0.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int degree = 0;
        // Only the three plain rotations map to degrees; mirrored or other orientation values give
        // 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }

    /**
     * Returns null for a null bitmap; otherwise it builds a rotated, filtered copy, and for 90 or
     * 270 degrees the width and height are swapped.
     */
    public static Bitmap rotateBitmap(int rotateDegree, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }


    /**
     * 将图片剪裁成正方形
     */
    private Bitmap cropToSquare(Bitmap srcBitmap) {
        if (srcBitmap == null) {
            return null;
        }
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        // The target is one pixel less than the shorter side: 500x375 gives 374, so the
        // scale-and-crop branch below runs for any non-empty bitmap.
        int expectSize = Math.min(srcWidth, srcHeight) - 1;
        Bitmap scaledBitmap;
        if (srcWidth > expectSize && srcHeight > expectSize) {
            int scaledWidth;
            int scaledHeight;
            // The longer side is scaled in the same ratio: 500 * 374 / 375 = 498 in integer math,
            // and the shorter side becomes 374.
            scaledWidth = Math.max(srcWidth, srcHeight) * expectSize / Math.min(srcWidth, srcHeight);
            scaledHeight = expectSize;

            int wSpace;
            int hSpace;

            // For landscape, the scaled size is 498x374; for portrait, the same numbers are
            // swapped to 374x498, so the longer side always takes the larger value.
            if (srcWidth > srcHeight) {
                wSpace = scaledWidth;
                hSpace = scaledHeight;
            } else {
                wSpace = expectSize;
                hSpace = scaledWidth;
            }

            try {
                scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, wSpace, hSpace, true);
            } catch (Exception e) {
                return null;
            }

            // Centres the square: for 498x374, x = (498 - 374) / 2 = 62 and y = 0.
            int xOffset = (wSpace - expectSize) / 2;
            int yOffset = (hSpace - expectSize) / 2;

            try {
                // A failed scale or crop returns null, and callers must handle a null bitmap.
                srcBitmap = Bitmap.createBitmap(scaledBitmap, xOffset, yOffset, expectSize, expectSize);
                scaledBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }
        return srcBitmap;
    }

    /**
     * 获取采用系统相册修改头像的图片路径
     */
    private String getImagePath(Uri uri) {
        String imagePath = null;
        if (uri.toString().startsWith("file:///")) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uri.getPath(), options);
                imagePath = uri.getPath();
            } catch (Exception e) {
                showToast("无法读取该文件夹图片，请选择其他图片");
            }
        } else {
            // Other Uris are resolved through the MediaStore DATA column; a null cursor or empty
            // result gives null, which onActivityResult reports as a failed read.
            String[] projection = {android.provider.MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    imagePath = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA));
                }
                // 如果游标不关闭，将导致内存泄漏！
                cursor.close();
            }
        }
        return imagePath;
    }


    private void uploadPhoto(final String filePath) {
        // Skips the upload for a null or blank path.
        if (StringUtils.isBlank(filePath)) {
            return;
        }
        mRefreshLayout.setRefreshing(true);
        File file = new File(filePath);
        // 创建 RequestBody，用于封装构建RequestBody
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part bodyPart = MultipartBody.Part.createFormData("PhotoFile", file.getName(), requestFile);
        RetrofitManager.getInstance()
                .createBackupService(StockService.class)
                .uploadPhoto(bodyPart, ApiClient.getCommonParams())
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<EmptyModel>() {
                    @Override
                    public void onSuccess(EmptyModel emptyModel, String message) {
                        mRefreshLayout.setRefreshing(false);
                        showToast("头像上传成功!");
                        // After a successful upload, HeadChangeEvent is posted for other screens,
                        // and the local file is shown at once rather than fetching the new server
                        // URL.
                        EventBus.getInstance().post(new HeadChangeEvent());//成功上传头像,发出头像更新的事件

                        //Glide框架更新显示
                        Glide.with(UserCenterActivity.this).load(filePath).apply(headPortraitOptions).into(mHeadPortrait);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // The base observer's failure handling runs first; then the spinner stops
                        // and the server message is shown, or a fixed friendly error if there is
                        // none.
                        super.onFailure(code, message);
                        mRefreshLayout.setRefreshing(false);
                        showToastOrResId(message, R.string.stock_friendly_error_toast);
                    }
                });
    }


    /**
     * 更改昵称成功，保存并更新界面昵称
     *
     * @param holder 更改后的昵称
     */
    @com.squareup.otto.Subscribe
    public void onChangeNickName(TextHolder holder) {
        // Otto subscriber for TextHolder events: it saves the new nickname to the same key onClick
        // reads and updates the label, without another server fetch.
        PreferenceUtil.putString("LOCAL_USER_NICKNAME", holder.getText());
        mNickName.setText(holder.getText());
    }
}
