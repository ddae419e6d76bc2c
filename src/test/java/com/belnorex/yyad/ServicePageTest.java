package com.belnorex.yyad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnorex.yyad.adview.ActivityAdView;
import com.belnorex.yyad.adview.AdGridView;
import com.belnorex.yyad.adview.AdListView;
import com.belnorex.yyad.adview.AdNoticeView;
import com.belnorex.yyad.adview.AdScratchView;
import com.belnorex.yyad.adview.AdTitleView;
import com.belnorex.yyad.adview.BannerAdView;
import com.belnorex.yyad.adview.BlockAdView;
import com.belnorex.yyad.adview.CheckAdView;
import com.belnorex.yyad.adview.DljAdView;
import com.belnorex.yyad.adview.HScrollAdView;
import com.belnorex.yyad.adview.LinkAdView;
import com.belnorex.yyad.adview.ListAdView;
import com.belnorex.yyad.adview.ShareMoneyAdView;
import com.belnorex.yyad.adview.TopicAdView;
import com.belnorex.yyad.adview.XzbAdView;
import com.belnorex.yyad.adview.YouDaoListAdView;
import com.belnorex.yyad.adview.YoudaoNativeAdView;
import com.belnorex.yyad.nativead.ArticleModuleActivity;
import com.lormevio.stock.component.activity.StockMainActivity;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.component.activity.login.LoginActivity;
import com.lormevio.stock.component.fragment.ServiceFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * The service tab as the app builds it: the main screen's ServiceFragment (an AdServiceFragment)
 * with the host's AdModuleAdapterImpl, against the backend stand-in's ad data.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePageTest {
  /**
   * Ad query path. The permission test counts POSTs to it that carry no pageId field.
   */
  private static final String QUERY = "/api/commercials/query";
  /**
   * Kept so tearDown can destroy the screen; null when no screen was built or a test destroyed it
   * itself.
   */
  private ActivityController<StockMainActivity> controller;
  private AppCompatActivity activity;

  @BeforeClass
  public static void startBackend() throws Exception {
    BackendServer.start();
  }

  @AfterClass
  public static void stopBackend() {
    BackendServer.stop();
  }

  @Before
  public void setUp() throws Exception {
    // settle runs first, so leftovers land on the old broadcast manager before this test's screen
    // registers on a new one.
    AdTestSupport.settle();
    // With the cache empty, pageAds waits for this test's own load rather than returning on data
    // cached earlier.
    ServiceAdDataHelper.getInstance().clearCache();
  }

  /** Destroyed, so the service tab's receivers leave the shared LocalBroadcastManager. */
  @After
  public void tearDown() {
    if (controller != null) {
      // Pause, stop and destroy run in the order Android runs them.
      controller.pause().stop().destroy();
    }
    // Brings the host back for the next test after tests that took it down.
    BackendServer.setDown("yyad.example", false);
  }

  /** The main screen keeps all four tabs created, the service tab (tab 1) among them. */
  private void startServiceTab() {
    // setup() carries the activity through create, start and resume, so its fragments exist when
    // it returns.
    controller = Robolectric.buildActivity(StockMainActivity.class).setup();
    activity = controller.get();
  }

  private ViewPager pager() {
    return (ViewPager) activity.findViewById(R.id.service_pager);
  }

  private View page(int index) {
    // Returns null while the page's fragment has no view yet; pageAds keeps polling through that.
    return ((FragmentPagerAdapter) pager().getAdapter()).getItem(index).getView();
  }

  /** The ad views of one service page once its ads are shown. */
  private List<View> pageAds(final int index, String pageId) throws Exception {
    // Every condition is rechecked on each pass because the adapter, the page's view, the data and
    // the ad views appear at different times. The order of the checks keeps page() from running
    // before the adapter exists.
    AdTestSupport.waitUntil("the ads of " + pageId, () -> pager().getAdapter() != null
        && page(index) != null && ServiceAdDataHelper.getInstance().getAdData(pageId) != null
        && content(index).getChildCount() > 0);
    List<View> ads = new ArrayList<>();
    for (int i = 0; i < content(index).getChildCount(); i++) {
      // Only AdBindable children are kept; any other child of the content is left out.
      if (content(index).getChildAt(i) instanceof AdBindable) {
        ads.add(content(index).getChildAt(i));
      }
    }
    return ads;
  }

  private ViewGroup content(int index) {
    // Reads the mContentView field directly, which this package can access.
    return ((AdView) page(index).findViewById(R.id.ad_view)).mContentView;
  }

  private static List<Class<?>> kinds(List<View> views) {
    List<Class<?>> kinds = new ArrayList<>();
    for (View view : views) {
      kinds.add(view.getClass());
    }
    return kinds;
  }

  /**
   * Returns the first view of the type, or null when none is present.
   */
  private static <T extends View> T find(List<View> views, Class<T> type) {
    for (View view : views) {
      if (type.isInstance(view)) {
        return type.cast(view);
      }
    }
    return null;
  }

  @Test
  public void servicePagesShowEveryKindOfAdTheyHold() throws Exception {
    startServiceTab();
    List<View> hot = pageAds(0, "p_fin_hot");
    assertEquals("理财", pager().getAdapter().getPageTitle(0));
    assertEquals("工具", pager().getAdapter().getPageTitle(1));
    // The kinds must match exactly, in the order the ad views sit in the page's content.
    assertEquals(Arrays.asList(AdGridView.class, AdNoticeView.class, AdTitleView.class, AdScratchView.class,
        AdListView.class, BannerAdView.class, ListAdView.class), kinds(hot));
    assertEquals(4, find(hot, AdGridView.class).getAdapter().getItemCount());
    assertEquals("新客理财专享7日年化5%", ((TextView) find(hot, AdNoticeView.class).findViewById(R.id.ad_notice_text)).getText().toString());
    assertEquals("7x24小时服务", ((TextView) find(hot, AdTitleView.class).findViewById(R.id.title_right_below)).getText().toString());
    assertEquals("8.8元", ((TextView) find(hot, AdScratchView.class).findViewById(R.id.content_money)).getText().toString());
    assertEquals(2, find(hot, BannerAdView.class).getAdapter().getCount());
    assertEquals(2, find(hot, ListAdView.class).getChildCount());
    // a style-1 card, then the row that holds the single trailing style-2 card
    final AdListView funds = find(hot, AdListView.class);
    assertEquals(2, funds.getChildCount());
    // The fund card's name is only filled in after a further wait, so it is polled rather than
    // asserted at once.
    AdTestSupport.waitUntil("fund data", () -> ((TextView) funds.getChildAt(0).findViewById(R.id.name)).length() > 0);

    // the second sub tab of the first page loads its own page
    TabLayout subTabs = (TabLayout) page(0).findViewById(R.id.sub_title);
    assertEquals("精选", subTabs.getTabAt(0).getText());
    assertEquals("新品", subTabs.getTabAt(1).getText());
    // Clearing the content first makes pageAds wait for the second sub tab's own views instead of
    // returning the old ones.
    content(0).removeAllViews();
    subTabs.getTabAt(1).select();
    List<View> fresh = pageAds(0, "p_fin_new");
    assertEquals(Arrays.asList(BlockAdView.class, CheckAdView.class, LinkAdView.class, TopicAdView.class,
        HScrollAdView.class, AdScratchView.class), kinds(fresh));

    // Moving to the second page makes it load the p_tool ads.
    pager().setCurrentItem(1);
    List<View> tools = pageAds(1, "p_tool");
    // Adjacent ads of the same kind each get their own view, hence two DljAdView and two
    // XzbAdView.
    assertEquals(Arrays.asList(ShareMoneyAdView.class, ActivityAdView.class, DljAdView.class, DljAdView.class,
        XzbAdView.class, XzbAdView.class, YoudaoNativeAdView.class, YouDaoListAdView.class), kinds(tools));
    assertEquals(2, find(tools, YouDaoListAdView.class).getChildCount());
    // the Youdao request goes out after the SDK's init, and its ad is shown
    final YoudaoNativeAdView youdao = find(tools, YoudaoNativeAdView.class);
    // The Youdao view's visibility is the sign that its ad arrived.
    AdTestSupport.waitUntil("the Youdao ad", () -> youdao.getVisibility() == View.VISIBLE);
    assertTrue(((TextView) youdao.findViewById(R.id.ad_youdao_title)).length() > 0);
  }

  @Test
  public void clicksOpenTheirTargetsThroughTheHost() throws Exception {
    startServiceTab();
    List<View> hot = pageAds(0, "p_fin_hot");
    final AdGridView grid = find(hot, AdGridView.class);
    AdTestSupport.waitUntil("the grid's cells", () -> grid.getChildCount() == 4);
    // Clearing the intents already started makes getNextStartedActivity return the intent from
    // this click.
    shadowOf(activity).clearNextStartedActivities();
    grid.getChildAt(0).performClick();
    Intent web = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    assertEquals("https://portal.example/h5/ad/g1.html", web.getStringExtra("WEBPAGE_URL"));

    // The fourth cell's target is a plate, so it opens the article list with the plate's id and
    // title as extras.
    grid.getChildAt(3).performClick();
    Intent article = shadowOf(activity).getNextStartedActivity();
    assertEquals(ArticleModuleActivity.class.getName(), article.getComponent().getClassName());
    assertEquals("plate1", article.getStringExtra("param_id"));
    assertEquals("投资课堂", article.getStringExtra("param_title"));

    // the ad for logged-in users sends a guest to login
    find(hot, ListAdView.class).getChildAt(1).performClick();
    assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void grantedStoragePermissionReloadsThePage() throws Exception {
    startServiceTab();
    pageAds(0, "p_fin_hot");
    // The page has asked for external-storage read permission by the time its ads are shown.
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    // Structure loads so far are the POSTs without a pageId; granting the permission must add at
    // least one.
    final int structureLoads = AdTestSupport.posts(QUERY, "pageId", "");
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    AdTestSupport.waitUntil("a new structure load", () -> AdTestSupport.posts(QUERY, "pageId", "") > structureLoads);
  }

  @Test
  public void failedLoadShowsTheFailureStateAndRetryRecovers() throws Exception {
    // Taking the host down before the screen starts makes the first load fail.
    BackendServer.setDown("yyad.example", true);
    startServiceTab();
    final View error = activity.findViewById(R.id.service_error);
    AdTestSupport.waitUntil("the failure state", () -> error.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, pager().getVisibility());
    // The title bar still shows a tab while the failure state is up.
    assertEquals("发现", ((TabLayout) activity.findViewById(R.id.service_title)).getTabAt(0).getText());

    BackendServer.setDown("yyad.example", false);
    // a refresh is taken at most once in 5 s of the (here simulated) clock
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    // Tapping the error view retries; the page and its ads must then come back and the error view
    // must be hidden.
    error.performClick();
    pageAds(0, "p_fin_hot");
    assertEquals(View.VISIBLE, pager().getVisibility());
    assertEquals(View.GONE, error.getVisibility());
  }

  private Fragment serviceFragment() {
    // Returns the first ServiceFragment among the activity's fragments, or null if there is none.
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof ServiceFragment) {
        return fragment;
      }
    }
    return null;
  }

  /** The tab's view made anew (detached, attached again) gets its tabs and pages, the ads shown. */
  @Test
  public void recreatedViewShowsItsPagesAgain() throws Exception {
    startServiceTab();
    pageAds(0, "p_fin_hot");
    FragmentManager manager = activity.getSupportFragmentManager();
    Fragment service = serviceFragment();
    // Detach and attach destroy the fragment's view and create a new one while keeping the
    // fragment itself. commitNow applies each step at once.
    manager.beginTransaction().detach(service).commitNow();
    manager.beginTransaction().attach(service).commitNow();
    final View view = service.getView();
    // The new view needs a pager adapter, two title tabs and an AdView with content before the
    // wait ends.
    AdTestSupport.waitUntil("the new view's pages", () -> ((ViewPager) view.findViewById(R.id.service_pager)).getAdapter() != null
        && ((TabLayout) view.findViewById(R.id.service_title)).getTabCount() == 2
        && view.findViewById(R.id.service_pager).findViewById(R.id.ad_view) != null
        && ((AdView) view.findViewById(R.id.service_pager).findViewById(R.id.ad_view)).mContentView.getChildCount() > 0);
  }

  /** Leaving the main screen on the service tab before the 10 s load watch ends, with no data. */
  @Test
  public void leavingBeforeTheLoadWatchEndsIsQuiet() throws Exception {
    BackendServer.setDown("yyad.example", true);
    startServiceTab();
    ((ViewPager) activity.findViewById(com.lormevio.stock.R.id.vp_stock)).setCurrentItem(1);
    AdTestSupport.waitUntil("the failure state", () -> activity.findViewById(R.id.service_error).getVisibility() == View.VISIBLE);
    // The screen is destroyed while the load watch is still pending, then the clock runs 11 s past
    // the watch's end. Any failure from a watch that fires after destroy would surface here.
    controller.pause().stop().destroy();
    // Set to null so tearDown does not destroy the screen a second time.
    controller = null;
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
  }
}
