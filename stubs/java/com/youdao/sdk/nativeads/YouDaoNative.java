// Stand-in for the Youdao ad SDK (not served by any registry): a plain local ad service with only the
// members com.belnorex.yyad calls. It serves no real ads and reaches no server.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youdao.sdk.common.YoudaoSDK;

/**
 * One native ad request for an ad unit. The answer comes on the main thread, as a real
 * network answer would: a response made for the unit, or a failure when the SDK was not
 * initialised or the unit id is empty.
 */
public class YouDaoNative {
    private final String adUnitId;
    private final YouDaoNativeNetworkListener listener;

    public YouDaoNative(Context context, String adUnitId, YouDaoNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void makeRequest(final RequestParameters parameters) {
        final NativeErrorCode error = !YoudaoSDK.isInitialized() ? NativeErrorCode.SDK_NOT_INITIALIZED
                : TextUtils.isEmpty(adUnitId) ? NativeErrorCode.EMPTY_AD_UNIT_ID : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onNativeFail(error);
                } else {
                    listener.onNativeLoad(new NativeResponse(adUnitId, parameters));
                }
            }
        });
    }

    public interface YouDaoNativeNetworkListener {
        void onNativeLoad(NativeResponse response);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
