/*
 * Drives message 60005 through the queue and witness screens against two servers: BackendServer
 * answers the HTTP queue and report requests, and the in-process videoServer plays the agent, who
 * joins, sends text or a buffer, or leaves. queue() sends the message and builds the queue screen;
 * witness() waits for first place and for the user entering the room, makes the agent join, then
 * builds the witness screen the queue starts. Every built screen is recorded so tearDown can shut
 * it down before both servers stop.
 */
package com.jalvirex.fxc;

import static com.jalvirex.fxc.FxcPage.next;
import static com.jalvirex.fxc.FxcPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatServer;
import com.jalvirex.fxc.android.common.IntentExtraKeys;
import com.jalvirex.fxc.mobile.account.R;
import com.jalvirex.fxc.mobile.account.entity.IntentTransformer;
import com.jalvirex.fxc.mobile.video.tchat.video.queue.TChatQueueWitnessActivity;
import com.jalvirex.fxc.mobile.video.tchat.video.witness.TChatVideoWitnessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** Message 60005: queue for a witness (501301), enter the video room, the agent's side played on the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoWitnessTest {
    /**
     * The agent's user id, used for joining, sending and leaving.
     */
    private static final int AGENT = 9001;
    private AnyChatServer videoServer;
    private FxcPage page;
    /**
     * Every screen the test builds, in order, so tearDown can pause, stop and destroy each.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        videoServer = new AnyChatServer("SERVER_AUTH_PASSWORD");
        // Set before the page opens, with whatever videoServer.start(0) returns written after the
        // colon.
        System.setProperty("anychat.server", "video.example:" + videoServer.start(0));
        page = FxcPage.open();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            // Screens go down before the servers they talk to are stopped.
            screen.pause().stop().destroy();
        }
        videoServer.stop();
        BackendServer.stop();
    }

    private TChatQueueWitnessActivity queue() throws Exception {
        // Without moduleName and userId the message is refused.
        assertEquals(-60005, page.send("{\"funcNo\":\"60005\",\"userName\":\"李四\",\"url\":\"" + FxcPage.SERVER + "\"}")
                .getInt("error_no"));
        // orgId is later seen as branch_id on the queue request.
        assertEquals(0, page.send("{\"funcNo\":\"60005\",\"moduleName\":\"fxc\",\"url\":\"" + FxcPage.SERVER
                + "\",\"userId\":\"u400\",\"userName\":\"李四\",\"orgId\":\"104\",\"videoType\":\"tchat\","
                + "\"requestParam\":\"op_source=1\"}").getInt("error_no"));
        Intent intent = next(page.activity, TChatQueueWitnessActivity.class);
        ActivityController<TChatQueueWitnessActivity> queue = Robolectric.buildActivity(TChatQueueWitnessActivity.class, intent).setup();
        screens.add(queue);
        return queue.get();
    }

    /** Waits in the queue until the room is entered, then the agent joins; returns the witness screen. */
    private TChatVideoWitnessActivity witness() throws Exception {
        final TChatQueueWitnessActivity queue = queue();
        // The room id is read from this object on every poll below; until it is positive the room
        // is not known.
        final IntentTransformer data = (IntentTransformer) queue.getIntent().getSerializableExtra(IntentExtraKeys.DATA);
        final TextView notice = (TextView) queue.findViewById(R.id.fxc_kh_two_way_video_notice);
        waitFor("a queue position", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the notice that the user is first in line.
                return notice.getText().toString().equals("您当前排在第1位");
            }
        });
        waitFor("the user in the video room", new Callable<Boolean>() {
            public Boolean call() {
                // The positive check comes first so roomUsers is never asked about an unset room.
                return data.getmRoomId() > 0 && videoServer.roomUsers(data.getmRoomId()).size() == 1;
            }
        });
        // The agent joins only once the user is alone in the room.
        videoServer.agentJoin(data.getmRoomId(), AGENT, "王坐席");
        // Entering the room makes the queue screen finish and start the witness screen, built next
        // from that intent.
        waitFor("the witness screen", new Callable<Boolean>() {
            public Boolean call() {
                return queue.isFinishing();
            }
        });
        ActivityController<TChatVideoWitnessActivity> witness = Robolectric.buildActivity(TChatVideoWitnessActivity.class,
                next(queue, TChatVideoWitnessActivity.class)).setup();
        screens.add(witness);
        // The agent's display name from the join is shown on the witness screen.
        assertEquals("王坐席", ((TextView) witness.get().findViewById(R.id.fxc_kh_two_way_tv_custom_id)).getText().toString());
        return witness.get();
    }

    @Test
    public void agentChatsAndEndsWitnessWithVideoFlag() throws Exception {
        final TChatVideoWitnessActivity witness = witness();
        int room = ((IntentTransformer) witness.getIntent().getSerializableExtra(IntentExtraKeys.DATA)).getmRoomId();
        // The first user listed in the room is the one the agent's buffer is addressed to.
        int user = videoServer.roomUsers(room).get(0);

        videoServer.agentSendText(AGENT, "请出示身份证");
        waitFor("the agent's text", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) witness.findViewById(R.id.fxc_kh_two_way_tv_notice)).getText().toString().equals("请出示身份证");
            }
        });
        // A buffer of "0" from the agent ends the witness; the page is told with 60051 and
        // videoFlag "0".
        videoServer.agentSendBuffer(AGENT, user, "0".getBytes());
        waitFor("the answer to the page", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return witness.isFinishing() && page.lastToPage().optInt("funcNo") == 60051;
            }
        });
        assertEquals("0", page.lastToPage().getString("videoFlag"));
        // The first request BackendServer saw is the queue poll, with orgId sent as branch_id.
        BackendServer.Received poll = BackendServer.received().get(0);
        assertEquals("501301", poll.fields.get("funcNo"));
        assertEquals("104", poll.fields.get("branch_id"));
    }

    @Test
    public void agentLeavingEndsWitnessAndReportsAbnormalExit() throws Exception {
        TChatVideoWitnessActivity witness = witness();
        // When the agent leaves, the screen shows an error dialog; only confirming it finishes the
        // screen, after which the last request received must carry abnormal_exit "1".
        videoServer.agentLeave(AGENT);
        waitFor("the network error dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FxcPage.idle();
        assertTrue(witness.isFinishing());
        waitFor("the abnormal exit report", new Callable<Boolean>() {
            public Boolean call() {
                List<BackendServer.Received> all = BackendServer.received();
                return "1".equals(all.get(all.size() - 1).fields.get("abnormal_exit"));
            }
        });
    }

    @Test
    public void leavingTheQueueCancelsIt() throws Exception {
        TChatQueueWitnessActivity queue = queue();
        // The hold-down button finishes the queue at once; the cancel request arrives later, so
        // every received request is scanned for 501302 with this user's id.
        queue.findViewById(R.id.fxc_kh_two_way_hold_down).performClick();
        assertTrue(queue.isFinishing());
        waitFor("the cancel request", new Callable<Boolean>() {
            public Boolean call() {
                for (BackendServer.Received one : BackendServer.received()) {
                    if ("501302".equals(one.fields.get("funcNo")) && "u400".equals(one.fields.get("user_id"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
