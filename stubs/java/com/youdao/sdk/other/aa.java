// Stand-in for the Youdao ad SDK (not served by any registry): a plain local ad service with only the
// members com.belnorex.yyad calls. It serves no real ads and reaches no server.
package com.youdao.sdk.other;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * The SDK's own images; the stand-in gives a plain placeholder for each.
 */
public enum aa {
    VIDEO_PLAY(0x99000000);

    private final int color;

    aa(int color) {
        this.color = color;
    }

    public Drawable decodeImage(Context context) {
        return new ColorDrawable(color);
    }
}
