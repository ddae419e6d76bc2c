/*
 * Reads the SDK user-state id that QueuePresenterImpl uses to skip itself in room-member lists.
 */
package com.jalvirex.fxc.mobile.video.tchat.video.state;

import com.jalvirex.tchat.TChatSdk;

public class UserStateHelper {
    public static int currentUserId() {
        return TChatSdk.getInstance().GetUserStateInt(-1, 1);
    }
}
