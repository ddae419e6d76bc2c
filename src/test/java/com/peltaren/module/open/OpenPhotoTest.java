package com.peltaren.module.open;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltaren.module.open.activity.OpenModuleUploadIdCardActivity;
import com.peltaren.module.open.activity.OpenModuleUploadPhotoCameraActivity;
import com.peltaren.module.open.activity.OpenModuleUserIdCardCameraActivity;
import com.peltaren.module.open.certificate.PhotoStorage;
import com.peltaren.module.open.util.BitmapUtils;
import com.peltaren.module.open.views.CameraController;
import com.peltaren.module.open.views.OpenModuleViewfinderView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenPhotoTest.JpegCamera.class)
public class OpenPhotoTest {
    /** the device's camera: a picture taken is the JPEG the test holds */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] jpeg;
        @RealObject
        Camera real;

        static boolean busy;

        /** a busy camera can't be opened, as another app holds it */
        @Implementation
        protected static Camera open(int cameraId) {
            if (busy) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, real);
        }
    }

    private OpenPage page;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        JpegCamera.jpeg = jpeg(640, 480);
        page = new OpenPage();
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** the picture the page got: a JPEG at most ratio wide */
    private static void assertPicture(JSONObject result, int ratio) throws Exception {
        assertEquals("1", result.getString("isSuccess"));
        assertEquals("jpg", result.getString("picType"));
        byte[] data = Base64.decode(result.getString("picData"), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertTrue(picture.getWidth() > 0 && picture.getWidth() <= ratio);
    }

    private ShadowActivity.IntentForResult started(Class<?> screen) {
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(111, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    @Test
    public void headPhotoGoesToThePage() throws Exception {
        String id = page.exec("UniaccountPluginOpen", "getCamera",
                "{\"position\":\"1\",\"purpose\":\"2\",\"isSelectPhoto\":\"0\",\"ratio\":\"300\"}");
        ShadowActivity.IntentForResult started = started(OpenModuleUploadPhotoCameraActivity.class);
        Activity camera = Robolectric.buildActivity(OpenModuleUploadPhotoCameraActivity.class, started.intent).setup().get();
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceView_head_photo);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // position 1: the front camera
        camera.findViewById(R.id.img_photo_confirm).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertPicture(page.result(id), 300);
    }

    @Test
    public void idCardCameraPhotoGoesToThePage() throws Exception {
        String id = page.exec("UniaccountPluginOpen", "getCamera",
                "{\"position\":\"0\",\"purpose\":\"0\",\"isSelectPhoto\":\"0\",\"ratio\":\"400\"}");
        ShadowActivity.IntentForResult started = started(OpenModuleUserIdCardCameraActivity.class);
        Activity camera = Robolectric.buildActivity(OpenModuleUserIdCardCameraActivity.class, started.intent).setup().get();
        assertEquals("请将身份证正面置于此区域内，避免反光", ((TextView) camera.findViewById(R.id.textView1)).getText().toString());
        camera.findViewById(R.id.button3).performClick();
        OpenPage.idle();
        assertTrue(camera.isFinishing());
        // a later call in between doesn't take the picture's answer
        String other = page.exec("UniaccountPluginOpen", "getSDKVer", "");
        assertEquals("2", page.result(other).getString("versionCode"));
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertPicture(page.result(id), 400);
    }

    @Test
    public void idCardCameraWithoutCameraPermissionAsksThenCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity camera = Robolectric.buildActivity(OpenModuleUserIdCardCameraActivity.class, new Intent()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        camera.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(camera.isFinishing());
    }

    @Test
    public void cameraScreensAskForEachMissingPermissionInTurn() {
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Class<? extends Activity> screen : Arrays.asList(OpenModuleUserIdCardCameraActivity.class, OpenModuleUploadPhotoCameraActivity.class)) {
            // storage, asked while the camera's dialog is open, is asked again after its answer
            Activity camera = Robolectric.buildActivity(screen, new Intent()).setup().get();
            assertFalse(camera.isFinishing());
            Intent dialog = shadowOf(camera).getNextStartedActivityForResult().intent;
            assertEquals(Manifest.permission.CAMERA, dialog.getStringArrayExtra(names)[0]);
            shadowOf(camera).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra(names, new String[]{Manifest.permission.CAMERA})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
            dialog = shadowOf(camera).getNextStartedActivityForResult().intent;
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, dialog.getStringArrayExtra(names)[0]);
            assertFalse(camera.isFinishing());
        }
    }

    @Test
    public void galleryPictureGoesToThePage() throws Exception {
        String id = page.exec("UniaccountPluginOpen", "getCamera",
                "{\"position\":\"1\",\"purpose\":\"1\",\"isSelectPhoto\":\"1\",\"ratio\":\"200\"}");
        ShadowActivity.IntentForResult started = started(OpenModuleUploadIdCardActivity.class);
        Activity chooser = Robolectric.buildActivity(OpenModuleUploadIdCardActivity.class, started.intent).setup().get();
        assertEquals("上传身份证反面", ((TextView) chooser.findViewById(R.id.select_title_activity)).getText().toString());
        // "take photo" opens the ID card camera facing the way the page asked
        chooser.findViewById(R.id.tv_take_photo_activity).performClick();
        Intent cameraIntent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(1, cameraIntent.getIntExtra("position", 0));
        chooser.findViewById(R.id.tv_pick_photo_activity).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // a picker's content: no file path, only its stream
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(chooser.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(800, 500)));
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(chooser.isFinishing());
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertPicture(page.result(id), 200);
    }

    @Test
    public void compressingIntoAMissingFolderFails() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.jpg");
        Files.write(source.toPath(), jpeg(640, 480));
        String missing = new File(source.getParentFile(), "missing/out.jpg").getPath();
        assertFalse(BitmapUtils.compressImageFile(null, source.getPath(), missing, 300, 300));
        assertTrue(BitmapUtils.compressImageFile(null, source.getPath(), source.getPath(), 300, 300));
    }

    @Test
    public void smallPictureSizeTakesThePreviewsRatio() {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", "1280x720");
        parameters.set("picture-size-values", "1024x576,1280x960");
        camera.setParameters(parameters);
        new CameraController(camera).applyPreviewSize();
        assertEquals(720, camera.getParameters().getPreviewSize().height);
        assertEquals(576, camera.getParameters().getPictureSize().height);
        camera.release();
    }

    @Test
    public void finderIsTheFrameWithinThePassedArea() {
        OpenModuleViewfinderView viewfinder = new OpenModuleViewfinderView(RuntimeEnvironment.getApplication());
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        int width = windowManager.getDefaultDisplay().getWidth() - 40;
        int height = windowManager.getDefaultDisplay().getHeight() - 60;
        viewfinder.configure(width, height, null);
        Rect finder = viewfinder.getFinder();
        assertEquals(width, finder.left + finder.right, 1);
        assertEquals(height, finder.top + finder.bottom, 1);
    }

    @After
    public void cameraFree() {
        JpegCamera.busy = false;
    }

    private String headId;
    private ShadowActivity.IntentForResult headStarted;

    /** the page asks for a head photo from the camera at position: its screen, the surface made */
    private Activity headCamera(String position) {
        headId = page.exec("UniaccountPluginOpen", "getCamera",
                "{\"position\":\"" + position + "\",\"purpose\":\"2\",\"isSelectPhoto\":\"0\",\"ratio\":\"300\"}");
        headStarted = started(OpenModuleUploadPhotoCameraActivity.class);
        Activity camera = Robolectric.buildActivity(OpenModuleUploadPhotoCameraActivity.class, headStarted.intent).setup().get();
        OpenPage.idle();
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceView_head_photo);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return camera;
    }

    /** the photo taken on the head camera screen, as the page got it */
    private JSONObject headPhotoTaken(Activity camera) throws Exception {
        camera.findViewById(R.id.img_photo_confirm).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(page.activity).receiveResult(headStarted.intent, Activity.RESULT_OK, null);
        return page.result(headId);
    }

    @Test
    public void headCameraSwitchTurnsThePreviewForTheOtherCamera() {
        Activity camera = headCamera("1");
        // both sensors at 90 degrees (set again: the stand-in keeps a display orientation in its info)
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        camera.findViewById(R.id.img_change).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, shadowOf((Camera) ReflectionHelpers.getField(camera, "camera")).getDisplayOrientation());
    }

    @Test
    public void headCameraWithNoCameraAtThePositionSaysSo() {
        Activity camera = headCamera("2");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void smallHeadPictureIsCutInProportion() throws Exception {
        // a picture smaller than the screen: the mask's and the buttons' share of it is cut off
        JpegCamera.jpeg = jpeg(200, 150);
        JSONObject result = headPhotoTaken(headCamera("1"));
        assertPicture(result, 300);
        byte[] data = Base64.decode(result.getString("picData"), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
        double shape = picture.getHeight() / (double) picture.getWidth();
        assertTrue(String.valueOf(shape), shape > 0.4 && shape < 0.55);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headPictureThatCannotBeReadIsAFailureNotTheLastPhoto() throws Exception {
        assertTrue(PhotoStorage.createRootDir());
        Files.write(new File(PhotoStorage.getHeadPhotoPath()).toPath(), jpeg(300, 300));
        JpegCamera.jpeg = new byte[]{1, 2, 3};
        JSONObject result = headPhotoTaken(headCamera("1"));
        assertEquals("0", result.getString("isSuccess"));
        assertEquals("", result.getString("picData"));
    }

    @Test
    public void idCardCameraThatCannotOpenSaysSo() {
        JpegCamera.busy = true;
        Activity camera = Robolectric.buildActivity(OpenModuleUserIdCardCameraActivity.class, new Intent()).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void pickedPictureThatCannotBeCopiedStaysAsItIs() throws Exception {
        page.exec("UniaccountPluginOpen", "getCamera",
                "{\"position\":\"0\",\"purpose\":\"0\",\"isSelectPhoto\":\"1\",\"ratio\":\"200\"}");
        ShadowActivity.IntentForResult started = started(OpenModuleUploadIdCardActivity.class);
        Activity chooser = Robolectric.buildActivity(OpenModuleUploadIdCardActivity.class, started.intent).setup().get();
        File original = new File(chooser.getFilesDir(), "gallery.jpg");
        byte[] picture = jpeg(800, 500);
        Files.write(original.toPath(), picture);
        File copy = new File(PhotoStorage.ID_PIC_PATH);
        assertTrue(copy.mkdirs()); // the copy's place is taken, so copying fails
        try {
            chooser.findViewById(R.id.tv_pick_photo_activity).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
            shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
            assertTrue(chooser.isFinishing());
            assertArrayEquals(picture, Files.readAllBytes(original.toPath()));
        } finally {
            copy.delete();
        }
    }
}
