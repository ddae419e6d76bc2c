// Stand-in for the Youdao ad SDK (not served by any registry): a plain local ad service with only the
// members com.belnorex.yyad calls. It serves no real ads and reaches no server.
package com.youdao.sdk.common;

import android.content.Context;

/**
 * Holds the context the app initialised the SDK with; ad requests before init fail.
 */
public class YoudaoSDK {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
