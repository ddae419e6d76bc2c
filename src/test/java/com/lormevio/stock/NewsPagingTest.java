/*
 * Drives a NewsListAdapter inside a SimpleRecyclerView with pages built from JSON instead of a
 * network. Each test builds the list in an Activity and feeds it PageResultsModelV2 pages. It
 * reads the last row, treated as the footer, after letting the main looper run. The load-more
 * listener only records requested page numbers in asked, so the tests can count requests: one
 * after the first page, one more after a retry tap, and none once the last page is in.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormevio.stock.adapter.NewsListAdapter;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.model.NewsModel;
import com.lormevio.stock.net.model.PageResultsModelV2;
import com.lormevio.stock.ui.recyclerview.SimpleRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The headline list asks for the next page when its end shows, once at a time, lets a failed
 * page be retried with a tap, stops after the last page, and shows the empty view when nothing
 * is there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StockApplication.class)
public class NewsPagingTest {

    /**
     * Page numbers passed to onLoadMore, in call order; JUnit makes a new instance per test, so
     * each test starts with it empty.
     */
    private final List<Integer> asked = new ArrayList<>();

    /**
     * Builds a one-item page whose item id is pageNo followed by the digit 1, so page 3 gives id
     * 31; the title also carries the page number.
     */
    private static PageResultsModelV2<NewsModel> page(int pageNo, int totalPage) {
        String json = "{\"content\":[{\"id\":" + pageNo + "1,\"title\":\"新闻" + pageNo + "\",\"sourceName\":\"源\","
                + "\"viewCount\":3}],\"pageNo\":" + pageNo + ",\"totalPage\":" + totalPage + "}";
        return new Gson().fromJson(json, new TypeToken<PageResultsModelV2<NewsModel>>() { }.getType());
    }

    /**
     * Runs the looper for 200 ms so layout and any posted load-more call happen, then returns the
     * last row's text. It expects that row to be laid out and to be a TextView.
     */
    private static String footer(SimpleRecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View last = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        return ((TextView) last).getText().toString();
    }

    @Test
    public void pagesLoadOneAtATimeUntilTheLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleRecyclerView list = new SimpleRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setOnLoadMoreListener(new SimpleRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int nextPage) {
                asked.add(nextPage);
            }
        });
        NewsListAdapter adapter = new NewsListAdapter(activity, 11);
        adapter.prepare();
        adapter.attachListeners();
        list.setAdapter(adapter);
        activity.setContentView(list);

        PageResultsModelV2<NewsModel> first = page(1, 3);
        adapter.updatePage(first);
        // The first footer read checks only the loading text. The change notice then makes the
        // list lay out again, and after that exactly one request, for page 2, has been made.
        adapter.setItems(first.getContent());
        assertEquals("加载中…", footer(list));
        adapter.notifyDataSetChanged();
        footer(list);
        assertEquals(1, asked.size());
        assertEquals(Integer.valueOf(2), asked.get(0));

        // Status -1 with a message turns the footer into a retry row; tapping it asks again for
        // page 2, not page 3.
        adapter.setStatus(-1, "加载失败，点击重试");
        assertEquals("加载失败，点击重试", footer(list));
        list.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1).performClick();
        assertEquals(2, asked.size());
        assertEquals(Integer.valueOf(2), asked.get(1));

        // Page 3 of 3 follows page 1 directly. setItems with true adds to the existing rows, so
        // one item from page 1, one from page 3 and the footer make 3 rows. With pageNo equal to
        // totalPage, the footer shows the no-more text and no further request is made.
        PageResultsModelV2<NewsModel> last = page(3, 3);
        adapter.updatePage(last);
        adapter.setItems(last.getContent(), true);
        assertEquals("没有更多了", footer(list));
        assertEquals(2, asked.size());
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void emptyListShowsTheGivenView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleRecyclerView list = new SimpleRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        NewsListAdapter adapter = new NewsListAdapter(activity, 11);
        adapter.prepare();
        list.setAdapter(adapter);
        activity.setContentView(list);
        TextView empty = new TextView(activity);
        empty.setText("网络不可用，点击重试");
        // Status 2003 with a view makes that view the adapter's only row: the count is 1, and
        // position 0 holds the very object passed in.
        adapter.setStatus(2003, empty);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, adapter.getItemCount());
        assertEquals(empty, list.getLayoutManager().findViewByPosition(0));
    }
}
