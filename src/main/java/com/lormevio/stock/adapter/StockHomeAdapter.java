/*
 * Binds home-screen cards into rv_stock_item rows, showing a title, content, button label,
 * Glide-loaded icon and a row of tags. The tags come from a '|'-separated string and are rebuilt
 * as new TextViews on every bind. When the card has a button URL, tapping the button checks login
 * and then records an analytics event named with the card's stat id and opens the card through
 * PageRouter.
 */
package com.lormevio.stock.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseRecyclerViewAdapter;
import com.lormevio.stock.base.RecyclerHolder;
import com.lormevio.stock.model.UniversalModel;
import com.lormevio.stock.util.AnalyticsRecorder;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.LoginManager;
import com.lormevio.stock.util.PageRouter;
import com.lormevio.stock.util.StringUtils;

public class StockHomeAdapter extends BaseRecyclerViewAdapter<UniversalModel> {


    public StockHomeAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(RecyclerHolder holder, final UniversalModel model, int position) {


        holder.setText(R.id.item_title, model.title); //设置title
        holder.setText(R.id.item_content, model.content); //设置content
        holder.setText(R.id.item_buttonName, model.buttonName);//设置button名字
        LinearLayout linearLayout = holder.findView(R.id.item_stock_tag);//添加tag
        // Rows are recycled, so the previous card's tags are cleared first; without this, tags
        // from earlier binds would pile up.
        linearLayout.removeAllViews();
        if (!TextUtils.isEmpty(model.tags)) {
            // split takes a regex, so the pipe is escaped; "A|B" gives two tags, and "A||B" gives
            // three, the middle one empty.
            String tags[] = model.tags.split("\\|");
            for (int i = 0; i < tags.length; i++) {
                // The index is passed so that only the first tag lacks a left margin.
                View view = createTagView(tags[i], i);
                linearLayout.addView(view);
            }

        }

        ImageView icon = holder.findView(R.id.item_icon);
        Glide.with(context).
                load(model.icon).
                transition(new DrawableTransitionOptions().crossFade(400)).
                into(icon);/*设置图标*/

        TextView buttonName = holder.findView(R.id.item_buttonName);
        // The click listener is attached only when a button URL is present; a reused row loses the
        // one of the card it showed before.
        if (model.buttonUrl != null) {
            buttonName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If checkLogin returns false, neither the event nor the navigation happens.
                    if (LoginManager.checkLogin(context)) {
                        AnalyticsRecorder
                                .recordEvent(
                                        context,
                                        StringUtils.getString(R.string.home_list_event, new Object[]{model.statId}));
                        PageRouter.open(context, model);
                    }

                }
            });
        } else {
            buttonName.setOnClickListener(null);
        }
    }

    /**
     * Builds one tag 18dp tall, sized to its text, with 6dp side padding; tags after the first get
     * a left margin of item_stock_marginRight to space them apart.
     */
    private View createTagView(String name, int position) {
        TextView tag = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(18));
        if (position == 0)
            lp.setMargins(0, 0, 0, 0);
        else
            lp.setMargins(context.getResources().getDimensionPixelSize(R.dimen.item_stock_marginRight), 0, 0, 0);
        tag.setLayoutParams(lp);
        tag.setGravity(Gravity.CENTER);
        tag.setText(name);
        tag.setTextColor(ContextCompat.getColor(context, R.color.yellow_ffb35a));
        // getDimensionPixelSize already returns pixels, so the size is set in PX units; the
        // default sp unit would scale it a second time.
        tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.ts_smaller));
        tag.setBackgroundResource(R.drawable.item_stock_tag_bg);
        tag.setPadding(AppUtils.dpToPx(6), 0, AppUtils.dpToPx(6), 0);
        return tag;
    }


    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.rv_stock_item;
    }
}
