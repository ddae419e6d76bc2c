/*
 * Shows the articles of one plate, given by the param_id extra, in a paging list with a header
 * describing the plate. loadArticles requests one page of 10 from the server. The first page calls
 * showLoading, fills the header and runs the layout animation; later pages come from the list's
 * load-more callback. Each result gives its page numbers to the adapter before its articles,
 * because the adapter uses those numbers to decide whether the footer shows loading or the end
 * message. Tapping an article opens its URL through the module adapter's web intent.
 */
package com.belnorex.yyad.nativead;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.model.ApiResponse;
import com.belnorex.yyad.model.ArticleListResult;
import com.belnorex.yyad.model.ArticleListResult.ArticleModuleInfo;
import com.belnorex.yyad.model.ArticleListResult.ArticleModuleInfo.ArticleItem;
import com.belnorex.yyad.model.HeaderInfo;
import com.belnorex.yyad.inner.AdViewHolder;
import com.belnorex.yyad.inner.BaseRecyclerAdapter;
import com.belnorex.yyad.inner.recyclerview.HeaderFooterAdapter;
import com.belnorex.yyad.inner.recyclerview.PagingRecyclerView;
import com.belnorex.yyad.utils.BaseAsyncTask;
import com.belnorex.yyad.utils.JsonRequest;
import com.belnorex.yyad.utils.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class ArticleModuleActivity extends AdBaseActivity {

    /**
     * Read from the intent in onCreate and sent with every page request.
     */
    private String plateId;
    private PagingRecyclerView articleList;
    private View headerView;
    private ArticleAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity_article_module);
        plateId = getIntent().getStringExtra("param_id");
        initViews();
        loadArticles(1);
    }

    /**
     * Holds only the most recent request; loadArticles and onDestroy cancel it.
     */
    BaseAsyncTask<?, ?, ?> requestTask;

    private void loadArticles(int pageNow) {
        // Any page other than 1 counts as load more, so only page 1 refreshes the header and runs
        // the animation.
        boolean loadMore = pageNow != 1;
        if (!loadMore) {
            showLoading();
        }

        // An earlier request still held is cancelled before a new one starts.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        String url = AdManager.getDomain() + "/api/article/queryPlateAllArticle";

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("pageSize", 10);
        parameters.put("plateId", plateId);
        parameters.put("pageNow", pageNow);

        // The anonymous subclass captures the full generic type for the JSON request.
        Type type = new TypeToken<ApiResponse<ArticleListResult>>() {
        }.getType();
        requestTask = new JsonRequest<ApiResponse<ArticleListResult>>(type, url, parameters) {
            @Override
            protected void onSuccess(ApiResponse<ArticleListResult> response) {
                hideLoading();
                if (response.isSuccess()) {
                    articleList.setVisibility(View.VISIBLE);
                    ArticleListResult result = response.getData();
                    // A success without data shows the list and stops there, leaving the adapter
                    // as it was.
                    if (result == null) {
                        return;
                    }
                    if (!loadMore && headerView != null) {
                        bindHeader(result.getModuleInfo());
                    }

                    HeaderInfo pageInfo = new HeaderInfo();
                    pageInfo.setPageNow(result.getPageNow());
                    pageInfo.setTotalCount(result.getTotalCount());
                    pageInfo.setTotalPage(result.getTotalPage());

                    // Page numbers go in before setItems, which reads them to choose between
                    // finishLoading and showNoMoreData; in the other order the new page would be
                    // judged by the old numbers.
                    adapter.setPageInfo(pageInfo);

                    List<ArticleItem> articleItems = result.getModuleInfo() == null ? null
                            : result.getModuleInfo().getArticles();
                    // Only a non-empty list is passed on; otherwise the adapter, footer included,
                    // is left unchanged.
                    if (articleItems != null && articleItems.size() > 0) {
                        adapter.setItems(articleItems, loadMore);
                    }

                    // 不是点加载更多的 需要播放动画
                    if (!loadMore) {
                        articleList.startLayoutAnimation();
                    }
                } else if (loadMore) {
                    // A failed later page keeps the articles already shown and ends the footer's
                    // loading, so scrolling to the end asks for that page again.
                    adapter.finishLoading();
                } else {
                    // A failed first page hides the list.
                    articleList.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFailure(Throwable error) {
                hideLoading();
                if (loadMore) {
                    adapter.finishLoading();
                }
                // The base error handling runs after the footer has been reset.
                super.onFailure(error);
            }
        };
        requestTask.execute();
    }

    private void bindHeader(ArticleModuleInfo plateInfo) {

        // Without plate info, the header is neither filled nor added.
        if (plateInfo == null) {
            return;
        }

        TextView title = headerView.findViewById(R.id.title);
        TextView desc = headerView.findViewById(R.id.desc);
        TextView info = headerView.findViewById(R.id.info);
        ImageView image = headerView.findViewById(R.id.iv_bg);
        title.setText(plateInfo.getTitle());
        desc.setText(plateInfo.getDesc());
        info.setText(plateInfo.getInfo());

        AdManager.getModuleAdapter().loadImageToView(plateInfo.getImageUrl(), image, 0, this, 0, null);
        // The header is added to the adapter only after it is filled, at index 0 of the header
        // layout.
        adapter.addHeaderView(headerView);
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        String title = getIntent().getStringExtra("param_title");
        // A missing or empty title extra falls back to a fixed title.
        setTitle(TextUtils.isEmpty(title) ? "文章版块" : title);


        headerView = findViewById(R.id.fl_head);
        // The header is taken out of the layout so the adapter's header row can hold it, because a
        // view that has a parent cannot be added to another.
        if (headerView.getParent() != null) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        }
        articleList = findViewById(R.id.rv_articles);
        articleList.setLayoutManager(new LinearLayoutManager(this));

        articleList.setOnLoadMoreListener(new PagingRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int pageNo) {
                // The list passes in the page to load, and the result follows the same path as
                // page 1.
                loadArticles(pageNo);
            }
        });

        adapter = new ArticleAdapter(this);
        // The loading footer is created before the adapter is attached, so the footer row exists
        // from the start.
        adapter.initLoadingView();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<ArticleItem>() {
            @Override
            public void onItemClick(ArticleItem item, int position) {
                // Only the article's URL and title are passed; the other options are left null or
                // false.
                Intent intent = AdManager.getModuleAdapter().getOpenWebIntent(
                        ArticleModuleActivity.this,
                        item.getUrl(),
                        item.getTitle(),
                        null, null,
                        false,
                        null
                );
                startActivity(intent);
            }
        });
        articleList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the activity ends is cancelled.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }


    /**
     * Every data row uses one layout; the header, footer and paging come from HeaderFooterAdapter.
     */
    private static class ArticleAdapter extends HeaderFooterAdapter<ArticleItem> {

        public ArticleAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.ad_view_article;
        }

        @Override
        public void bindItem(AdViewHolder holder, ArticleItem item, int position) {
            holder.setText(R.id.title, item.getTitle());
            holder.setText(R.id.desc, item.getDesc());
            holder.setText(R.id.view_count, "" + item.getViewCount());
            holder.setText(R.id.date, item.getDate());
            ImageView image = (ImageView) holder.getView(R.id.image);
            // Rows are recycled, so any load still aimed at this image view is cancelled before
            // the new one starts.
            AdManager.getModuleAdapter().cancelLoadImage(image);

            // An 8 dp corner radius is converted to pixels for the current screen density.
            int radius = AdUtils.dip2px(context, 8);
            AdManager.getModuleAdapter().loadImageToView(item.getImageUrl(), image, 0, this, radius, null);
        }
    }
}
