/*
 * Sends analytics events to two trackers at once, MobclickAgent and YYStat, under the same event
 * name. recordEvents joins several parts into one name, recordEvent sends a single id, and
 * recordEventWithParam attaches one named label.
 */
package com.lormevio.stock.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.belnorex.yystat.YYStat;

import java.util.HashMap;

/**
 * 各个事件记录工具类
 */
public class AnalyticsRecorder {

    public static void recordEvents(Context context, String... evenArray) {

        // A null context or an empty array records nothing.
        if (context == null || evenArray == null || evenArray.length <= 0) return;

        int length = 0;
        for (String str : evenArray) {
            length += str.length();
        }
        int arrayLen = evenArray.length;

        // The capacity counts the parts but not the separators, so the builder may grow once. The
        // parts are joined by underscores, so home, tab and 2 give home_tab_2.
        StringBuilder eventBuilder = new StringBuilder(length);
        for (int i = 0; i < arrayLen; i++) {
            if (i < arrayLen - 1) {
                eventBuilder.append(evenArray[i]).append("_");
            } else {
                eventBuilder.append(evenArray[i]);
            }
        }
        String event = eventBuilder.toString();

        MobclickAgent.onEvent(context, event);
        YYStat.onEvent(context, event, null);
    }

    public static void recordEvent(Context context, String eventId) {

        // Ids that StringUtils.isBlank rejects are dropped without recording.
        if (context == null || StringUtils.isBlank(eventId)) return;

        MobclickAgent.onEvent(context, eventId);
        YYStat.onEvent(context, eventId, null);
    }

    public static void recordEventWithParam(Context context, String argId, String paramValue, String paramName, String paramLabel) {

        // MobclickAgent receives a map from paramName to paramLabel, while YYStat receives only
        // the label as its third argument.
        HashMap<String, String> map = new HashMap<>(1);
        map.put(paramName, paramLabel);
        MobclickAgent.onEvent(context, argId, map);
        YYStat.onEvent(context, argId, paramLabel);
    }
}
