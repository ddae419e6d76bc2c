// Stand-in for the Youdao ad SDK (not served by any registry): a plain local ad service with only the
// members com.belnorex.yyad calls. It serves no real ads and reaches no server.
package com.youdao.sdk.video;

import com.youdao.sdk.nativeads.NativeResponse;

/**
 * The video part of a native ad. The stand-in's ads carry no video file.
 */
public class NativeVideoAd {
    private final NativeResponse nativeResponse;

    public NativeVideoAd(NativeResponse nativeResponse) {
        this.nativeResponse = nativeResponse;
    }

    public String getVideoUrl() {
        return null;
    }

    public NativeResponse getNativeResponse() {
        return nativeResponse;
    }

    public String getClkUrl() {
        return null;
    }
}
