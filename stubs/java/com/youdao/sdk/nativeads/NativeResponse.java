// Stand-in for the Youdao ad SDK (not served by any registry): a plain local ad service with only the
// members com.belnorex.yyad calls. It serves no real ads and reaches no server.
package com.youdao.sdk.nativeads;

import android.view.View;
import android.widget.ImageView;

import com.youdao.sdk.other.be;
import com.youdao.sdk.video.NativeVideoAd;

import java.util.HashMap;
import java.util.Map;

/**
 * A native ad made for one ad unit: a title and an advertiser name, no images and no video file.
 */
public class NativeResponse {
    private final String adUnitId;
    private final long time = System.currentTimeMillis();
    private final Map<String, Object> extras = new HashMap<>();
    private final RequestParameters parameters;

    NativeResponse(String adUnitId, RequestParameters parameters) {
        this.adUnitId = adUnitId;
        this.parameters = parameters;
        extras.put("appName", "有道推广");
    }

    public String getTitle() {
        return parameters.getDesiredAssets().contains(RequestParameters.NativeAdAsset.TITLE)
                ? "推广 " + adUnitId : null;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getMainImageUrl() {
        return null;
    }

    public void loadMainImage(ImageView imageView) {
    }

    public void loadExtrasImage(String key, ImageView imageView) {
    }

    public NativeVideoAd getVideoAd() {
        return new be(this);
    }

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void putVideoCache() {
    }

    public void destroy() {
    }

    public String getCreativeId() {
        return "creative_" + adUnitId;
    }

    public long getTime() {
        return time;
    }
}
