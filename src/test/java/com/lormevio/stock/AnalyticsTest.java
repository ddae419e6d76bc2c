/*
 * Checks that AnalyticsRecorder writes each event as one JSON line in yystat/events.log under the
 * app's files directory, and that blank event names are dropped. keptEvents reads that log back.
 * The test records four events, then compares the three kept ones and the app block of the last.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.belnorex.yystat.YYUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.util.AnalyticsRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app starts YYStat with its source, channel and device, and every recorded event is kept
 * with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StockApplication.class)
public class AnalyticsTest {

    /**
     * Parses every line of the log as its own JSON object, in write order; Files.readAllLines
     * throws if the log was never written.
     */
    private List<JsonObject> keptEvents(Application app) throws Exception {
        List<JsonObject> events = new ArrayList<>();
        for (String line : Files.readAllLines(new File(app.getFilesDir(), "yystat/events.log").toPath(),
                StandardCharsets.UTF_8)) {
            events.add(JsonParser.parseString(line).getAsJsonObject());
        }
        return events;
    }

    @Test
    public void eventsAreKeptWithTheAppsSourceAndDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsRecorder.recordEvent(app, "tab_mine");
        // recordEvents joins its names with underscores, so ad, stock_service and 3 become
        // ad_stock_service_3.
        AnalyticsRecorder.recordEvents(app, "ad", "stock_service", "3");
        // The last argument becomes the event's label; events recorded without a param carry no
        // label field.
        AnalyticsRecorder.recordEventWithParam(app, "ad_open", "7", "position", "banner");
        // A whitespace-only name is not kept, which is why four calls leave three lines.
        AnalyticsRecorder.recordEvent(app, " ");

        List<JsonObject> events = keptEvents(app);
        assertEquals(3, events.size());
        assertEquals("tab_mine", events.get(0).get("event").getAsString());
        assertFalse(events.get(0).has("label"));
        assertEquals("ad_stock_service_3", events.get(1).get("event").getAsString());
        assertEquals("banner", events.get(2).get("label").getAsString());
        JsonObject appData = events.get(2).getAsJsonObject("app");
        // The app block's key, source and channel are fixed values, while appName comes from the
        // string resource and deviceId from YYUtil's saved id.
        assertEquals("yy_stock", appData.get("appKey").getAsString());
        assertEquals(app.getString(R.string.app_name), appData.get("appName").getAsString());
        assertEquals("10001", appData.get("appSource").getAsString());
        assertEquals("官网", appData.get("appChannel").getAsString());
        assertEquals(YYUtil.getSavedDeviceId(app), appData.get("deviceId").getAsString());
    }
}
