package com.jalvirex.fxc.android.util;

/**
 * The same keys as {@link com.jalvirex.fxc.android.common.IntentExtraKeys}.
 */
public class IntentExtraKeys extends com.jalvirex.fxc.android.common.IntentExtraKeys {
}
