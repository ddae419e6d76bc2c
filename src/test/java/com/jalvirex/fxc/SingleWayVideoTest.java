/*
 * Drives message 60006 end to end: the page message opens SingleWayVideoActivity, the test presses
 * record, waits on the on-screen timer, stops, uploads, then checks both what BackendServer
 * received and the 60051 message pushed back to the page. FileMediaRecorder makes a recording
 * produce a real file and refuses a null camera, and BackFacingOpen makes the no-argument
 * Camera.open() return null on the front-only device FxcPage.open prepares. BackendServer starts
 * before the page opens and stops after each test.
 */
package com.jalvirex.fxc;

import static com.jalvirex.fxc.FxcPage.next;
import static com.jalvirex.fxc.FxcPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvirex.fxc.mobile.account.R;
import com.jalvirex.fxc.mobile.video.activities.SingleWayVideoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/**
 * Message 60006: record a video between shortestTime and longestTime, upload, submit, answer the page;
 * on a device whose only camera faces front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FxcPage.FileMediaRecorder.class, FxcPage.BackFacingOpen.class})
public class SingleWayVideoTest {
    private FxcPage page;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        page = FxcPage.open();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private SingleWayVideoActivity openVideo(String shortest) throws Exception {
        // Without moduleName and url the message is refused.
        assertEquals(-6000602, page.send("{\"funcNo\":\"60006\",\"userName\":\"张三\"}").getInt("error_no"));
        // shortestTime comes in as a string; requestParamVideo and requestParamSingle supply the
        // funcNo values later seen on the upload and on the submit.
        assertEquals(0, page.send("{\"funcNo\":\"60006\",\"moduleName\":\"fxc\",\"url\":\"" + FxcPage.SERVER
                + "\",\"userId\":\"u300\",\"userName\":\"张三\",\"shortestTime\":\"" + shortest + "\",\"longestTime\":\"30\","
                + "\"fileUploadKey\":\"file_data\",\"requestParamVideo\":\"funcNo=501122\",\"requestParamSingle\":\"funcNo=501123\"}")
                .getInt("error_no"));
        ActivityController<SingleWayVideoActivity> video = Robolectric.buildActivity(SingleWayVideoActivity.class,
                next(page.activity, SingleWayVideoActivity.class)).setup();
        // Gives the activity window focus before any button is pressed.
        video.windowFocusChanged(true);
        return video.get();
    }

    @Test
    public void recordedVideoIsUploadedSubmittedAndAnswered() throws Exception {
        final SingleWayVideoActivity video = openVideo("1");
        final Button record = (Button) video.findViewById(R.id.fxc_kh_single_video_record);
        // The first click starts recording; waitFor advances the looper clock until the timer
        // reads one second, equal to shortestTime "1".
        record.performClick();
        waitFor("one second of recording", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) video.findViewById(R.id.fxc_kh_single_video__record_time)).getText().toString().equals("00:01");
            }
        });
        // The second click stops; because the minimum was reached, the upload button becomes
        // visible.
        record.performClick();
        View upload = video.findViewById(R.id.fxc_kh_single_video_upload);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        waitFor("the answer to the page", new Callable<Boolean>() {
            public Boolean call() {
                return video.isFinishing();
            }
        });
        // Waited for separately because the message to the page can arrive after the screen is
        // already finishing.
        waitFor("the page message", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return page.lastToPage().optInt("funcNo") == 60051;
            }
        });
        JSONObject answer = page.lastToPage();
        assertEquals("0", answer.getString("videoFlag"));

        // The first upload is the video file, tagged with file_type and the funcNo taken from
        // requestParamVideo.
        BackendServer.Received file = BackendServer.uploads().get(0);
        assertEquals("video", file.fields.get("file_type"));
        assertEquals("501122", file.fields.get("funcNo"));
        assertTrue(file.files.get("file_data").length > 0);
        // Index 1 is the second request overall, the submit after the upload; it carries the
        // upload's returned path and a start time formatted as year-month-day
        // hours:minutes:seconds.
        BackendServer.Received submit = BackendServer.received().get(1);
        assertEquals("501123", submit.fields.get("funcNo"));
        assertTrue(submit.fields.get("video_file_path").startsWith("/upload/"));
        assertTrue(submit.fields.get("start_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void stoppingBeforeShortestTimeKeepsRecording() throws Exception {
        SingleWayVideoActivity video = openVideo("5");
        Button record = (Button) video.findViewById(R.id.fxc_kh_single_video_record);
        // Stopping straight after starting with a five-second minimum is refused: the button keeps
        // its recording tag, a toast names the minimum and upload stays hidden.
        record.performClick();
        record.performClick();
        assertEquals("完成", record.getTag());
        assertEquals("录制时间不得少于5秒", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, video.findViewById(R.id.fxc_kh_single_video_upload).getVisibility());
    }
}
