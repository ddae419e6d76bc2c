package com.belnorex.yyad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.belnorex.yyad.adview.AdGridView;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.component.fragment.ServiceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The service tab as the app builds it: the host's ServiceFragment with its AdModuleAdapterImpl,
 * against the backend stand-in's ad data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StockApplication.class)
public class ServiceTabTest {
  private AppCompatActivity activity;

  @Before
  public void setUp() throws Exception {
    BackendServer.start();
    ServiceAdDataHelper.getInstance().clearCache();
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    BackendServer.setDown("yyad.example", false);
    BackendServer.stop();
  }

  private void startServiceTab() {
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, new ServiceFragment()).commitNow();
  }

  @Test
  public void serviceTabShowsTheStandInsAdsAndOpensOneInTheWebPage() throws Exception {
    startServiceTab();
    final ViewPager pager = (ViewPager) activity.findViewById(R.id.service_pager);
    AdTestSupport.waitUntil("the first page's grid", () -> grid(pager) != null && grid(pager).getChildCount() > 0);
    assertEquals("理财", pager.getAdapter().getPageTitle(0));
    shadowOf(activity).clearNextStartedActivities();
    grid(pager).getChildAt(0).performClick();
    Intent web = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    assertTrue(web.getStringExtra("WEBPAGE_URL").startsWith("https://portal.example/"));
  }

  @Test
  public void serviceTabShowsItsFailureStateWhenTheAdServerIsDown() throws Exception {
    BackendServer.setDown("yyad.example", true);
    startServiceTab();
    final View error = activity.findViewById(R.id.service_error);
    AdTestSupport.waitUntil("the failure state", () -> error.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, activity.findViewById(R.id.service_pager).getVisibility());
  }

  private static AdGridView grid(ViewPager pager) {
    if (pager.getAdapter() == null) {
      return null;
    }
    View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    if (page == null) {
      return null;
    }
    ViewGroup content = ((AdView) page.findViewById(R.id.ad_view)).mContentView;
    for (int i = 0; i < content.getChildCount(); i++) {
      if (content.getChildAt(i) instanceof AdGridView) {
        return (AdGridView) content.getChildAt(i);
      }
    }
    return null;
  }
}
