/*
 * Binds news items into a list using two row layouts. View type 0 has a Glide thumbnail with
 * rounded corners and a placeholder, and is used when the item has a non-blank first photo; type 1
 * is used otherwise. getItemType decides the type, getItemLayoutId maps it to a layout, and
 * bindItem calls getItemType again to pick the matching binder. Both binders share buildSourceLine
 * for the tag text and the in-memory read set, which turns title and tag grey once markRead has
 * recorded the item's id.
 */
package com.lormevio.stock.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lormevio.stock.R;
import com.lormevio.stock.base.RecyclerHolder;
import com.lormevio.stock.glide.RoundedCornersTransformation;
import com.lormevio.stock.model.NewsModel;
import com.lormevio.stock.ui.recyclerview.SimpleRecyclerAdapter;
import com.lormevio.stock.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class NewsListAdapter extends SimpleRecyclerAdapter<NewsModel> {

    /**
     * Set at construction and passed to buildSourceLine as viewType; only the value 10 changes the
     * tag format there.
     */
    private int displayMode;
    private DrawableTransitionOptions imageOptions;
    private RequestOptions placeholderOptions;
    /**
     * Read ids live only in this adapter instance, so a new adapter starts with nothing read;
     * marking the same item twice has no extra effect.
     */
    private final Set<Long> readIds = new HashSet<>();

    public NewsListAdapter(Context context, int type) {
        super(context);
        this.displayMode = type;
        imageOptions = new DrawableTransitionOptions().crossFade(400);
        // Built once and reused by every picture row; the same drawable is shown while loading and
        // when the load fails.
        placeholderOptions = new RequestOptions()
                .transform(new RoundedCornersTransformation(7, 100, 100))
                .placeholder(R.drawable.news_placeholder)
                .error(R.drawable.news_placeholder);
    }

    @Override
    public void bindItem(RecyclerHolder holder, NewsModel newsModel, int position) {
        // The type is recomputed from the item, so it must agree with getItemLayoutId; otherwise a
        // binder would look up views that the inflated layout does not have.
        if (getItemType(position) == 0) {
            bindWithPicture(holder, newsModel);
        } else {
            bindWithoutPicture(holder, newsModel);
        }

    }

    @Override
    public int getItemType(int position) {
        NewsModel newsModel = getItem(position);
        // A null item also counts as type 1, the layout without a picture.
        if (newsModel == null || StringUtils.isBlank(newsModel.getFirstPhoto())) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return viewType == 0 ? R.layout.layout_news_picture_item :
                R.layout.layout_news_no_picture_item;
    }

    private void bindWithoutPicture(RecyclerHolder holder, NewsModel newsModel) {
        holder.setText(R.id.tv_news_title, newsModel.getTitle());
        holder.setText(R.id.tv_news_tag, buildSourceLine(displayMode, newsModel));
        holder.setTextColor(R.id.tv_news_title, isRead(newsModel) ? R.color.gray_999999 :
                R.color.title_color);
        holder.setTextColor(R.id.tv_news_tag, isRead(newsModel) ? R.color.gray_999999 :
                R.color.title_text_color);
        holder.setText(R.id.tv_view_count, String.valueOf(newsModel.getViewCount()));
    }

    private void bindWithPicture(RecyclerHolder holder, NewsModel newsModel) {
        Glide.with(context).load(newsModel.getFirstPhoto())
                .apply(placeholderOptions)
                .transition(imageOptions)
                .into((ImageView) holder.findView(R.id.iv_news_image));
        holder.setText(R.id.tv_news_title, newsModel.getTitle());
        holder.setTextColor(R.id.tv_news_title, isRead(newsModel) ? R.color.gray_999999 :
                R.color.title_color);
        String sourceName = buildSourceLine(displayMode, newsModel);
        holder.setText(R.id.tv_news_tag, sourceName);
        holder.setTextColor(R.id.tv_news_tag, isRead(newsModel) ? R.color.gray_999999 :
                R.color.title_text_color);
        holder.setText(R.id.tv_view_count, String.valueOf(newsModel.getViewCount()));
    }


    /**
     * With source "X" and time "09:30" in mode 10 the result is "X · 09:30"; in another mode with
     * label "A" and label2 null it is "X | A " with a trailing space; with both labels blank it is
     * just "X".
     */
    public String buildSourceLine(int viewType, NewsModel newsModel) {
        StringBuilder builder = new StringBuilder(newsModel.getSourceName());
        if (viewType == 10) {
            builder.append(" · ").append(newsModel.getArticleTime());
        } else if (!StringUtils.isAllBlank(newsModel.getLabel(), newsModel.getLabel2())) {
            builder.append(" | ").append(StringUtils.nullToEmpty(newsModel.getLabel())).append(" ")
                    .append(StringUtils.nullToEmpty(newsModel.getLabel2()));
        }
        return builder.toString();
    }

    /**
     * Only records the id; rows already on screen keep their colours until they are bound again.
     */
    public void markRead(NewsModel model) {
        readIds.add(model.getId());
    }

    public boolean isRead(NewsModel model) {
        return readIds.contains(model.getId());
    }
}
