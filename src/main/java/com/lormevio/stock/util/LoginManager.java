/*
 * Decides login from two stored preference values and sends logged-out users to LoginActivity;
 * checkLogin is the guard an action calls before it goes on.
 */
package com.lormevio.stock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lormevio.stock.component.activity.login.LoginActivity;

/**
 * Login state: a user is logged in while both appId and accessToken are stored.
 */
public class LoginManager {

    public static boolean isLoggedIn() {
        // PreferenceUtil reads a missing key as an empty string, so a value that is missing or
        // only whitespace means logged out.
        return StringUtils.isNoneBlank(PreferenceUtil.getString("appId"), PreferenceUtil.getString("accessToken"));
    }

    /**
     * True when logged in; otherwise tells the user and opens the login screen.
     */
    public static boolean checkLogin(Context context) {
        if (isLoggedIn()) {
            return true;
        }
        Toast.makeText(context, "请登录后再操作^_^", Toast.LENGTH_SHORT).show();
        gotoLogin(context);
        return false;
    }

    public static void gotoLogin(Context context) {
        Intent intent = LoginActivity.getStartIntent(context);
        // A non-activity context such as the application has no task to join, so the login screen
        // has to start a new one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
