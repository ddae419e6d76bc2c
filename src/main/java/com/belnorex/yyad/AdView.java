/*
 * Shows the server ads for one named position as a vertical stack inside a scroll container.
 * loadAndUpdateData asks AdManager for the position's ads, and updateData turns each AdData into
 * an AdBundle (a view plus its typed items) on a BaseAsyncTask. It then binds each bundle, adds
 * its view to mContentView and puts a divider between neighbours. mDataLoaded, mShowAd and
 * mLoadTask are shared by the attach, detach, setShowAd and update paths to decide whether a new
 * request is needed. Measuring caps the height at an optional maximum and places short content by
 * gravity, and touch interception claims mostly vertical drags.
 */
package com.belnorex.yyad;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belnorex.yyad.addata.AdData;
import com.belnorex.yyad.addata.YouDaoAdData;
import com.belnorex.yyad.addata.BannerAdData;
import com.belnorex.yyad.addata.BlockAdData;
import com.belnorex.yyad.addata.CheckAdData;
import com.belnorex.yyad.addata.DljHAdData;
import com.belnorex.yyad.addata.FoundationAdData;
import com.belnorex.yyad.addata.GridAdData;
import com.belnorex.yyad.addata.HScrollAdData;
import com.belnorex.yyad.addata.IconAdData;
import com.belnorex.yyad.addata.LinkAdData;
import com.belnorex.yyad.addata.ListAdData;
import com.belnorex.yyad.addata.PublicityAdData;
import com.belnorex.yyad.addata.ScratchAdData;
import com.belnorex.yyad.addata.ShareMoneyAdData;
import com.belnorex.yyad.addata.TopicAdData;
import com.belnorex.yyad.addata.XzbAdData;
import com.belnorex.yyad.addata.ActivityAdData;
import com.belnorex.yyad.addata.BaseAdItem;
import com.belnorex.yyad.adview.ActivityAdView;
import com.belnorex.yyad.adview.AdGridView;
import com.belnorex.yyad.adview.AdListView;
import com.belnorex.yyad.adview.AdNoticeView;
import com.belnorex.yyad.adview.AdScratchView;
import com.belnorex.yyad.adview.AdTitleView;
import com.belnorex.yyad.adview.BannerAdView;
import com.belnorex.yyad.adview.BlockAdView;
import com.belnorex.yyad.adview.CheckAdView;
import com.belnorex.yyad.adview.DljAdView;
import com.belnorex.yyad.adview.HScrollAdView;
import com.belnorex.yyad.adview.LinkAdView;
import com.belnorex.yyad.adview.ListAdView;
import com.belnorex.yyad.adview.ShareMoneyAdView;
import com.belnorex.yyad.adview.TopicAdView;
import com.belnorex.yyad.adview.XzbAdView;
import com.belnorex.yyad.adview.YouDaoListAdView;
import com.belnorex.yyad.adview.YoudaoNativeAdView;
import com.belnorex.yyad.utils.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdView extends NestedScrollView {

  /**
   * When true, attaching to a window starts a load. It is read from the adAutoLoad attribute,
   * which defaults to true.
   */
  private boolean mAutoLoad = true;
  /**
   * Set once a load result has arrived or a bind has started. It is cleared only when a detach
   * cancels a pending bind task.
   */
  private boolean mDataLoaded = false;
  /**
   * When false, updateData drops incoming data and the view is kept GONE. Changed through
   * setShowAd.
   */
  private boolean mShowAd = true;

  private String mAdPosName;
  /**
   * Height cap in pixels; 0 means no cap.
   */
  private int mMaxHeight;
  /**
   * Gravity given to mContentView only while the content is shorter than this view.
   */
  private int mGravity;

  /**
   * Key/value pairs copied onto every item at bind time, so additions affect only later binds.
   */
  private Map<String, String> mExtraParams = new HashMap<>(4);

  private Context mContext;
  /**
   * The only direct child of this scroll view. Every ad view and divider is added here, top to
   * bottom.
   */
  public LinearLayout mContentView;
  /**
   * Pending bind task, or null when none is running. It is cancelled before a new bind starts and
   * on detach.
   */
  BaseAsyncTask mLoadTask;

  private AdLoadedCallback mLoadedCallback;

  /**
   * Pointer tracked by onInterceptTouchEvent; -1 until the first down event.
   */
  private int mActivePointerId = -1;
  private int mTouchSlop;
  /**
   * Last tracked pointer position, rounded to whole pixels. It is updated on every move, so the
   * deltas below are per event, not per gesture.
   */
  private int mLastX;
  private int mLastY;

  public AdView(Context context) {
    this(context, null);
  }

  public AdView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;

    // Styled attributes are read only here. Later changes go through setAdPos and setAdGravity.
    TypedArray a = context.getTheme()
        .obtainStyledAttributes(attrs, R.styleable.AdView, defStyleAttr, 0);
    mAdPosName = a.getString(R.styleable.AdView_adPosName);
    mAutoLoad = a.getBoolean(R.styleable.AdView_adAutoLoad, true);
    mMaxHeight = a.getDimensionPixelSize(R.styleable.AdView_adMaxHeight, 0);
    // Maps the adGravity enum: 0 to START, 1 (the default) to CENTER_VERTICAL, 2 to BOTTOM, and
    // any other value to CENTER_VERTICAL.
    int gravity = a.getInt(R.styleable.AdView_adGravity, 1);
    if (gravity == 0) {
      mGravity = Gravity.START;
    } else if (gravity == 1) {
      mGravity = Gravity.CENTER_VERTICAL;
    } else if (gravity == 2) {
      mGravity = Gravity.BOTTOM;
    } else {
      mGravity = Gravity.CENTER_VERTICAL;
    }
    a.recycle();

    mContentView = new LinearLayout(context);
    mContentView.setOrientation(LinearLayout.VERTICAL);
    // NestedScrollView takes a single child, so all ad content goes into this one vertical layout.
    addView(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // Hidden until data arrives, except in the layout editor, where the placeholder stays visible.
    if (!isInEditMode()) {
      setVisibility(GONE);
    }
    ViewConfiguration configuration = ViewConfiguration.get(context);
    // Touch slop scaled for the device, used as the per-event threshold in onInterceptTouchEvent.
    mTouchSlop = configuration.getScaledTouchSlop();
  }

  public void setAdLoadedOkCallback(AdLoadedCallback callback) {
    mLoadedCallback = callback;
  }

  /**
   * Builds an 8dp, full-width strip in the default background colour, placed between consecutive
   * ad views.
   */
  private View createDivider() {
    View divider = new View(mContext);
    divider.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_def_bg));
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        AdUtils.dip2px(mContext, 8));
    divider.setLayoutParams(lp);
    return divider;
  }

  /**
   * Maps an AdData to a new view of the matching kind, paired with its items read as that kind's
   * data class. It returns null for an unparseable type, an empty YOU_DAO list or an unhandled
   * type, and updateData skips those. YOU_DAO uses a single native view styled by the item's style
   * when there is one item, and a list view for two or more.
   */
  public static AdBundle generateAdViewBundle(Context context, AdData data) {
    AdType type = AdType.parse(data.getType());
    if (type == null) {
      return null;
    }
    switch (type) {
      // 滑动的 横排的列表广告
      case H_SCROLL:
        List<HScrollAdData> scrollAdItems = data.getItems(HScrollAdData.class);
        HScrollAdView scrollAdView = new HScrollAdView(context);
        return new AdBundle<>(scrollAdView, scrollAdItems);
      // 刮刮乐
      case SCRATCH:
      case SCRATCH_CUSTOM:
        AdScratchView adScratchView = new AdScratchView(context);
        List<ScratchAdData> scratchAdItems = data.getItems(ScratchAdData.class);
        return new AdBundle<>(adScratchView, scratchAdItems);
      // 公告
      case NOTICE:
        AdNoticeView noticeView = new AdNoticeView(context);
        List<IconAdData> iconAdData = data.getItems(IconAdData.class);
        return new AdBundle<>(noticeView, iconAdData);
      // 图片轮播
      case BANNER:
        BannerAdView bannerAdView = new BannerAdView(context);
        List<BannerAdData> bannerItems = data.getItems(BannerAdData.class);
        return new AdBundle<>(bannerAdView, bannerItems);
      case CHECK:
        CheckAdView checkAdView = new CheckAdView(context);
        List<CheckAdData> adItems = data.getItems(CheckAdData.class);
        return new AdBundle<>(checkAdView, adItems);
      case LIST:
        ListAdView listAdView = new ListAdView(context);
        List<ListAdData> listAdDataList = data.getItems(ListAdData.class);
        return new AdBundle<>(listAdView, listAdDataList);
      case BLOCK:
        BlockAdView blockAdView = new BlockAdView(context);
        List<BlockAdData> blockAdList = data.getItems(BlockAdData.class);
        return new AdBundle<>(blockAdView, blockAdList);
      case LINK:
        LinkAdView linkAdView = new LinkAdView(context);
        List<LinkAdData> linkAdList = data.getItems(LinkAdData.class);
        return new AdBundle<>(linkAdView, linkAdList);
      case GRID:
        AdGridView gridAdView = new AdGridView(context);
        List<GridAdData> gridAdList = data.getItems(GridAdData.class);
        return new AdBundle<>(gridAdView, gridAdList);
      case PUBLICITY:
        AdTitleView titleView = new AdTitleView(context);
        List<PublicityAdData> titleItems = data.getItems(PublicityAdData.class);
        return new AdBundle<>(titleView, titleItems);
      case XZB_ONE:
      case XZB_TWO:
        XzbAdView xzbAdView = new XzbAdView(context);
        List<XzbAdData> xzbItems = data.getItems(XzbAdData.class);
        return new AdBundle<>(xzbAdView, xzbItems);
      case DLJ_H:
      case DLJ_V:
        DljAdView dljAdView = new DljAdView(context);
        List<DljHAdData> dljAdItems = data.getItems(DljHAdData.class);
        return new AdBundle<>(dljAdView, dljAdItems);
      case YOU_DAO:
        List<YouDaoAdData> youDaoAds = data.getItems(YouDaoAdData.class);
        if (youDaoAds.size() == 0) {
          return null;
        }
        if (youDaoAds.size() == 1) {
          YoudaoNativeAdView adView = new YoudaoNativeAdView(context, youDaoAds.get(0).getStyle());
          return new AdBundle<>(adView, youDaoAds);
        }
        return new AdBundle<>(new YouDaoListAdView(context), youDaoAds);
      case ACTIVITY:
        ActivityAdView activityAdView = new ActivityAdView(context);
        List<ActivityAdData> activityAdList = data.getItems(ActivityAdData.class);
        return new AdBundle<>(activityAdView, activityAdList);
      case TOPIC:
        TopicAdView topicAdView = new TopicAdView(context);
        List<TopicAdData> topicAdDataList = data.getItems(TopicAdData.class);
        return new AdBundle<>(topicAdView, topicAdDataList);
      case SHARE_MONEY:
        ShareMoneyAdView moneyAdView = new ShareMoneyAdView(context);
        List<ShareMoneyAdData> moneyList = data.getItems(ShareMoneyAdData.class);
        return new AdBundle<>(moneyAdView, moneyList);
      case FOUNDATION:
        AdListView adListView = new AdListView(context);
        List<FoundationAdData> listAdDatas = data.getItems(FoundationAdData.class);
        return new AdBundle<>(adListView, listAdDatas);
      default:
        AdManager.logE("generateAdViewBundle with unknown type!", new Throwable());
    }
    return null;
  }

  /**
   * A view can have only one parent, so the child is detached from its current parent before it is
   * appended full width.
   */
  public void addChildView(View child) {
    if (child.getParent() != null) {
      ((ViewGroup) child.getParent()).removeView(child);
    }
    mContentView.addView(child, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  public void appendExtraParam(String key, String value) {
    mExtraParams.put(key, value);
  }

  public void appendExtraParams(Map<String, String> params) {
    mExtraParams.putAll(params);
  }

  public String getAdPos() {
    return mAdPosName;
  }

  /**
   * Does nothing without a position name or in the layout editor. The callback marks the data as
   * loaded even when it hides the view on a null result, so a later attach does not retry on its
   * own.
   */
  public void loadAndUpdateData() {
    if (TextUtils.isEmpty(mAdPosName)) {
      return;
    }
    if (isInEditMode()) {
      return;
    }
    AdManager.getAdByPosition(mAdPosName, new AdManager.IAdDataCallback() {
      @Override
      public void onGetAd(List<AdData> ads) {
        mDataLoaded = true;
        if (ads == null) {
          setVisibility(GONE);
          return;
        }
        // updateData ignores an empty list, so an empty result leaves the visibility as it was.
        updateData(ads, mAdPosName);
      }
    });
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Loads at most once per view. After any result, only setShowAd(true) with no bound children,
    // or a detach that cancelled the pending bind, triggers a new request.
    if (mAutoLoad && !mDataLoaded && mShowAd) {
      if (!TextUtils.isEmpty(mAdPosName)) {
        loadAndUpdateData();
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cancels the pending bind task so it does not fill a detached view. Its views were cleared
    // and never bound, so the next attach loads again.
    if (mLoadTask != null) {
      mLoadTask.cancel(true);
      mLoadTask = null;
      mDataLoaded = false;
    }
    super.onDetachedFromWindow();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    final int action = ev.getActionMasked();
    final int actionIndex = ev.getActionIndex();
    boolean intercepted = false;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // A new gesture tracks the first pointer and its rounded position.
        mActivePointerId = ev.getPointerId(0);
        mLastX = (int) (ev.getX() + 0.5f);
        mLastY = (int) (ev.getY() + 0.5f);
        break;
      // A later finger becomes the tracked pointer, so deltas follow the most recent finger down.
      case MotionEvent.ACTION_POINTER_DOWN:
        mActivePointerId = ev.getPointerId(actionIndex);
        mLastX = (int) (ev.getX(actionIndex) + 0.5f);
        mLastY = (int) (ev.getY(actionIndex) + 0.5f);
        break;
      case MotionEvent.ACTION_MOVE:
        final int idx = ev.findPointerIndex(mActivePointerId);
        // The tracked pointer is missing from this event, so the move is neither claimed nor
        // passed to super.
        if (idx < 0) {
          return false;
        }
        final int x = (int) (ev.getX(idx) + 0.5f);
        final int y = (int) (ev.getY(idx) + 0.5f);
        final int dx = x - mLastX;
        final int dy = y - mLastY;
        mLastX = x;
        mLastY = y;
        // Claims a move whose x change stays under the slop while its y change exceeds it. With
        // slop 8, a move of dx 3, dy 12 is claimed, while dx 10, dy 12 goes to NestedScrollView's
        // own logic.
        if (Math.abs(dx) < mTouchSlop && Math.abs(dy) > mTouchSlop) {
          intercepted = true;
        }
        break;
      default:
        break;
    }
    if (intercepted) {
      return true;
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Content taller than the cap forces the height down to the cap, and the children are measured
    // again under an EXACTLY spec; a cap of 300px over a measured 500px gives 300px. After that,
    // content shorter than this view is placed by mGravity, and content that fills or overflows it
    // falls back to START.
    if (mMaxHeight > 0 && getMeasuredHeight() > mMaxHeight) {
      setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    // update gravity of FrameLayout##LayoutParams
    ((FrameLayout.LayoutParams) mContentView.getLayoutParams()).gravity =
        mContentView.getMeasuredHeight() < getMeasuredHeight() ? mGravity
            : Gravity.START;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return super.onTouchEvent(ev);
  }

  /**
   * Takes a Gravity constant directly, not the XML enum value. It applies from the next measure
   * pass.
   */
  public void setAdGravity(int gravity) {
    this.mGravity = gravity;
  }

  /**
   * An unchanged name is ignored. A load starts only when requested and the view is shown. The
   * constructor hides the view, so a view that has stayed hidden since construction does not load
   * from here.
   */
  public void setAdPos(String adPos, boolean toLoad) {
    if (TextUtils.equals(mAdPosName, adPos)) {
      return;
    }
    mAdPosName = adPos;
    if (toLoad && !TextUtils.isEmpty(adPos) && isShown()) {
      loadAndUpdateData();
    }
  }

  /**
   * Showing reloads when nothing was loaded or nothing is bound, which also covers data dropped
   * while hidden. Otherwise it only makes the existing content visible again.
   */
  public void setShowAd(boolean show) {
    mShowAd = show;
    if (mShowAd) {
      if (!mDataLoaded || mContentView.getChildCount() == 0) {
        loadAndUpdateData();
      } else {
        setVisibility(VISIBLE);
      }
    } else {
      setVisibility(GONE);
    }
  }

  /**
   * Replaces the content with views built from ads. Empty input or a hidden state returns without
   * changing anything. Otherwise any running bind task is cancelled, the old children are cleared
   * and the view is made visible before the new task starts.
   */
  public void updateData(final List<AdData> ads, final String adPos) {
    if (ads == null || ads.size() == 0) {
      return;
    }
    if (!mShowAd) {
      return;
    }
    if (mLoadTask != null) {
      mLoadTask.cancel(true);
    }
    mAdPosName = adPos;
    mDataLoaded = true;
    mContentView.removeAllViews();
    setVisibility(VISIBLE);
    mLoadTask = new BaseAsyncTask<Void, Void, List<AdView.AdBundle>>() {
      @Override
      protected List<AdView.AdBundle> doInBackground(Void... params) throws Exception {
        AdManager.checkAdDate(ads, adPos);
        // Collections.sort reorders the caller's list itself, using AdData's natural ordering.
        Collections.sort(ads);
        List<AdBundle> resultList = new ArrayList<>();
        for (AdData data : ads) {
          AdType type = AdType.parse(data.getType());
          // Skips entries whose type does not parse, or whose items, read as that type's data
          // class, are null or empty.
          if (type == null || data.getItems(AdType.getDataClass(type.getValue())) == null
              || data.getItems(AdType.getDataClass(type.getValue())).size() == 0) {
            continue;
          }
          AdBundle adBundle = generateAdViewBundle(mContext, data);
          if (adBundle == null) {
            continue;
          }
          // The entry's tag travels with the bundle and is handed to bindData.
          adBundle.setTag(data.getTag());
          resultList.add(adBundle);
        }
        return resultList;
      }

      @Override
      protected void onError(Throwable error) {
        // Forgetting the finished task means a later detach leaves mDataLoaded set.
        mLoadTask = null;
        AdManager.logE("show ad data failed!", error);
      }

      @Override
      protected void onSuccess(List<AdBundle> result) {
        // Forgetting the finished task means a later detach keeps mDataLoaded set, so the bound
        // views are not reloaded on reattach.
        mLoadTask = null;
        // If the view was hidden during the background work, or nothing usable was built, the
        // content is left empty.
        if (!mShowAd || result.size() == 0) {
          mContentView.removeAllViews();
          return;
        }

        final int childCount = result.size();
        for (int i = 0; i < childCount; i++) {
          AdBundle bundle = result.get(i);
          // Extra params are merged into each item before binding. Items are cast to BaseAdItem,
          // the bound of every bundle's item type.
          if (mExtraParams != null && mExtraParams.size() > 0 && bundle.items != null
              && bundle.items.size() > 0) {
            // 添加额外的参数
            for (Object item : bundle.items) {
              ((BaseAdItem) item).addExtraParams(mExtraParams);
            }
          }
          bundle.view.bindData(bundle.items, adPos, bundle.tag);
          mContentView.addView((View) bundle.view);
          // Dividers go only between views: three bundles give view, divider, view, divider, view.
          if (i < childCount - 1) {
            mContentView.addView(createDivider());
          }
        }
        // Reached only after a bind that added at least one view.
        if (mLoadedCallback != null) {
          mLoadedCallback.onAdLoaded();
        }
      }
    }.execute();
  }

  /**
   * An ad view together with the items it shows.
   */
  public static class AdBundle<T extends BaseAdItem> {
    public final AdBindable<T> view;
    public final List<T> items;
    /**
     * Filled from AdData.getTag after construction and passed to bindData.
     */
    public String tag;

    AdBundle(AdBindable<T> adView, List<T> items) {
      view = adView;
      this.items = items;
    }

    void setTag(String tag) {
      this.tag = tag;
    }
  }

  /**
   * Set through setAdLoadedOkCallback.
   */
  public interface AdLoadedCallback {

    void onAdLoaded();
  }

}
