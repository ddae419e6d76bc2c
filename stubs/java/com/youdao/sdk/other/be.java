// Stand-in for the Youdao ad SDK (not served by any registry): a plain local ad service with only the
// members com.belnorex.yyad calls. It serves no real ads and reaches no server.
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.video.NativeVideoAd;

/**
 * The video ad type the list media view plays.
 */
public class be extends NativeVideoAd {

    public be(NativeResponse nativeResponse) {
        super(nativeResponse);
    }
}
