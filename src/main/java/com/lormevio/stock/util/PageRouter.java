/*
 * Picks a target string from an item, lets AppUtils.parseJumpIntent turn it into an intent and
 * starts it; with no target or no intent it does nothing.
 */
package com.lormevio.stock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lormevio.stock.model.UniversalModel;

/**
 * Opens the page a recommended item points at: its button's URL when it has one, else its link
 * (a web page, a stock:// screen or another app).
 */
public class PageRouter {

    public static void open(Context context, UniversalModel model) {
        // A buttonUrl made only of spaces also falls back to link.
        String target = StringUtils.isNotBlank(model.buttonUrl) ? model.buttonUrl : model.link;
        if (StringUtils.isBlank(target)) {
            return;
        }
        Intent intent = AppUtils.parseJumpIntent(context, Uri.parse(target), model.title);
        if (intent == null) {
            return;
        }
        // A non-activity context has no task, so the intent must start a new one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
