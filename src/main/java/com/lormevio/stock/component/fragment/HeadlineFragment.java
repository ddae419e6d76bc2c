/*
 * Shows a paged list of headline news in a lazily loaded fragment. On view creation the list first
 * shows the items cached under "SP_KEY_CACHED_HEAD_NEWS", then loadData fetches page 1.
 * Pull-to-refresh and a tap on the empty view also reload page 1, while reaching the end of the
 * list asks for the next page. Each successful response goes to the adapter, appended when it is
 * not page 1, and its content replaces the cache. Tapping an item marks it read and opens its news
 * page in WebActivity.
 */
package com.lormevio.stock.component.fragment;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lormevio.stock.ApiService.NewsApiService;
import com.lormevio.stock.R;
import com.lormevio.stock.adapter.NewsListAdapter;
import com.lormevio.stock.base.BaseRecyclerViewAdapter;
import com.lormevio.stock.base.LazeFragment;
import com.lormevio.stock.base.RecyclerHolder;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.model.NewsModel;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.net.model.PageResultsModelV2;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.FragmentLifeEvent;
import com.lormevio.stock.ui.recyclerview.RecyclerDivider;
import com.lormevio.stock.ui.recyclerview.SimpleRecyclerAdapter;
import com.lormevio.stock.ui.recyclerview.SimpleRecyclerView;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.StatusBarHelper;

public class HeadlineFragment extends LazeFragment {
    private SwipeRefreshLayout refreshLayout;
    private NewsListAdapter newsAdapter;
    private View emptyView;

    @Override
    public void loadData() {
        loadNews(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_headline;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Pushes the toolbar down by the status bar height; the cast assumes the toolbar's parent
        // is a LinearLayout.
        int statusBarHeight = StatusBarHelper.getStatusBarHeight(context);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        params.setMargins(0, statusBarHeight, 0, 0);
        toolbar.setLayoutParams(params);

        refreshLayout = rootView.findViewById(R.id.refresh_hot_news);
        refreshLayout.setColorSchemeResources(R.color.yellow_ffb35a);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews(1);
            }
        });
        SimpleRecyclerView recyclerView = rootView.findViewById(R.id.list_head_news);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerDivider divider = new RecyclerDivider(1,
                ContextCompat.getColor(getContext(), R.color.divider_line_color));
        divider.setup();
        // Insets each divider by 15dp on the left and on the right.
        divider.setMargins(AppUtils.dpToPx(15.0F), 0,
                AppUtils.dpToPx(15.0F), 0);
        recyclerView.addItemDecoration(divider);
        recyclerView.setOnLoadMoreListener(new SimpleRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int nextPage) {
                loadNews(nextPage);
            }
        });
        // 资讯列表项
        newsAdapter = new NewsListAdapter(activity, 11);
        newsAdapter.prepare();
        newsAdapter.attachListeners();
        newsAdapter.setItemClickListener(new BaseRecyclerViewAdapter.ItemClickListener<NewsModel>() {
            @Override
            public void onItemClick(RecyclerHolder holder, NewsModel item, int position) {
                // The row is refreshed at holder.getAdapterPosition(), the holder's current place
                // in the adapter, which can differ from the position passed in if items moved
                // since binding.
                newsAdapter.markRead(item);
                newsAdapter.buildSourceLine(holder.getAdapterPosition(), item);
                WebActivity.launch(context, getString(R.string.tab_headline), AppUtils.getNewsUrl(item.getId()));
            }
        });
        // Cached items show at once, before any network result arrives; an empty or missing cache
        // leaves the list empty until loadNews returns.
        newsAdapter.setItems(PreferenceUtil.get("SP_KEY_CACHED_HEAD_NEWS", NewsModel.class));
        recyclerView.setAdapter(newsAdapter);
    }

    private void loadNews(int page) {
        // Any page other than 1 counts as loading more. For example, page 1 shows the refresh
        // spinner and replaces the list, while page 3 shows no spinner and appends.
        final boolean loadMore = (page != 1);
        refreshLayout.setRefreshing(!loadMore);
        RetrofitManager.getInstance()
                .createService(NewsApiService.class)
                .getHeadNews(page, 15, "1")
                .compose(RxSchedulers.<PageResultsModelV2<NewsModel>>applySchedulers())
                .compose(this.bindUntilEvent(FragmentLifeEvent.DESTROY_VIEW))
                .subscribe(new HttpResultObserver<PageResultsModelV2<NewsModel>>() {
                    @Override
                    public void onSuccess(PageResultsModelV2<NewsModel> result, String msg) {
                        if (!loadMore)
                            showToastResId(R.string.refresh_success);
                        refreshLayout.setRefreshing(false);

                        // The page data goes to the adapter before the items; setItems then
                        // appends when loadMore is true and replaces the list otherwise.
                        newsAdapter.updatePage(result);
                        newsAdapter.setItems(result.getContent(), loadMore);
                        // Overwrites the cache with this page only, so after loading page 3 the
                        // cache holds page 3's items, not the whole list.
                        PreferenceUtil.put("SP_KEY_CACHED_HEAD_NEWS", result.getContent());
                    }

                    @Override
                    public void onFailure(int e, String msg) {
                        super.onFailure(e, msg);
                        refreshLayout.setRefreshing(false);
                        showErrorToast(msg);

                        // A failed next page sets a failure status on the adapter. A failed
                        // refresh shows the empty view only when the cache is empty; otherwise the
                        // items already shown stay.
                        if (loadMore) {
                            newsAdapter.setStatus(SimpleRecyclerAdapter.STATUS_FAILURE,
                                    getString(R.string.load_failure));
                        } else if (AppUtils.isListEmpty(PreferenceUtil.get(
                                "SP_KEY_CACHED_HEAD_NEWS", NewsModel.class))) {
                            newsAdapter.setStatus(SimpleRecyclerAdapter.STATUS_EMPTY, getEmptyView());
                        }
                    }
                });
    }

    private View getEmptyView() {
        // Inflated once and reused on later failures; it fills the list area, and tapping it
        // retries page 1.
        if (emptyView == null) {
            emptyView = View.inflate(getContext(), R.layout.common_net_unavailable, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadNews(1);
                }
            });
        }
        return emptyView;
    }
}
