/*
 * Builds a vertical stack of fund ad cards, using three layouts chosen by each ad's style, and
 * fills each card with fund figures fetched over the network. bindData sorts the ads and walks
 * them in order: styles "1" and "3" each take a full row, consecutive style "2" ads are paired
 * side by side in a horizontal row, and other styles are skipped. createItemView inflates a card
 * and wires its click to open the ad's URL. bindFundView then sets the card's title and starts a
 * JSON request whose callback writes the first returned fund into that card. Each request is held
 * by a weak reference so onDetachedFromWindow can cancel whichever requests are still running.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdBindable;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.model.ApiResponse;
import com.belnorex.yyad.model.FundListResult;
import com.belnorex.yyad.addata.FoundationAdData;
import com.belnorex.yyad.utils.BaseAsyncTask;
import com.belnorex.yyad.utils.JsonRequest;
import com.belnorex.yyad.utils.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdListView extends LinearLayout implements AdBindable<FoundationAdData> {
    private List<FoundationAdData> ads;
    /**
     * Weak references let this list name running requests without keeping them reachable; the
     * entries are cleared only on detach.
     */
    private List<WeakReference<BaseAsyncTask>> fundRequests = new ArrayList<>();
    /**
     * Set by bindData and read when each card's title is bound, so it must be set before any card
     * is created, which bindData does first.
     */
    private String pos;

    public AdListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Returns null for a type other than 1, 2 or 3, and bindData passes only those three.
     * Inflating against the given parent without attaching gives the view layout params of that
     * parent's type.
     */
    private View createItemView(int type, FoundationAdData ad, ViewGroup parent) {
        final Context context = getContext();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cards whose ad has no URL ignore taps.
                String singleUrl = ad.getUrl();
                if (TextUtils.isEmpty(singleUrl)) {
                    return;
                }
                context.startActivity(AdManager.getModuleAdapter().getOpenWebIntent(context, singleUrl, null,
                        null, null, false, null));
            }
        };
        View v;
        int style;
        switch (type) {
            case 1: {
                v = LayoutInflater.from(context).inflate(R.layout.ad_foundation_1, parent, false);
                v.setOnClickListener(click);
                style = 1;
            }
            break;
            case 2: {
                v = LayoutInflater.from(context).inflate(R.layout.ad_foundation_2, parent, false);
                v.setOnClickListener(click);
                style = 2;
            }
            break;
            case 3: {
                v = LayoutInflater.from(context).inflate(R.layout.ad_foundation_3, parent, false);
                v.setOnClickListener(click);
                style = 3;
            }
            break;
            default: {
                return null;
            }
        }
        bindFundView(v, style, ad);
        return v;
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));
    }

    /**
     * The card must contain a theme_title view of type AdThemeTitle, which receives the ad and the
     * current position before the request is started.
     */
    private void bindFundView(View v, int style, FoundationAdData ad) {
        ((AdThemeTitle) v.findViewById(R.id.theme_title)).bind(ad, pos);
        Type type = new TypeToken<ApiResponse<FundListResult>>() {
        }.getType();
        String url = AdManager.getDomain() + "/api/dynamicFund/queryList";

        Map<String, Object> params = new HashMap<>(1);
        // The request carries one parameter, the ad's fund codes, to the queryList endpoint under
        // the AdManager domain.
        params.put("fundCodes", ad.getFundCodes());
        JsonRequest<ApiResponse<FundListResult>> request = new JsonRequest<ApiResponse<FundListResult>>(type, url,
                params) {
            @Override
            protected void onSuccess(ApiResponse<FundListResult> response) {
                if (!response.isSuccess()) {
                    AdManager.logE("getDynamicFundData failed->code=" + response.getCode() +
                            ";desc=" + response.getDesc(), null);
                    return;
                }
                FundListResult result = response.getData();
                // Only the first fund in the result is shown, even when several codes were sent.
                List<FundListResult.FundItemResult> list = result.getFunds();
                if (list == null || list.size() == 0) {
                    AdManager.logE("getDynamicFundData no data!", null);
                    return;
                }
                FundListResult.FundItemResult first = list.get(0);

                TextView name = v.findViewById(R.id.name);
                TextView rate = v.findViewById(R.id.rate);
                TextView rateYear = v.findViewById(R.id.rate_year);
                TextView desc1 = null;
                TextView desc2 = null;
                TextView circle = null;
                // Style 1 fills only the name and rates, style 2 adds the circle text and style 3
                // adds the two description lines; views a style lacks stay null and are skipped
                // below.
                switch (style) {
                    case 1:
                        break;
                    case 2:
                        circle = v.findViewById(R.id.circle);
                        break;
                    case 3:
                        desc1 = v.findViewById(R.id.desc1);
                        desc2 = v.findViewById(R.id.desc2);
                        break;

                }

                name.setText(first.getName());
                String year;
                // fund types 1106 and 1109 show the 7-day annualized rate instead of the one-year rate
                if ("1106".equals(first.getFundType()) || "1109".equals(first.getFundType())) {
                    rate.setText(first.getSevenDayRate());
                    year = "7日年化收益率";
                } else {
                    rate.setText(first.getYearRate());
                    year = "近一年收益率";
                }
                rateYear.setText(year);
                if (circle != null) {
                    circle.setText(first.getCircle());
                }
                if (desc1 != null) {
                    desc1.setText(first.getDesc1());
                }
                if (desc2 != null) {
                    desc2.setText(first.getDesc2());
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                AdManager.logE("getDynamicFundData failed", e);
            }
        };
        request.execute();
        fundRequests.add(new WeakReference<BaseAsyncTask>(request));
    }

    @Override
    public void bindData(List<FoundationAdData> ads, String pos, String extra) {
        this.pos = pos;
        if (ads == null || ads.size() == 0) {
            setVisibility(GONE);
            return;
        }
        // Shown again in case an earlier empty bind hid it.
        setVisibility(VISIBLE);
        // Old cards are removed only on a non-empty bind; an empty bind just hides the view.
        removeAllViews();
        Collections.sort(ads);
        this.ads = ads;
        // style "2" items are laid out two per row
        boolean twoLine = false;
        LinearLayout two = null;
        // Width available to a two-card row: the screen width minus 15dp of padding on each side
        // and the 10dp gap between the cards. With dip2px giving 45 and 30 on a 1080-pixel-wide
        // screen, that is 1080 - 90 - 30 = 960, so each card is 480 pixels wide.
        int allWidth = getResources().getDisplayMetrics().widthPixels - AdUtils.dip2px(getContext(), 15) * 2 -
                AdUtils.dip2px(getContext(), 10);
        for (FoundationAdData ad : ads) {
            switch (ad.getStyle()) {
                // Unknown styles are skipped without closing a pending two-card row, so a lone
                // style "2" card before them can still be paired with a later one.
                default:
                    continue;
                case "1":
                    // A full-width card first closes any half-filled row, so that row is added
                    // above it holding its single card.
                    if (twoLine) {
                        addView(two);
                        twoLine = false;
                    }
                    addView(createItemView(1, ad, this));
                    break;
                case "2":
                    if (twoLine) {
                        View item = createItemView(2, ad, two);
                        // The cast holds because the item was inflated against the horizontal
                        // LinearLayout row.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                        lp.width = allWidth / 2;
                        // Only the second card in a row gets the 10dp left margin, matching the
                        // gap subtracted in allWidth.
                        lp.leftMargin = AdUtils.dip2px(getContext(), 10);
                        item.setLayoutParams(lp);
                        two.addView(item);
                        addView(two);
                        twoLine = false;
                    } else {
                        twoLine = true;
                        two = new LinearLayout(getContext());
                        two.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        two.setPadding(AdUtils.dip2px(getContext(), 15), AdUtils.dip2px(getContext(), 17),
                                AdUtils.dip2px(getContext(), 15), AdUtils.dip2px(getContext(), 20));
                        two.setOrientation(HORIZONTAL);
                        View item = createItemView(2, ad, two);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                        lp.width = allWidth / 2;
                        item.setLayoutParams(lp);
                        two.addView(item);
                    }
                    break;
                case "3":
                    if (twoLine) {
                        addView(two);
                        twoLine = false;
                    }
                    addView(createItemView(3, ad, this));
                    break;
            }
        }
        // Adds a trailing row that holds a single style "2" card; for example, styles 2, 2, 2 give
        // one full row and then this lone card.
        if (twoLine) {
            addView(two);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (fundRequests.size() > 0) {
            for (WeakReference<BaseAsyncTask> item : fundRequests) {
                BaseAsyncTask task = item.get();
                if (task != null) {
                    task.cancel(true);
                }
                // Each reference is cleared whether or not its task was still alive, and the list
                // is then emptied.
                item.clear();
            }
            fundRequests.clear();
        }
        super.onDetachedFromWindow();
    }
}
