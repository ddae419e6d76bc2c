package com.belnorex.yyad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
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
import com.belnorex.yyad.nativead.AdServiceFragment;
import com.belnorex.yyad.nativead.ArticleModuleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The service page as the service tab runs it: AdServiceFragment with the module's own data
 * helper, views and broadcasts, against the ad server's replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePageTest {
  private AdTestSupport.AdServer server;
  private AdTestSupport.TestAdapter adapter;
  private AppCompatActivity activity;

  @Before
  public void setUp() throws Exception {
    server = new AdTestSupport.AdServer();
    adapter = new AdTestSupport.TestAdapter(server);
    AdManager.init(RuntimeEnvironment.getApplication(), adapter, false);
    ServiceAdDataHelper.getInstance().clearCache();
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
  }

  private void startServicePage() {
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, new AdServiceFragment()).commitNow();
  }

  @After
  public void tearDown() throws Exception {
    server.server.shutdown();
  }

  private ViewGroup pageContent() throws Exception {
    if (activity.findViewById(R.id.service_pager) == null) {
      startServicePage();
    }
    final ViewPager pager = (ViewPager) activity.findViewById(R.id.service_pager);
    AdTestSupport.waitUntil("the first page's ads", () -> pager.getAdapter() != null
        && pager.getChildCount() > 0 && adView(pager) != null
        && adView(pager).mContentView.getChildCount() > 0);
    return adView(pager).mContentView;
  }

  private static AdView adView(ViewPager pager) {
    View page = ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentPagerAdapter)
        pager.getAdapter()).getItem(0)).getView();
    return page == null ? null : (AdView) page.findViewById(R.id.ad_view);
  }

  private static <T extends View> T child(ViewGroup content, Class<T> type) {
    for (int i = 0; i < content.getChildCount(); i++) {
      if (type.isInstance(content.getChildAt(i))) {
        return type.cast(content.getChildAt(i));
      }
    }
    return null;
  }

  @Test
  public void servicePageShowsItsPagesAndEveryKindOfAd() throws Exception {
    ViewGroup content = pageContent();
    ViewPager pager = (ViewPager) activity.findViewById(R.id.service_pager);
    assertEquals("理财", pager.getAdapter().getPageTitle(0));
    assertEquals("工具", pager.getAdapter().getPageTitle(1));
    TabLayout subTabs = (TabLayout) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
        .getItem(0).getView().findViewById(R.id.sub_title);
    assertEquals(View.VISIBLE, subTabs.getVisibility());
    assertEquals("精选", subTabs.getTabAt(0).getText());
    assertEquals("新品", subTabs.getTabAt(1).getText());
    assertTrue(server.requests().toString().contains("pageId=p_fin_hot"));

    List<Class<?>> kinds = new ArrayList<>();
    for (int i = 0; i < content.getChildCount(); i++) {
      if (content.getChildAt(i) instanceof AdBindable) {
        kinds.add(content.getChildAt(i).getClass());
      }
    }
    // the unknown type and the ad out of its date window are dropped
    assertEquals(new HashSet<>(Arrays.asList(AdGridView.class, AdNoticeView.class, AdTitleView.class,
        AdScratchView.class, AdListView.class, BannerAdView.class, ListAdView.class, BlockAdView.class,
        CheckAdView.class, LinkAdView.class, TopicAdView.class, HScrollAdView.class, ShareMoneyAdView.class,
        ActivityAdView.class, DljAdView.class, XzbAdView.class, YoudaoNativeAdView.class,
        YouDaoListAdView.class)), new HashSet<>(kinds));
    assertEquals(18, kinds.size());

    assertEquals(2, child(content, AdGridView.class).getAdapter().getItemCount());
    assertEquals("新客专享", ((TextView) child(content, AdNoticeView.class).findViewById(R.id.ad_notice_text)).getText().toString());
    assertEquals("右下", ((TextView) child(content, AdTitleView.class).findViewById(R.id.title_right_below)).getText().toString());
    assertEquals("8.88元", ((TextView) child(content, AdScratchView.class).findViewById(R.id.content_money)).getText().toString());
    assertEquals(2, child(content, BannerAdView.class).getAdapter().getCount());
    assertEquals(3, child(content, LinkAdView.class).getChildCount());
    assertEquals("投资课堂", ((TextView) child(content, ListAdView.class).getChildAt(0).findViewById(R.id.ad_item_title)).getText().toString());
    assertEquals(2, child(content, YouDaoListAdView.class).getChildCount());
    // a style-1 card, then the row holding the single trailing style-2 card
    final AdListView funds = child(content, AdListView.class);
    assertEquals(2, funds.getChildCount());
    AdTestSupport.waitUntil("fund data", () -> "货币基金A".contentEquals(((TextView) funds.getChildAt(0).findViewById(R.id.name)).getText()));
    assertEquals("3.21%", ((TextView) funds.getChildAt(0).findViewById(R.id.rate)).getText().toString());
    // the Youdao request went out after the SDK's init and its ad is shown
    final YoudaoNativeAdView youdao = child(content, YoudaoNativeAdView.class);
    AdTestSupport.waitUntil("the Youdao ad", () -> youdao.getVisibility() == View.VISIBLE);
    assertEquals("推广 unit_small", ((TextView) youdao.findViewById(R.id.ad_youdao_title)).getText().toString());
  }

  @Test
  public void subTabLoadsAndShowsItsOwnPage() throws Exception {
    pageContent();
    ViewPager pager = (ViewPager) activity.findViewById(R.id.service_pager);
    View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    final AdView adView = (AdView) page.findViewById(R.id.ad_view);
    adView.mContentView.removeAllViews();
    ((TabLayout) page.findViewById(R.id.sub_title)).getTabAt(1).select();
    AdTestSupport.waitUntil("the sub page's ads", () -> adView.mContentView.getChildCount() > 0);
    assertTrue(server.requests().toString().contains("pageId=p_fin_new"));
    assertNotNull(ServiceAdDataHelper.getInstance().getAdData("p_fin_new"));
  }

  @Test
  public void clicksOpenTheirTargetsThroughTheHost() throws Exception {
    ViewGroup content = pageContent();
    shadowOf(activity).clearNextStartedActivities();
    final AdGridView grid = child(content, AdGridView.class);
    AdTestSupport.waitUntil("the grid's cells", () -> grid.getChildCount() > 0);
    grid.getChildAt(0).performClick();
    Intent web = shadowOf(activity).getNextStartedActivity();
    assertEquals("https://portal.example/fin", web.getDataString());
    assertTrue(adapter.events.contains("stock_service|宫格广告|https://portal.example/fin"));

    ListAdView list = child(content, ListAdView.class);
    list.getChildAt(0).performClick();
    Intent article = shadowOf(activity).getNextStartedActivity();
    assertEquals(ArticleModuleActivity.class.getName(), article.getComponent().getClassName());
    assertEquals("plate1", article.getStringExtra("param_id"));
    assertEquals("投资课堂", article.getStringExtra("param_title"));

    // the member ad sends a guest to login first
    list.getChildAt(1).performClick();
    assertEquals(1, adapter.loginCalls);
    assertNull(shadowOf(activity).getNextStartedActivity());
    adapter.loggedIn = true;
    list.getChildAt(1).performClick();
    assertEquals("https://portal.example/vip", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void grantedStoragePermissionReloadsThePage() throws Exception {
    pageContent();
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    int structureLoads = structureLoads();
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    AdTestSupport.waitUntil("a new structure load", () -> structureLoads() > structureLoads);
  }

  private int structureLoads() {
    int count = 0;
    for (String request : server.requests()) {
      if (request.startsWith("/api/commercials/query") && !request.contains("pageId=")) {
        count++;
      }
    }
    return count;
  }

  @Test
  public void failedLoadShowsTheFailureStateAndRetryRecovers() throws Exception {
    server.failCommercials = true;
    startServicePage();
    final View error = activity.findViewById(R.id.service_error);
    final View pager = activity.findViewById(R.id.service_pager);
    AdTestSupport.waitUntil("the failure state", () -> error.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, pager.getVisibility());
    TabLayout tabs = (TabLayout) activity.findViewById(R.id.service_title);
    assertEquals("发现", tabs.getTabAt(0).getText());

    server.failCommercials = false;
    error.performClick();
    AdTestSupport.waitUntil("the pages after retry", () -> pager.getVisibility() == View.VISIBLE
        && ((ViewPager) pager).getAdapter() != null);
    assertEquals(View.GONE, error.getVisibility());
    assertNotNull(pageContent());
  }
}
