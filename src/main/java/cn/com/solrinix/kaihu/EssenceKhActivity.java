/*
 * Runs one photo or video capture chosen by the parcelable "data" extra. onCreate reads it, binds
 * the fragment manager, then requests the matching permission group and, once it is granted,
 * places a CameraFragment or VideoFragment into R.id.fl_camera. The fragment calls back
 * onPictureTaken or onVideoFinished, which builds a payload with PayloadBuilder, posts it to the
 * static PathListener on the main thread and finishes. requestPermissions stores the permission
 * list, rationale and callback on the activity so checkPermissions and the denial callback can use
 * them later.
 */
package cn.com.solrinix.kaihu;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.com.solrinix.kaihu.callbacks.PhotoListener;
import cn.com.solrinix.kaihu.callbacks.VideoListener;
import cn.com.solrinix.kaihu.bean.KhDataBean;
import cn.com.solrinix.kaihu.util.PayloadBuilder;
import cn.com.solrinix.kaihu.permissions.PermissionGroups;
import cn.com.solrinix.kaihu.permissions.PermissionRequester;
import cn.com.solrinix.kaihu.log.Logger2;
import cn.com.solrinix.kaihu.recorder.CameraFragment;
import cn.com.solrinix.kaihu.recorder.VideoFragment;
import cn.com.solrinix.kaihu.easypro.AfterPermissionGranted;
import cn.com.solrinix.kaihu.easypro.EasyPermissions;
import cn.com.solrinix.sdk.kaihu.R;

import java.util.List;

public class EssenceKhActivity extends Activity implements PhotoListener, VideoListener, PermissionRequester, EasyPermissions.PermissionCallbacks {

    private String tag = getClass().getSimpleName();
    private FragmentManager fragmentManager;
    private FrameLayout fragmentContainer;
    private CameraFragment photoFragment;
    private VideoFragment videoFragment;
    private KhDataBean khData;
    /**
     * Static, so one listener serves every instance and must be set before a result arrives; when
     * it is null, results are dropped but the activity still finishes.
     */
    private static PathListener sResultListener;

    private String photoBase64;
    private String photoPath;
    private long photoSize;

    private String videoPath;
    private long videoSize;
    private String videoBase64;

    // permission
    private String rationale;
    /**
     * Set by requestPermissions and read by checkPermissions and onPermissionsDenied; only one
     * pending request is kept, and a second call overwrites the first.
     */
    private String[] permissions;
    private PermissionCallback permissionCallback;

    // 是否是拍照模式
    private boolean isPictureMode = false;
    // 是否是视频模式
    private boolean isVideoMode = false;
    // 主线程handler
    final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

    /**
     * The order matters: khData and fragmentManager must be set before initCaptureMode, because
     * when the permissions are already held the grant callback commits a fragment transaction
     * before requestPermissions returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essence_kh);
        // With no extras, khData stays null and initCaptureMode then throws on getType.
        loadArguments(getIntent().getExtras());
        bindViews();
        initCaptureMode();
    }

    /**
     * Only the exact type strings "picture" and "video" start a capture; any other type leaves the
     * container empty. For photos, "front" or "behind" picks the camera, and any other side keeps
     * CameraFragment's own default.
     */
    private void initCaptureMode() {
        if (khData.getType().equals("picture")) {
            isPictureMode = true;
            photoFragment = new CameraFragment();
            if (khData.getCameraSide().equals("front")) {
                photoFragment.setUseBackCamera(false);
            } else if (khData.getCameraSide().equals("behind")) {
                photoFragment.setUseBackCamera(true);
            }
            photoFragment.setPhotoListener(this);
            // permission and then take a photo
            requestPermissions(PermissionGroups.PHOTO, getString(R.string.rationale_im_camera), new PermissionCallback() {
                @Override
                public void onGranted(String[] permissions) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.fl_camera, photoFragment)
                            .commit();
                    Logger2.info(tag, "打开拍照");
                }
                @Override
                public void onDenied() {
                    finish();
                }
            });
        } else if (khData.getType().equals("video")) {
            isVideoMode = true;
            videoFragment = new VideoFragment();
            // 录制时长
            videoFragment.setMaxDuration(khData.getDuration());
            // Video always records with the front camera; cameraSide is not read in this branch.
            videoFragment.setUseBackCamera(false);
            videoFragment.setVideoListener(this);
            // permission and then record a video
            requestPermissions(PermissionGroups.VIDEO, getString(R.string.rationale_im_video), new PermissionCallback() {
                @Override
                public void onGranted(String[] permissions) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.fl_camera, videoFragment)
                            .commit();
                }
                @Override
                public void onDenied() {
                    finish();
                }
            });
        }
    }

    private void loadArguments(Bundle arguments) {
        if (arguments != null) {
            khData = arguments.getParcelable("data");
        }
    }

    private void bindViews() {
        fragmentManager = getFragmentManager();
        fragmentContainer = findViewById(R.id.fl_camera);
    }

    @Override
    public void onPictureTaken(Bitmap bitmap, boolean success) {
        // Only a non-null bitmap with success true is reported. A null bitmap with false shows
        // the toast and removes the fragment. Any other combination just finishes.
        if (bitmap != null && success) {
            photoPath = photoFragment.getPhotoPath();
            photoSize = photoFragment.getPhotoSize();
            photoBase64 = photoFragment.getPhotoBase64();
            if (sResultListener != null) {
                // The photo payload carries the file path as its last field, with "1" and the byte
                // size written as a decimal string.
                notifyListener(PayloadBuilder.build(khData.getRequestId(), "1", photoSize + "", photoPath));
            }
        } else if (bitmap == null && !success) {
            Toast.makeText(this, "请检查是否有开启拍照权限", Toast.LENGTH_LONG).show();
            fragmentManager.beginTransaction()
                    .remove(photoFragment)
                    .commit();
        }
        finish();
    }

    @Override
    public void onVideoFinished(String previewImage, boolean success) {
        // Cleared before anything else, so the flag is false even if the rest of this method
        // throws.
        isVideoMode = false;
        // Exceptions from the fragment getters or the post are only logged; finish is then skipped
        // and the activity stays open.
        try {
            if (success && previewImage != null) {
                videoBase64 = videoFragment.getVideoBase64();
                videoSize = videoFragment.getVideoSize();
                videoPath = videoFragment.getVideoPath();
                if (sResultListener != null) {
                    Logger2.debug(tag, "videoSize==" + videoSize + "  videoPath==" + previewImage + "  videoBase64==" + videoBase64);
                    // Unlike the photo case, the last field is the Base64 video data, not its
                    // path.
                    notifyListener(PayloadBuilder.build(khData.getRequestId(), "1", videoSize + "", videoBase64));
                }
            } else if (!success && previewImage == null) {
                Toast.makeText(this, "请检查是否有开启拍照权限", Toast.LENGTH_LONG).show();
                fragmentManager.beginTransaction()
                        .remove(videoFragment)
                        .commit();
            }
            finish();
            Logger2.info(tag, "onTakeVideoFinish");
        } catch (Exception e) {
            Logger2.debug(tag, "出问题了" + e.toString());
        }
    }

    /**
     * Runs the listener as a later main-looper message, so when the callback arrives on the main
     * thread it is delivered after finish(); sResultListener is read again at run time.
     */
    private void notifyListener(final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sResultListener.onPathReady(path);
            }
        });
    }

    /**
     * Replaces the single listener shared by all instances; null stops delivery.
     */
    public static void setResultListener(PathListener resultListener) {
        EssenceKhActivity.sResultListener = resultListener;
    }

    /**
     * Stores the request first because checkPermissions takes no arguments and reads these fields.
     */
    @Override
    public void requestPermissions(String[] permissions, String rationale, PermissionCallback callback) {
        this.permissions = permissions;
        this.rationale = rationale;
        this.permissionCallback = callback;

        checkPermissions();
    }

    /**
     * When every permission is held, onGranted runs directly; otherwise a request starts with code
     * 0x89, the same code the annotation carries. onPermissionsGranted is empty, so after a grant
     * the capture starts only if this method is called again.
     */
    @AfterPermissionGranted(0x89)
    private void checkPermissions() {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            if (permissionCallback != null)
                permissionCallback.onGranted(permissions);
        } else {
            EasyPermissions.requestPermissions(this, rationale, 0x89, permissions);
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {


    }

    /**
     * Any denial finishes the activity through the stored callback; this assumes
     * requestPermissions ran first, or permissionCallback is null.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        permissionCallback.onDenied();
    }

    /**
     * Hands the system result to EasyPermissions, which dispatches it to the granted and denied
     * callbacks on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Receives the PayloadBuilder string on the main thread.
     */
    public interface PathListener {
        void onPathReady(String result);
    }

}
