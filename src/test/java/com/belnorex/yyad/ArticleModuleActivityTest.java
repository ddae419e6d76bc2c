package com.belnorex.yyad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belnorex.yyad.inner.recyclerview.PagingRecyclerView;
import com.belnorex.yyad.nativead.ArticleModuleActivity;
import com.lormevio.stock.util.AdModuleAdapterImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/**
 * A plate's article list as an ad opens it: header, pages of 10 loaded on scrolling to the end
 * until the last page, and a click that opens the article clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleModuleActivityTest {
  private static final String ARTICLES = "/api/article/queryPlateAllArticle";

  @BeforeClass
  public static void startBackend() throws Exception {
    BackendServer.start();
  }

  @AfterClass
  public static void stopBackend() {
    BackendServer.stop();
  }

  @Test
  public void platePagesToItsLastPageAndOpensTheClickedArticle() throws Exception {
    AdManager.init(RuntimeEnvironment.getApplication(), new AdModuleAdapterImpl(RuntimeEnvironment.getApplication()), false);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleModuleActivity.class)
        .putExtra("param_id", "plate1").putExtra("param_title", "投资课堂");
    ArticleModuleActivity activity = Robolectric.buildActivity(ArticleModuleActivity.class, intent).setup().get();
    final PagingRecyclerView list = (PagingRecyclerView) activity.findViewById(R.id.rv_articles);
    // header row + 10 articles + footer row
    AdTestSupport.waitUntil("page 1", () -> list.getAdapter().getItemCount() == 12
        && list.findViewHolderForAdapterPosition(1) != null);
    assertEquals("投资课堂", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
        .findViewById(R.id.title)).getText().toString());

    String firstTitle = ((TextView) list.findViewHolderForAdapterPosition(1).itemView
        .findViewById(R.id.title)).getText().toString();
    list.findViewHolderForAdapterPosition(1).itemView.performClick();
    assertEquals(firstTitle, shadowOf(activity).getNextStartedActivity().getStringExtra("WEBPAGE_TITLE"));

    // 23 articles: pages of 10, 10 and 3
    for (final int rows : new int[] {22, 25}) {
      list.scrollToPosition(list.getAdapter().getItemCount() - 1);
      list.scrollBy(0, 10000);
      AdTestSupport.waitUntil(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
    }
    assertEquals(3, AdTestSupport.posts(ARTICLES, "plateId", "plate1"));
    list.scrollBy(0, -200);
    list.scrollBy(0, 10000);
    AdTestSupport.waitUntil("the last row", () -> list.findViewHolderForAdapterPosition(24) != null);
    assertEquals(3, AdTestSupport.posts(ARTICLES, "plateId", "plate1"));
  }
}
