/*
 * Robolectric tests of the ad module against a stub backend that runs for the whole class. Service
 * loads are fired through ServiceAdDataHelper and seen as local broadcasts, recorded in events as
 * status:pageId; views are built directly and checked by their visibility and children. Each test
 * starts with AdManager initialised again and the helper's memory cleared, and tearDown brings the
 * ad host back up. Loads finish asynchronously, hence AdTestSupport.waitUntil.
 */
package com.belnorex.yyad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belnorex.yyad.addata.AdData;
import com.belnorex.yyad.addata.FoundationAdData;
import com.belnorex.yyad.addata.GridAdData;
import com.belnorex.yyad.addata.PublicityAdData;
import com.belnorex.yyad.addata.ScratchAdData;
import com.belnorex.yyad.adview.AdGridView;
import com.belnorex.yyad.adview.AdListView;
import com.belnorex.yyad.adview.AdNoticeView;
import com.belnorex.yyad.adview.AdScratchView;
import com.belnorex.yyad.adview.AdTitleView;
import com.google.gson.Gson;
import com.lormevio.stock.util.AdModuleAdapterImpl;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * The rules the service page rests on: the offline cache, date windows, a position's own load,
 * and a scratch card that stays scratched.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
  private Application app;
  /**
   * Filled by receiver in arrival order; load() clears it and checks only the first entry.
   */
  private final List<String> events = new ArrayList<>();

  @BeforeClass
  public static void startBackend() throws Exception {
    // Started once for all tests; tests switch the ad host down and up through it.
    BackendServer.start();
  }

  @AfterClass
  public static void stopBackend() {
    BackendServer.stop();
  }

  @Before
  public void setUp() throws Exception {
    AdTestSupport.settle();
    app = RuntimeEnvironment.getApplication();
    AdManager.init(app, new AdModuleAdapterImpl(app), false);
    // Drops only the helper's in-memory data; the offline test shows that the files under ads/
    // outlive it.
    ServiceAdDataHelper.getInstance().clearCache();
    LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
        new IntentFilter(ServiceAdDataHelper.ACTION_LOAD_SERVICE_AD_EVENT));
  }

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Status and page id are joined with a colon; a missing status shows as -1 and a null page
      // id as null, so a successful structure load gives 0:null.
      events.add(intent.getIntExtra(ServiceAdDataHelper.PARAM_EVENT_STATUS, -1) + ":"
          + intent.getStringExtra(ServiceAdDataHelper.PARAM_PAGE_ID));
    }
  };

  @After
  public void tearDown() {
    LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    BackendServer.setDown("yyad.example", false);
  }

  /**
   * Fires a load and waits for its first broadcast, which must equal expected, for example
   * 1:p_tool when loading p_tool fails.
   */
  private void load(final String pageId, String expected) throws Exception {
    events.clear();
    ServiceAdDataHelper.getInstance().loadServiceAdData(pageId);
    AdTestSupport.waitUntil("load of " + pageId, () -> !events.isEmpty());
    assertEquals(expected, events.get(0));
  }

  @Test
  public void offlineLoadsReadWhatTheFirstPageCached() throws Exception {
    ServiceAdDataHelper helper = ServiceAdDataHelper.getInstance();
    // A null page id loads the page structure, whose first page id is then p_fin_hot.
    load(null, "0:null");
    assertEquals("p_fin_hot", helper.getAdFirstPageId(0));
    load("p_fin_hot", "0:p_fin_hot");
    // The two loads leave the structure and that page's ads as files under ads/.
    assertTrue(new File(app.getFilesDir(), "ads/ad_struct").isFile());
    assertTrue(new File(app.getFilesDir(), "ads/p_fin_hot").isFile());
    // offline, and the server down too: only the cache can answer
    BackendServer.setDown("yyad.example", true);
    // Clearing the active network info makes the device look offline; clearing the memory then
    // forces the reloads to come from those files.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    helper.clearCache();
    load(null, "0:null");
    load("p_fin_hot", "0:p_fin_hot");
    // The cached page still yields its full list of 7 ads.
    assertEquals(7, helper.getAdData("p_fin_hot").size());
    // nothing cached for this page: the load fails
    load("p_tool", "1:p_tool");
  }

  @Test
  public void dateWindowsDropAdsAndHideItems() {
    Gson gson = new Gson();
    // Four grid ads: one with no dates, one whose window includes now, one that has already ended
    // and one that has not started yet.
    List<AdData> ads = new ArrayList<>(Arrays.asList(
        gson.fromJson("{\"type\":\"grid\",\"tag\":\"open\"}", AdData.class),
        gson.fromJson("{\"type\":\"grid\",\"tag\":\"now\",\"startDate\":\"2001-01-01\",\"endDate\":\"2099-12-31 23:59:59\"}", AdData.class),
        gson.fromJson("{\"type\":\"grid\",\"tag\":\"ended\",\"endDate\":\"2001-01-01 00:00:00\"}", AdData.class),
        gson.fromJson("{\"type\":\"grid\",\"tag\":\"later\",\"startDate\":\"2099-01-01\"}", AdData.class)));
    // Removes out-of-window ads from the list in place and keeps the order of the rest, so the
    // list must be mutable; a bare Arrays.asList would refuse the removal.
    AdManager.checkAdDate(ads, "stock_service");
    assertEquals(2, ads.size());
    // An ad with no dates counts as open, and a date without a time part is accepted.
    assertEquals("open", ads.get(0).getTag());
    assertEquals("now", ads.get(1).getTag());

    AdTitleView later = new AdTitleView(app);
    // A title view bound only to data that has not started yet hides itself.
    later.bindData(Collections.singletonList(gson.fromJson(
        "{\"leftTop\":\"x\",\"startDate\":\"2099-01-01 00:00:00\"}", PublicityAdData.class)), "stock_service", null);
    assertEquals(View.GONE, later.getVisibility());
  }

  @Test
  public void positionLoadsItsOwnAdsAndHidesWhenTheLoadFails() throws Exception {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final AdView adView = new AdView(activity);
    activity.setContentView(adView);
    // Made visible first, so the later GONE check tests a change the view made itself.
    adView.setVisibility(View.VISIBLE);
    // The position's own load for stock_home must fill the content view, starting here with a
    // notice ad.
    adView.setAdPos("stock_home", true);
    AdTestSupport.waitUntil("the position's ads", () -> adView.mContentView.getChildCount() > 0);
    assertTrue(adView.mContentView.getChildAt(0) instanceof AdNoticeView);

    // With the ad host down, a second view for the same position must hide itself and stay empty.
    BackendServer.setDown("yyad.example", true);
    final AdView failing = new AdView(activity);
    activity.setContentView(failing);
    failing.setVisibility(View.VISIBLE);
    failing.setAdPos("stock_home", true);
    AdTestSupport.waitUntil("the failed load", () -> failing.getVisibility() == View.GONE);
    assertEquals(0, failing.mContentView.getChildCount());
  }

  @Test
  public void finishedScratchIsRememberedForThePositionAndAd() throws Exception {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    ScratchAdData ad = new Gson().fromJson("{\"id\":\"s1\",\"scratchText\":\"刮开有奖\",\"money\":\"8元\"}",
        ScratchAdData.class);
    AdScratchView card = new AdScratchView(activity);
    card.bindData(Collections.singletonList(ad), "stock_service", null);
    // A fixed 400 by 240 size gives the mask real dimensions once the idle has run layout.
    activity.setContentView(card, new FrameLayout.LayoutParams(400, 240));
    shadowOf(android.os.Looper.getMainLooper()).idle();
    View mask = card.findViewById(R.id.scratch_mask);
    assertEquals(View.VISIBLE, mask.getVisibility());

    // All events share one timestamp, and down and up happen at the top-left corner.
    long time = SystemClock.uptimeMillis();
    mask.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
    // Sweeps a 10 px grid over the whole mask, both edges included, so every part of it is
    // scratched.
    for (int y = 0; y <= mask.getHeight(); y += 10) {
      for (int x = 0; x <= mask.getWidth(); x += 10) {
        mask.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
      }
    }
    mask.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    // Finishing the scratch hides the mask and stores true in the jzad preferences under the
    // position, an underscore and the ad id.
    assertEquals(View.GONE, mask.getVisibility());
    assertTrue(app.getSharedPreferences("jzad", Context.MODE_PRIVATE).getBoolean("stock_service_s1", false));

    // A fresh card for the same position and ad reads that flag and starts with its mask hidden.
    AdScratchView again = new AdScratchView(activity);
    again.bindData(Collections.singletonList(ad), "stock_service", null);
    assertEquals(View.GONE, again.findViewById(R.id.scratch_mask).getVisibility());
  }

  @Test
  public void viewDetachedWhileBindingLoadsAgainOnReattach() throws Exception {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    FrameLayout root = new FrameLayout(activity);
    activity.setContentView(root);
    final AdView adView = new AdView(activity);
    root.addView(adView);
    // Binds a notice ad while the view is attached, then detaches and reattaches it straight away,
    // while that bind is still under way.
    adView.updateData(new ArrayList<>(Collections.singletonList(new Gson().fromJson(
        "{\"type\":\"notice\",\"items\":[{\"id\":\"n1\",\"text\":\"x\"}]}", AdData.class))), "stock_home");
    root.removeView(adView);
    root.addView(adView);
    // After reattaching, the view must load again and eventually show content.
    AdTestSupport.waitUntil("the position's ads", () -> adView.mContentView.getChildCount() > 0);
  }

  @Test
  public void listAndGridHiddenByAnEmptyBindShowLaterAds() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    Gson gson = new Gson();
    AdListView funds = new AdListView(activity);
    // An empty bind hides the view, and a later bind with one item must show it again; the grid
    // below follows the same rule.
    funds.bindData(new ArrayList<FoundationAdData>(), "stock_service", null);
    funds.bindData(new ArrayList<>(Collections.singletonList(gson.fromJson(
        "{\"id\":\"f1\",\"style\":\"1\",\"fundCodes\":\"000198\"}", FoundationAdData.class))), "stock_service", null);
    assertEquals(View.VISIBLE, funds.getVisibility());
    AdGridView grid = new AdGridView(activity);
    grid.bindData(new ArrayList<GridAdData>(), "stock_service", null);
    grid.bindData(new ArrayList<>(Collections.singletonList(gson.fromJson("{\"id\":\"g1\",\"title\":\"x\"}", GridAdData.class))),
        "stock_service", null);
    assertEquals(View.VISIBLE, grid.getVisibility());
  }
}
