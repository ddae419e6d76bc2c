/*
 * Runs the 60008 face-check flow of the fxc module against the stub backend, with camera frames
 * supplied as JPEG by the FxcPage.JpegCamera shadow and native graphics so images really decode. A
 * test sends the message through FxcPage, or builds HeadShotActivity directly, marks the preview
 * surface ready, takes and submits a photo, then waits for the result view or a 60050 message to
 * the page. The backend is started and stopped around every test, and the tests read uploads from
 * index 0 and count requests from that fresh start. submitAndWaitForRetake covers the failure
 * paths and can take the server down partway through.
 */
package com.jalvirex.fxc;

import static com.jalvirex.fxc.FxcPage.idle;
import static com.jalvirex.fxc.FxcPage.next;
import static com.jalvirex.fxc.FxcPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.jalvirex.fxc.android.common.IntentExtraKeys;
import com.jalvirex.fxc.mobile.account.R;
import com.google.gson.Gson;
import com.jalvirex.fxc.mobile.account.activitys.FaceVerifyActivity;
import com.jalvirex.fxc.mobile.account.activitys.HeadShotActivity;
import com.jalvirex.fxc.mobile.account.entity.IntentTransformer;
import com.jalvirex.fxc.mobile.account.tools.OpenPhotoView;
import com.jalvirex.fxc.mobile.video.activities.SingleWayVideoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** Message 60008: head shot, upload, face check, on to the single-way video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FxcPage.JpegCamera.class)
public class FaceVerifyTest {
    /**
     * The shared message body is left unclosed: tests end it with } alone, or append
     * requestParamFace first. Each requestParam is a query string, and its funcNo is what the
     * backend sees on the matching request.
     */
    static final String FACE = "{\"funcNo\":\"60008\",\"moduleName\":\"fxc\",\"url\":\"" + FxcPage.SERVER + "\","
            + "\"userId\":\"u200\",\"imgType\":\"3\",\"fileUploadKey\":\"file_data\",\"requestParam\":\"funcNo=501120\","
            + "\"requestParamVideo\":\"funcNo=501122\",\"requestParamSingle\":\"funcNo=501123\","
            + "\"longestTime\":\"30\",\"shortestTime\":\"3\"";

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void headShotIsUploadedCheckedAndLeadsToVideo() throws Exception {
        FxcPage page = FxcPage.open();
        // With requestParamFace present the message is accepted and FaceVerifyActivity is started.
        assertEquals(0, page.send(FACE + ",\"requestParamFace\":\"funcNo=501121\"}").getInt("error_no"));
        Intent intent = next(page.activity, FaceVerifyActivity.class);
        final FaceVerifyActivity face = Robolectric.buildActivity(FaceVerifyActivity.class, intent).setup().get();

        // The preview surface is marked ready before the shutter is pressed.
        FxcPage.surfaceReady((OpenPhotoView) face.findViewById(R.id.fxc_kh_face_verify_sv));
        face.findViewById(R.id.fxc_kh_face_verify_take_photo).performClick();
        // Idling lets the capture callbacks run so the submit button becomes visible.
        idle();
        View submit = face.findViewById(R.id.fxc_kh_face_verify_submit_photo);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        // The null check allows for the record button not existing yet while the result is still
        // pending.
        waitFor("the face check result", new Callable<Boolean>() {
            public Boolean call() {
                View record = face.findViewById(R.id.fxc_kh_face_result_record);
                return record != null && record.getVisibility() == View.VISIBLE;
            }
        });

        // The first request is the upload, with image_type otherimg, funcNo 501120 from
        // requestParam and a non-empty file_data part. The second is the face check, with funcNo
        // 501121 and an img_path under /upload/.
        BackendServer.Received upload = BackendServer.uploads().get(0);
        assertEquals("otherimg", upload.fields.get("image_type"));
        assertEquals("501120", upload.fields.get("funcNo"));
        assertTrue(upload.files.get("file_data").length > 0);
        BackendServer.Received check = BackendServer.received().get(1);
        assertEquals("501121", check.fields.get("funcNo"));
        assertTrue(check.fields.get("img_path").startsWith("/upload/"));

        Button record = (Button) face.findViewById(R.id.fxc_kh_face_result_record);
        assertEquals("录制视频", record.getText().toString());
        record.performClick();
        Intent video = next(face, SingleWayVideoActivity.class);
        // assertSame requires the video screen to get the very same DATA object, not just an equal
        // one.
        assertSame(intent.getSerializableExtra(IntentExtraKeys.DATA), video.getSerializableExtra(IntentExtraKeys.DATA));
    }

    @Test
    public void headShotScreenUploadsAndAnswersThePage() throws Exception {
        final FxcPage page = FxcPage.open();
        // The head shot screen is built directly from the message parsed by Gson, but FxcPage is
        // still opened so its answer has a web view to reach.
        IntentTransformer data = new Gson().fromJson(FACE + "}", IntentTransformer.class);
        Intent intent = new Intent().putExtra(IntentExtraKeys.DATA, data);
        HeadShotActivity shot = Robolectric.buildActivity(HeadShotActivity.class, intent).setup().get();

        FxcPage.surfaceReady((OpenPhotoView) shot.findViewById(R.id.fxc_kh_face_verify_sv));
        shot.findViewById(R.id.fxc_kh_face_verify_take_photo).performClick();
        idle();
        shot.findViewById(R.id.fxc_kh_face_verify_submit_photo).performClick();
        // The answer arrives as a javascript URL containing 60050; its filepath and its base64
        // data URL are checked next.
        waitFor("the head shot message", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shadowOf(page.webView()).getLastLoadedUrl().contains("60050");
            }
        });
        JSONObject answer = page.lastToPage();
        assertEquals("501120", BackendServer.uploads().get(0).fields.get("funcNo"));
        assertTrue(answer.getString("filepath").startsWith("/upload/"));
        assertTrue(answer.getString("base64").startsWith("data:image/jpg;base64,"));
    }

    /**
     * Takes a photo and submits it, then waits until the capture controls show again. With
     * downAtUpload above 0 the server goes down once that many uploads have come in.
     */
    private static void submitAndWaitForRetake(final Activity screen, int downAtUpload) throws Exception {
        screen.findViewById(R.id.fxc_kh_face_verify_take_photo).performClick();
        idle();
        screen.findViewById(R.id.fxc_kh_face_verify_submit_photo).performClick();
        // Polls every 20 ms, at most 1000 times, until the upload count reaches downAtUpload, and
        // then takes the server down so the following request fails; with 0 the loop and the
        // shutdown are both skipped.
        for (int i = 0; downAtUpload > 0 && BackendServer.uploads().size() < downAtUpload && i < 1000; i++) {
            Thread.sleep(20);
        }
        if (downAtUpload > 0) {
            BackendServer.setDown("appkh.lczq.com", true);
        }
        waitFor("the capture controls", new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.fxc_kh_face_verify_take_photo).getVisibility() == View.VISIBLE;
            }
        });
        // Once the capture controls are back, the scan line must carry no animation, so the retry
        // starts from a stopped state.
        assertNull(screen.findViewById(R.id.fxc_kh_picture_scan_line).getAnimation());
    }

    @Test
    public void networkErrorsOfUploadAndFaceCheckLetTheUserTryAgain() throws Exception {
        FxcPage page = FxcPage.open();
        page.send(FACE + ",\"requestParamFace\":\"funcNo=501121\"}");
        FaceVerifyActivity face = Robolectric.buildActivity(FaceVerifyActivity.class,
                next(page.activity, FaceVerifyActivity.class)).setup().get();
        FxcPage.surfaceReady((OpenPhotoView) face.findViewById(R.id.fxc_kh_face_verify_sv));

        // The first pass fails at the upload, and the server is brought back before the second
        // pass.
        BackendServer.setDown("appkh.lczq.com", true);
        submitAndWaitForRetake(face, 0);
        BackendServer.setDown("appkh.lczq.com", false);
        // the upload is answered, then the face check finds the server down
        submitAndWaitForRetake(face, 2);
        assertEquals(3, BackendServer.received().size());
    }

    @Test
    public void headShotScreenClosesWithoutDataAndLetsTheUserTryAgainAfterNetworkError() throws Exception {
        FxcPage.open();
        // Without the DATA extra the head shot screen finishes during setup.
        assertTrue(Robolectric.buildActivity(HeadShotActivity.class, new Intent()).setup().get().isFinishing());

        Intent intent = new Intent().putExtra(IntentExtraKeys.DATA, new Gson().fromJson(FACE + "}", IntentTransformer.class));
        HeadShotActivity shot = Robolectric.buildActivity(HeadShotActivity.class, intent).setup().get();
        FxcPage.surfaceReady((OpenPhotoView) shot.findViewById(R.id.fxc_kh_face_verify_sv));
        BackendServer.setDown("appkh.lczq.com", true);
        submitAndWaitForRetake(shot, 0);
    }

    @Test
    public void requestParamsKeepEveryPair() {
        IntentTransformer data = new IntentTransformer();
        // Worked example: remark= gives an empty value, flag with no = also gives an empty value,
        // sign=YWJj== splits only at its first = so the trailing == is kept, and funcNo=501120 is
        // kept as is.
        data.setRequestParam("remark=&flag&sign=YWJj==&funcNo=501120");
        HashMap<String, String> params = data.createParameterMap();
        assertEquals("", params.get("remark"));
        assertEquals("", params.get("flag"));
        assertEquals("YWJj==", params.get("sign"));
        assertEquals("501120", params.get("funcNo"));
    }

    @Test
    public void faceCheckNeedsItsRequestParam() throws Exception {
        FxcPage page = FxcPage.open();
        // Without requestParamFace the message is refused with -6000802, and after idling no
        // screen has been started.
        assertEquals(-6000802, page.send(FACE + "}").getInt("error_no"));
        idle();
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }
}
