// Stand-in for the Youdao ad SDK (not served by any registry): a plain local ad service with only the
// members com.belnorex.yyad calls. It serves no real ads and reaches no server.
package com.youdao.sdk.listvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.youdao.sdk.other.be;

/**
 * Where a video ad plays in a list. The stand-in's ads have no video, so it only holds the ad.
 */
public class YoudaoListMediaView extends FrameLayout {
    private be videoAd;

    public YoudaoListMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoAd(be videoAd) {
        this.videoAd = videoAd;
    }

    public void stop() {
        videoAd = null;
    }
}
