/*
 * Immutable carrier that TChatSdk posts on EventBus for each connection, login, room or user
 * callback. Subscribers switch on notifyMsg and read wparam and lparam, whose meaning changes with
 * the code as the class comment lists. toString shows all three values for logging.
 */
package com.jalvirex.tchat.event;

/**
 * A connection, login, room or user event of the video server: 1225 connect (wparam 1 = connected),
 * 1226 login (wparam user id, lparam error), 1227 enter room (wparam room, lparam error),
 * 1228 online users (wparam count, lparam room), 1229 user at room (wparam user id, lparam 1 = in,
 * 0 = left), 1231 link closed (wparam error).
 */
public class NotifyEvent {
    private final int notifyMsg;
    private final int wparam;
    private final int lparam;

    public NotifyEvent(int notifyMsg, int wparam, int lparam) {
        this.notifyMsg = notifyMsg;
        this.wparam = wparam;
        this.lparam = lparam;
    }

    public int getNotifyMsg() {
        return notifyMsg;
    }

    public int getWparam() {
        return wparam;
    }

    public int getLparam() {
        return lparam;
    }

    @Override
    public String toString() {
        return "NotifyEvent{notifyMsg=" + notifyMsg + ", wparam=" + wparam + ", lparam=" + lparam + "}";
    }
}
