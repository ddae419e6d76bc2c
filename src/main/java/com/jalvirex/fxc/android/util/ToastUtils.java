package com.jalvirex.fxc.android.util;

/**
 * The same toasts as {@link com.jalvirex.fxc.android.common.ToastUtils}.
 */
public class ToastUtils extends com.jalvirex.fxc.android.common.ToastUtils {
}
