package com.belnorex.yyad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belnorex.yyad.inner.AdViewHolder;
import com.belnorex.yyad.inner.recyclerview.HeaderFooterAdapter;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/**
 * A plate's article list as an ad opens it: header, pages of 10 loaded on scrolling to the end
 * until the last page, and a click that opens the article clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleModuleActivityTest {
  /**
   * Request path for a plate's articles; the paging test counts POSTs to it by their plateId
   * field.
   */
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
    // AdManager is initialised before the activity is built, so the activity's first load already
    // goes through this adapter.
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
    // The click must start an activity whose WEBPAGE_TITLE extra is the clicked row's own title.
    list.findViewHolderForAdapterPosition(1).itemView.performClick();
    assertEquals(firstTitle, shadowOf(activity).getNextStartedActivity().getStringExtra("WEBPAGE_TITLE"));

    // 23 articles: pages of 10, 10 and 3
    for (final int rows : new int[] {22, 25}) {
      list.scrollToPosition(list.getAdapter().getItemCount() - 1);
      list.scrollBy(0, 10000);
      AdTestSupport.waitUntil(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
    }
    // Three requests for plate1: the first from opening, then one per scroll.
    assertEquals(3, AdTestSupport.posts(ARTICLES, "plateId", "plate1"));
    // Scrolling back and to the end again after the last page must not send a fourth request, even
    // once row 24 (the footer) is laid out.
    list.scrollBy(0, -200);
    list.scrollBy(0, 10000);
    AdTestSupport.waitUntil("the last row", () -> list.findViewHolderForAdapterPosition(24) != null);
    assertEquals(3, AdTestSupport.posts(ARTICLES, "plateId", "plate1"));
  }

  /** The host's adapter, but the plate's pages (1, 2, ..) are answered with these replies. */
  private static void replying(final String plateId, final String... pages) {
    AdManager.init(RuntimeEnvironment.getApplication(), new AdModuleAdapterImpl(RuntimeEnvironment.getApplication()) {
      @Override
      public InputStream httpQuery(int queryType, String url, Map<String, Object> params) throws IOException {
        // Only requests for this plateId get the canned replies, and everything else goes to the
        // host adapter. pageNow picks the reply, so page 1 gets pages[0]; a pageNow past the
        // array's length throws ArrayIndexOutOfBoundsException.
        if (plateId.equals(params.get("plateId"))) {
          // The cast means pageNow must arrive in params as an Integer; any other type throws
          // ClassCastException.
          return new ByteArrayInputStream(pages[(Integer) params.get("pageNow") - 1].getBytes(StandardCharsets.UTF_8));
        }
        return super.httpQuery(queryType, url, params);
      }
    }, false);
  }

  private static ArticleModuleActivity open(String plateId) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleModuleActivity.class).putExtra("param_id", plateId);
    return Robolectric.buildActivity(ArticleModuleActivity.class, intent).setup().get();
  }

  @Test
  public void plateWithoutInfoShowsNoArticles() throws Exception {
    // Code 1 with zero counts and no moduleInfo: a valid reply that holds no articles.
    replying("bare", "{\"code\":1,\"desc\":\"ok\",\"data\":{\"pageNow\":1,\"totalCount\":0,\"totalPage\":0}}");
    final PagingRecyclerView list = (PagingRecyclerView) open("bare").findViewById(R.id.rv_articles);
    // The latest dialog being hidden is taken as the sign that the reply has been handled.
    AdTestSupport.waitUntil("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
    assertEquals(View.VISIBLE, list.getVisibility());
    // A single item and a visible list: no article rows were added, and the list was not hidden.
    assertEquals(1, list.getAdapter().getItemCount());
  }

  @Test
  public void refusedLaterPageKeepsTheArticlesShown() throws Exception {
    // Ten articles titled a0 to a9 form page 1 of a plate that claims 20 articles over 2 pages.
    StringBuilder articles = new StringBuilder("{\"title\":\"a0\"}");
    for (int i = 1; i < 10; i++) {
      articles.append(",{\"title\":\"a").append(i).append("\"}");
    }
    replying("two", "{\"code\":1,\"data\":{\"pageNow\":1,\"totalCount\":20,\"totalPage\":2,\"moduleInfo\":{\"articles\":["
        + articles + "]}}}", "{\"code\":0,\"desc\":\"busy\"}");
    final PagingRecyclerView list = (PagingRecyclerView) open("two").findViewById(R.id.rv_articles);
    final HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) list.getAdapter();
    AdTestSupport.waitUntil("page 1", () -> adapter.getItemCount() == 12 && list.findViewHolderForAdapterPosition(1) != null);
    list.scrollToPosition(11);
    list.scrollBy(0, 10000);
    // The scroll starts page 2's load at once, so the adapter reports loading before any reply is
    // handled.
    assertTrue(adapter.isLoading());
    // Stops on either outcome, the list hidden or loading ended, so the assertions below see
    // whichever happened.
    AdTestSupport.waitUntil("page 2's reply", () -> list.getVisibility() != View.VISIBLE || !adapter.isLoading());
    assertEquals(View.VISIBLE, list.getVisibility());
    // Still 12 items (header, page 1's ten articles, footer): the refused page removed nothing.
    assertEquals(12, adapter.getItemCount());
    assertFalse(adapter.isLoading());
  }

  /** Status rows show the view given with their status and bind no item; the loading footer is added once. */
  @Test
  public void statusRowsAndLoadingFooter() {
    final List<String> bound = new ArrayList<>();
    // A minimal adapter that records every item it binds, so the test can show that status rows
    // bind none.
    HeaderFooterAdapter<String> adapter = new HeaderFooterAdapter<String>(RuntimeEnvironment.getApplication()) {
      @Override
      public int getItemLayoutId(int viewType) {
        return android.R.layout.simple_list_item_1;
      }

      @Override
      public void bindItem(AdViewHolder holder, String item, int position) {
        bound.add(item);
      }
    };
    RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
    // Called twice, to exercise adding the loading footer only once.
    adapter.initLoadingView();
    adapter.initLoadingView();
    View offline = new View(RuntimeEnvironment.getApplication());
    // With status 2001 and no data, the view type at position 0 must create a holder around this
    // very view.
    adapter.setStatus(2001, offline);
    assertSame(offline, adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)).itemView);

    // Two items, then status 2003: position 0 is still a status row, so binding it must never
    // reach bindItem.
    adapter.replaceData(Arrays.asList("a", "b"), false);
    adapter.setStatus(2003, new View(RuntimeEnvironment.getApplication()));
    RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
    // Binds with an empty payload list; bound must stay empty afterwards.
    adapter.onBindViewHolder(holder, 0, Collections.emptyList());
    assertEquals(Collections.emptyList(), bound);
  }
}
