package com.belnorex.yyad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belnorex.yyad.inner.recyclerview.PagingRecyclerView;
import com.belnorex.yyad.nativead.ArticleModuleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A plate's article list: header, pages of 10 loaded on scrolling to the end, and a click that
 * opens the article clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleModuleActivityTest {
  private AdTestSupport.AdServer server;

  @Before
  public void setUp() throws Exception {
    server = new AdTestSupport.AdServer();
    AdManager.init(RuntimeEnvironment.getApplication(), new AdTestSupport.TestAdapter(server), false);
  }

  @After
  public void tearDown() throws Exception {
    server.server.shutdown();
  }

  @Test
  public void platePagesToItsLastPageAndOpensTheClickedArticle() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleModuleActivity.class)
        .putExtra("param_id", "plate1").putExtra("param_title", "投资课堂");
    ArticleModuleActivity activity = Robolectric.buildActivity(ArticleModuleActivity.class, intent).setup().get();
    final PagingRecyclerView list = (PagingRecyclerView) activity.findViewById(R.id.rv_articles);
    // header row + 10 articles + footer row
    AdTestSupport.waitUntil("page 1", () -> list.getAdapter().getItemCount() == 12
        && list.findViewHolderForAdapterPosition(1) != null);
    assertEquals("投资课堂", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
        .findViewById(R.id.title)).getText().toString());
    assertEquals("文章1", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
        .findViewById(R.id.title)).getText().toString());

    list.findViewHolderForAdapterPosition(1).itemView.performClick();
    assertEquals("https://portal.example/article/1", shadowOf(activity).getNextStartedActivity().getDataString());

    for (final int rows : new int[] {22, 32}) {
      list.scrollToPosition(list.getAdapter().getItemCount() - 1);
      list.scrollBy(0, 10000);
      AdTestSupport.waitUntil(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
    }
    assertEquals(3, count("pageNow="));
    list.scrollBy(0, -200);
    list.scrollBy(0, 10000);
    AdTestSupport.waitUntil("the end message", () -> list.findViewHolderForAdapterPosition(31) != null);
    assertEquals(3, count("pageNow="));
    assertFalse(server.requests().toString().contains("pageNow=4"));
  }

  private int count(String part) {
    int count = 0;
    for (String request : server.requests()) {
      if (request.contains(part)) {
        count++;
      }
    }
    return count;
  }
}
