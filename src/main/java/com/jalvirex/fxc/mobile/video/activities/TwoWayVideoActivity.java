package com.jalvirex.fxc.mobile.video.activities;

import com.jalvirex.fxc.mobile.video.tchat.video.queue.TChatQueueWitnessActivity;

/**
 * Two-way video with an agent: queues for a witness and goes on to the video room.
 */
public class TwoWayVideoActivity extends TChatQueueWitnessActivity {
}
