/*
 * Appends app events to a local file. init stores the BaseData and the file location, and each
 * later onEvent writes one Gson line with the time, event id, label and that data. Both methods
 * hold the class lock, so lines from different threads never interleave. onEvent before init, or
 * after init with null data, writes nothing.
 */
package com.belnorex.yystat;

import android.content.Context;

import com.belnorex.yystat.data.BaseData;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The app's event statistics. Each event is kept, with the app data given to init, as one JSON
 * line in files/yystat/events.log; events before init are not kept.
 */
public class YYStat {

    private static BaseData baseData;
    private static File eventFile;

    public static synchronized void init(Context context, BaseData data) {
        baseData = data;
        File dir = new File(context.getFilesDir(), "yystat");
        // The result is ignored. If the folder cannot be made, each onEvent fails to open the file
        // and logs a warning instead of throwing.
        dir.mkdirs();
        eventFile = new File(dir, "events.log");
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        if (baseData == null) {
            return;
        }
        Event event = new Event();
        // Milliseconds since the epoch, from the device clock.
        event.time = System.currentTimeMillis();
        event.event = eventId;
        event.label = label;
        event.app = baseData;
        // The file is opened in append mode for each event and closed by try-with-resources, so
        // nothing stays open between events.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(eventFile, true), "UTF-8")) {
            writer.write(new Gson().toJson(event));
            writer.write('\n');
        } catch (IOException e) {
            android.util.Log.w("YYStat", "event not kept: " + eventId, e);
        }
    }

    /**
     * The field names become the JSON keys time, event, label and app. By default Gson leaves out
     * null fields.
     */
    private static class Event {
        long time;
        String event;
        String label;
        BaseData app;
    }
}
