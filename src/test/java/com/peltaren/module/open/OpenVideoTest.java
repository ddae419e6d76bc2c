/*
 * Drives the video-witness flow end to end under Robolectric. A page request starts the queue
 * screen. A local AnyChatServer plays the agent, who joins room 7 and sends text, and the queue
 * screen then starts the video screen, whose verdict comes back to the page as JSON with isSuccess
 * and failReasonRemark. The helpers must run in order (witness, openQueue, agentArrives,
 * closeScreens), since each takes the activity the step before started and keeps the controllers
 * in fields that tearDown destroys. Other tests advance the main looper with idleFor to check the
 * script view's timed scrolling, and the video screen's switch rows across lifecycle changes and
 * permission prompts.
 */
package com.peltaren.module.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatServer;
import com.peltaren.module.open.activity.OpenModuleVideoOpenActivity;
import com.peltaren.module.open.activity.OpenModuleVideoWitActivity;
import com.peltaren.module.open.data.GlobalData;
import com.peltaren.module.open.views.OpenModuleAutoScrollView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OpenVideoTest {
    /**
     * The agent's user id. agentJoin puts it into room 7 and agentArrives expects the video
     * screen's UserID extra to equal it, so both ends must use this one value.
     */
    private static final int AGENT = 20000015;
    /**
     * Extra key under which a permission request intent lists the permissions it asks for. The
     * permission tests read its first entry from the intent the screen started and send it back in
     * the result.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final AnyChatServer server = new AnyChatServer(null);
    private int port;
    private OpenPage page;
    private ActivityController<OpenModuleVideoWitActivity> queue;
    private ActivityController<OpenModuleVideoOpenActivity> video;

    @Before
    public void setUp() throws Exception {
        // The port the server reports is written into every witness request, so the queue screen
        // connects to this test's server.
        port = server.start(0);
        page = new OpenPage();
    }

    @After
    public void tearDown() throws Exception {
        // Video is destroyed before queue, the reverse of the order they were started. Either
        // field stays null in tests that never reach that screen.
        if (video != null) video.destroy();
        if (queue != null) queue.destroy();
        server.stop();
    }

    private String witness(String empId) {
        return page.exec("UniaccountPluginOpen", "startVideoWitness", "{\"anyChatStreamIpOut\":\"127.0.0.1\",\"anyChatStreamPort\":\""
                + port + "\",\"userName\":\"client\",\"loginPwd\":\"pw\",\"roomId\":\"7\",\"roomPwd\":\"\",\"remoteId\":\"\",\"empId\":\"" + empId + "\"}");
    }

    /** the queue screen the page's call opened, with the request the page waits on */
    private ShadowActivity.IntentForResult openQueue() {
        // Consumes the next start-for-result the page made. Request code 112 is the one the page
        // waits on, and the returned IntentForResult is later used to hand the page its result.
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(112, started.requestCode);
        // setup runs create, start and resume, so the queue screen has begun its work on return.
        // Keeping the controller in queue lets tearDown destroy it.
        queue = Robolectric.buildActivity(OpenModuleVideoWitActivity.class, started.intent).setup();
        return started;
    }

    /** the agent enters the room; the queue screen opens the video screen */
    private OpenModuleVideoOpenActivity agentArrives() throws Exception {
        // Exactly one user, the client logged in by the queue screen, must be in room 7 before the
        // agent joins, so the join comes after the screen entered the room.
        OpenPage.await(() -> server.roomUsers(7).size() == 1);
        server.agentJoin(7, AGENT, "agent");
        // The queue screen opens the video screen later, after it sees the agent. The test polls
        // with peek, which does not consume, before taking the intent with get.
        OpenPage.await(() -> shadowOf(queue.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(queue.get()).getNextStartedActivityForResult();
        assertEquals(222, started.requestCode);
        assertEquals(AGENT, started.intent.getIntExtra("UserID", 0));
        video = Robolectric.buildActivity(OpenModuleVideoOpenActivity.class, started.intent).setup();
        return video.get();
    }

    /**
     * Unwinds the screens in order. The video screen must finish itself after the agent's verdict,
     * and its result code videoResult is fed to the queue screen, which must finish at once with
     * no wait. Only then does the page get RESULT_OK for request 112 and produce the JSON for id.
     */
    private JSONObject closeScreens(ShadowActivity.IntentForResult queueStarted, String id, int videoResult) throws Exception {
        OpenPage.await(() -> video.get().isFinishing());
        // video.getIntent() is the intent the queue screen started, which is how receiveResult
        // matches this result to request 222.
        shadowOf(queue.get()).receiveResult(video.getIntent(), videoResult, null);
        assertTrue(queue.get().isFinishing());
        shadowOf(page.activity).receiveResult(queueStarted.intent, Activity.RESULT_OK, null);
        return page.result(id);
    }

    @Test
    public void verifiedWitnessGoesToThePage() throws Exception {
        String id = witness("15");
        ShadowActivity.IntentForResult started = openQueue();
        OpenModuleVideoOpenActivity screen = agentArrives();
        // This first text is shown on the video screen and the call goes on. The wait covers
        // delivery from the server.
        server.agentSendText(AGENT, "请出示身份证");
        TextView text = (TextView) screen.findViewById(R.id.tv_job_num_message);
        OpenPage.await(() -> "请出示身份证".equals(text.getText().toString()));
        assertEquals("请出示身份证", text.getText().toString());
        // "verified" ends the call. With the queue given 102, the page reports isSuccess "1" and
        // the remark checked below.
        server.agentSendText(AGENT, "verified");
        JSONObject result = closeScreens(started, id, 102);
        assertEquals("1", result.getString("isSuccess"));
        assertEquals("视频通过", result.getString("failReasonRemark"));
    }

    @Test
    public void unverifiedWitnessGivesTheAgentsReason() throws Exception {
        String id = witness("15");
        ShadowActivity.IntentForResult started = openQueue();
        agentArrives();
        // The text after the semicolon becomes failReasonRemark, with isSuccess "0" when the queue
        // is given 103.
        server.agentSendText(AGENT, "unverified;照片不清晰");
        JSONObject result = closeScreens(started, id, 103);
        assertEquals("0", result.getString("isSuccess"));
        assertEquals("照片不清晰", result.getString("failReasonRemark"));
    }

    @Test
    public void missingEmployeeOrServerEndsTheQueueWithWhy() throws Exception {
        // With an empty empId the queue screen finishes during setup itself, which is why no wait
        // comes before the check.
        String id = witness("");
        ShadowActivity.IntentForResult started = openQueue();
        assertTrue(queue.get().isFinishing());
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        JSONObject result = page.result(id);
        assertEquals("0", result.getString("isSuccess"));
        assertEquals("用户异常中断", result.getString("failReasonRemark"));
        // openQueue below overwrites the queue field, and tearDown destroys only what the fields
        // hold, so this first screen is destroyed here.
        queue.destroy();

        // With the server down and a valid empId, the queue screen fails to connect and finishes
        // later (hence the await), with a different remark.
        server.stop();
        id = witness("15");
        started = openQueue();
        OpenPage.await(() -> queue.get().isFinishing());
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("视频连接失败", page.result(id).getString("failReasonRemark"));
        // Restarted so that tearDown's server.stop() again stops a started server. The new port is
        // not needed.
        server.start(0);
    }

    /** a type 0 script view of 100x200 px over 5000 px of text, 1 px each 100 ms after 1 s */
    private static OpenModuleAutoScrollView scriptView() {
        // A 5000 px child in a 200 px viewport leaves 4800 px of scroll range. At 1 px per 100 ms
        // that would take 480 s to use up, far beyond the few seconds these tests idle.
        OpenModuleAutoScrollView view = new OpenModuleAutoScrollView(RuntimeEnvironment.getApplication());
        View text = new View(RuntimeEnvironment.getApplication());
        text.setMinimumHeight(5000);
        view.addView(text, new ViewGroup.LayoutParams(100, 5000));
        // The view is never attached to a window, so exact measure and layout are what give it its
        // 100x200 size and its scroll range.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 200);
        view.setType(0);
        view.setPeriod(1000);
        view.setSpeed(100);
        return view;
    }

    private static void touch(OpenModuleAutoScrollView view, int action) {
        // Calls onTouchEvent directly, with down time and event time both now, at (50, 50) inside
        // the 100x200 view, so no parent dispatch or interception is involved.
        view.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, 50, 0));
    }

    @Test
    public void scriptScrollsOnePixelATickAfterATouch() {
        OpenModuleAutoScrollView view = scriptView();
        touch(view, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(view, MotionEvent.ACTION_UP);
        // 1500 ms after the release is past the 1000 ms pause, so scrolling has started before
        // "before" is read. The next 1000 ms at 1 px per 100 ms adds 1000 / 100 = 10 px.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        int before = view.getScrollY();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(10, view.getScrollY() - before);
    }

    @Test
    public void scriptScrollsAgainAfterACancelledTouch() {
        OpenModuleAutoScrollView view = scriptView();
        touch(view, MotionEvent.ACTION_DOWN);
        // A cancel must restart scrolling as a release does. Otherwise the view stays still and
        // scrollY remains 0 after the 1500 ms.
        touch(view, MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(view.isScrolled());
        assertTrue(view.getScrollY() > 0);
    }

    /** the switch button rows on the video screen */
    private int switchRows() {
        // Counts the children of ll_addview. The tests expect exactly one after any number of
        // resumes.
        return ((ViewGroup) video.get().findViewById(R.id.ll_addview)).getChildCount();
    }

    @Test
    public void videoScreenKeepsOneSwitchRowOverResumes() throws Exception {
        witness("15");
        openQueue();
        agentArrives();
        // The main looper runs for a second so that work posted by the video screen has happened
        // before the first count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, switchRows());
        // Two pause/resume cycles. If each resume added a row, the count would reach 3.
        video.pause().resume();
        video.pause().resume();
        assertEquals(1, switchRows());
    }

    @Test
    public void endedCallLetsGoOfItsResultReceiver() throws Exception {
        String id = witness("15");
        ShadowActivity.IntentForResult started = openQueue();
        agentArrives();
        server.agentSendText(AGENT, "verified");
        closeScreens(started, id, 102);
        // Destroying the video screen and clearing the field ends it before the broadcast and
        // keeps tearDown from destroying it twice.
        video.destroy();
        video = null;
        // Data "later" arrives after the call ended. The stored message must stay the verified
        // call's remark, which holds only if no receiver left from that call acts on this
        // broadcast.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("VIDEO_REULST").putExtra("data", "later"));
        // Runs pending main-looper work, so any delivered broadcast has been handled before the
        // check.
        OpenPage.idle();
        assertEquals("视频通过", GlobalData.videoOpenResult.resultMessage);
    }

    @Test
    public void videoScreenWaitingForPermissionsSurvivesPausesAndRestarts() {
        // Denying both permissions and flagging the camera's rationale puts the screen in its
        // waiting state before any video starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // the camera's reason shows, the microphone is asked for: no video yet
        video = Robolectric.buildActivity(OpenModuleVideoOpenActivity.class, new Intent().putExtra("UserID", AGENT)).setup();
        // Pauses, a stop and a restart while waiting must neither finish the screen nor leave it
        // unable to go on once the answers come.
        video.pause().resume();
        video.pause().stop().restart().start().resume();
        assertFalse(video.get().isFinishing());
        // The answers go straight to onRequestPermissionsResult, with request code 1 for the
        // camera and 0 for the microphone. After both, the next resume lets the video start.
        video.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        video.get().onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        video.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One row after the grants, and still one after another resume, so neither the waiting
        // resumes nor the later one add rows.
        assertEquals(1, switchRows());
        video.pause().resume();
        assertEquals(1, switchRows());
    }

    @Test
    public void videoScreenAsksForEachMissingPermissionInTurn() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        video = Robolectric.buildActivity(OpenModuleVideoOpenActivity.class, new Intent().putExtra("UserID", AGENT)).setup();
        // the microphone, asked while the camera's dialog is open, is asked again after its answer
        assertFalse(video.get().isFinishing());
        // Consumes the first permission dialog the screen started. Only the camera is in it,
        // though the microphone is missing too.
        Intent dialog = shadowOf(video.get()).getNextStartedActivityForResult().intent;
        assertEquals(Manifest.permission.CAMERA, dialog.getStringArrayExtra(PERMISSION_NAMES)[0]);
        // The result carries the names and grant codes under the keys Android's permission dialog
        // uses, as a real answer would.
        shadowOf(video.get()).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSION_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        // The next dialog must ask for the microphone, so a request made while the camera's dialog
        // was open is not lost.
        dialog = shadowOf(video.get()).getNextStartedActivityForResult().intent;
        assertEquals(Manifest.permission.RECORD_AUDIO, dialog.getStringArrayExtra(PERMISSION_NAMES)[0]);
        assertFalse(video.get().isFinishing());
    }
}
