/*
 * Stand-in for the web-container framework's keyboard.KeyboardManager (not served). The
 * framework's own input keyboard is shown only at a page's request, and no caller here asks for
 * one, so getInstance stays null (the callers check for that) until one is shown.
 */
package com.android.thinkive.framework.keyboard;

import android.widget.PopupWindow;

public class KeyboardManager {
    private static KeyboardManager instance;

    private final PopupWindow window;

    private KeyboardManager(PopupWindow window) {
        this.window = window;
    }

    public static KeyboardManager getInstance() {
        return instance;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }
}
