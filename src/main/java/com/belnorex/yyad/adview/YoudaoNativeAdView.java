/*
 * Shows one native ad inside a ConstraintLayout, with the layout and binding chosen by an integer
 * style. init queues the one-time SDK setup, works out the style, hides the view and inflates the
 * layout at once for non-video styles. bindData posts an ad request after that setup. A successful
 * load makes the view visible and fills the title, app name and images or video before recording
 * an impression. An empty unit id or a failed load keeps the view hidden. Clicks go to the
 * response and to AdManager, style 4 also opens a fullscreen video screen, and detaching stops the
 * video and releases the response.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.listvideo.YouDaoListVideoActivity;
import com.youdao.sdk.listvideo.YoudaoListMediaView;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.other.aa;
import com.youdao.sdk.other.be;
import com.youdao.sdk.video.NativeVideoAd;
import com.belnorex.yyad.AdBindable;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.YouDaoAdData;

import java.util.EnumSet;
import java.util.List;

public class YoudaoNativeAdView extends ConstraintLayout implements AdBindable<YouDaoAdData> {
    /**
     * Static, so every instance shares it and the SDK is set up once per process; it becomes true
     * only inside the posted runnable, not when the init is queued.
     */
    private static boolean sdkInitialized = false;

    private ImageView mainImageView;
    private ImageView secondImageView;
    private ImageView thirdImageView;
    private TextView titleView, companyView;
    private YoudaoListMediaView videoView;
    private ImageView videoCoverView;
    private ImageView videoCoverSmallView;
    private NativeResponse nativeResponse;

    /**
     * Style codes as used below: 1 small image, 2 three images, 3 big video, 4 small video; any
     * other value gets the big image layout.
     */
    private int adStyle;
    private String adSlotId;


    public YoudaoNativeAdView(Context context, int adStyle) {
        super(context);
        init(context, null, adStyle);
    }

    /**
     * The check is repeated inside the runnable because several views can queue an init before the
     * first posted one runs and sets the flag. Posting also puts the init ahead of the request
     * that bindData posts later on the same queue.
     */
    private synchronized void initSdk(Context context) {
        if (sdkInitialized) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (sdkInitialized) {
                    return;
                }
                YoudaoSDK.init(new AppContextWrapper(context));
                sdkInitialized = true;
            }
        });
    }

    /**
     * Video styles skip initViews in init, so a null title view means the layout has not been
     * inflated yet and is built here on first use.
     */
    private void bindNativeResponse(NativeResponse response) {
        if (titleView == null) {
            initViews();
        }
        nativeResponse = response;
        titleView.setText(response.getTitle());

        // A missing "appName" key gives null, which the TextView shows as empty text.
        String appName = response.getExtras() == null ? "" : (String) response.getExtras().get("appName");
        companyView.setText(appName);
        switch (adStyle) {
            case 2: // three images
                // fall back to the first extra image when there is no main image
                if (TextUtils.isEmpty(response.getMainImageUrl())) {
                    response.loadExtrasImage("mainimage1", mainImageView);
                } else {
                    response.loadMainImage(mainImageView);
                }
                response.loadExtrasImage("mainimage2", secondImageView);
                response.loadExtrasImage("mainimage3", thirdImageView);
                break;
            case 3: // big video
                videoView.setVideoAd((be) response.getVideoAd());
                break;
            case 4: // small video
                response.loadExtrasImage("coverimage", videoCoverView);
                videoCoverSmallView.setImageDrawable(aa.VIDEO_PLAY.decodeImage(getContext()));
                break;
            default:
                // Only this branch checks for null, since the default style also covers layouts
                // whose image view may be absent.
                if (null != mainImageView) {
                    response.loadMainImage(mainImageView);
                }
                break;
        }
        // Runs only after every view was filled; if a load call above throws, onNativeLoad hides
        // the view and no impression is recorded.
        response.recordImpression(this);
    }

    private void initViews() {
        int resId;
        switch (adStyle) {
            case 1:
                resId = R.layout.ad_youdao_small_image;
                break;
            case 2:
                resId = R.layout.ad_youdao_three_image;
                break;
            case 4:
                resId = R.layout.ad_youdao_small_video;
                break;
            case 3:
                resId = R.layout.ad_youdao_big_video;
                break;
            default:
                resId = R.layout.ad_youdao_big_image;
                break;
        }
        // attachToRoot is true, so the inflated children join this layout directly, and each id
        // missing from the chosen layout leaves its field null below.
        LayoutInflater.from(getContext()).inflate(resId, this, true);

        titleView = findViewById(R.id.ad_youdao_title);
        companyView = findViewById(R.id.ad_youdao_company);
        mainImageView = findViewById(R.id.ad_youdao_image);
        secondImageView = findViewById(R.id.ad_youdao_image2);
        thirdImageView = findViewById(R.id.ad_youdao_image3);
        videoView = findViewById(R.id.ad_youdao_video);
        videoCoverView = findViewById(R.id.ad_youdao_video_cover);
        videoCoverSmallView = findViewById(R.id.ad_youdao_video_cover_s);

        // The listener covers the whole ad and does nothing until a response has been bound.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeResponse != null) {
                    nativeResponse.handleClick(v);
                    AdManager.onYouDaoAdOpen(getContext(), adSlotId, nativeResponse.getAdUnitId());

                    if (adStyle == 4) {
                        startVideoActivity();
                    }
                }
            }
        });
    }

    /**
     * Public, so the guards make it a no-op for non-small-video styles and before any ad has
     * loaded.
     */
    public void startVideoActivity() {
        if (adStyle != 4) {
            return;
        }

        if (nativeResponse == null) {
            return;
        }
        NativeVideoAd nv = nativeResponse.getVideoAd();
        nativeResponse.putVideoCache();
        Intent intent = new Intent(getContext(), YouDaoListVideoActivity.class);
        intent.putExtra("videourl", nv.getVideoUrl());
        // Pairs the creative id with the response time to form the key passed to the video screen.
        intent.putExtra("creativeid", nv.getNativeResponse().getCreativeId() + nv.getNativeResponse().getTime());
        intent.putExtra("URL", nv.getClkUrl());
        intent.putExtra("mediaview_fullscreen", true);
        getContext().startActivity(intent);
    }

    public void init(Context context, AttributeSet attrs, int style) {
        initSdk(context);

        // -1 means the style comes from the adYouDaoStyle XML attribute, defaulting to 0 (big
        // image) when it is not set.
        if (style == -1) {
            TypedArray typedArray = context.getTheme().
                    obtainStyledAttributes(attrs, R.styleable.AdYouDaoView, 0, 0);
            style = typedArray.getInteger(R.styleable.AdYouDaoView_adYouDaoStyle, 0);
            typedArray.recycle();
        }
        adStyle = style;

        // Stays hidden until a load succeeds, so a failed or empty slot takes no space.
        setVisibility(GONE);
        // video layouts are inflated lazily once an ad arrives
        if (style != 3 && style != 4) {
            initViews();
        }
    }

    @Override
    public void bindData(List<YouDaoAdData> ads, String adSlotId, String extra) {
        this.adSlotId = adSlotId;
        // Only the first ad is used; an empty list throws here.
        YouDaoAdData ad = ads.get(0);
        if (TextUtils.isEmpty(ad.getAdUnitId())) {
            setVisibility(View.GONE);
            return;
        }
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
        );

        RequestParameters requestParameters = new RequestParameters
                .Builder()
                .desiredAssets(desiredAssets)
                .build();
        // Posted behind the SDK init that initSdk queued, so the request goes out after init.
        post(new Runnable() {
            @Override
            public void run() {
        // Each bindData call builds a new loader, and its callbacks may rebind this view with a
        // newer response.
        new YouDaoNative(getContext(), ad.getAdUnitId(), new YouDaoNative.YouDaoNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeResponse nativeResponse) {
                try {
                    // Shown before binding so the ad appears when binding works; the catch hides
                    // it again if binding throws.
                    setVisibility(View.VISIBLE);
                    bindNativeResponse(nativeResponse);
                } catch (Exception e) {
                    Log.e("---", "show youdao ad failed!", e);
                    setVisibility(View.GONE);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                Log.e("---", "load youdao ad failed!->code=" + nativeErrorCode.getCode()
                        + ", desc=" + nativeErrorCode.toString());
                setVisibility(View.GONE);
            }
        }).makeRequest(requestParameters);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops playback and releases the response when the view leaves the window; super runs
        // last, after this cleanup.
        if (videoView != null) {
            videoView.stop();
        }
        if (nativeResponse != null) {
            nativeResponse.destroy();
        }
        super.onDetachedFromWindow();
    }

    // Hands the SDK an application context that reports a fixed package name
    private static class AppContextWrapper extends ContextWrapper {

        public AppContextWrapper(Context base) {
            // Wraps the application context rather than the one passed in, so the SDK keeps no
            // reference to an activity.
            super(base.getApplicationContext());
        }

        @Override
        public Context getApplicationContext() {
            // Returning the wrapper keeps the overridden package name when the SDK asks for the
            // application context.
            return this;
        }

        @Override
        public String getPackageName() {
            // 应用包名
            return "com.jz.belnorex";
        }
    }
}
