// Stand-in for the Youdao ad SDK (not served by any registry): a plain local ad service with only the
// members com.belnorex.yyad calls. It serves no real ads and reaches no server.
package com.youdao.sdk.nativeads;

public enum NativeErrorCode {
    SDK_NOT_INITIALIZED(1001, "sdk not initialized"),
    EMPTY_AD_UNIT_ID(1002, "empty ad unit id");

    private final int code;
    private final String message;

    NativeErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return message;
    }
}
