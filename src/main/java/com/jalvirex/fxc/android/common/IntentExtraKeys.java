/*
 * DATA, INTENT_TRANSFORMER, TRANSFORMER and KEY_PARAM share one value, so putting an extra under
 * any of them overwrites the others and any of them reads it back. MODULE_NAME is the web view
 * name the fxc OpenWebFragment returns.
 */
package com.jalvirex.fxc.android.common;

/**
 * Intent extra keys and message ids of the account-opening screens. The screens hand one
 * IntentTransformer on, so every key that carries it has the same value.
 */
public class IntentExtraKeys {
    public static final String DATA = "intent_transformer";
    public static final String INTENT_TRANSFORMER = DATA;
    public static final String TRANSFORMER = DATA;
    public static final String KEY_PARAM = DATA;
    /** name the account-opening page registers under */
    public static final String MODULE_NAME = "fxc";
    /** head shot uploaded: {secret, filepath, base64} */
    public static final int HEAD_SHOT_RESULT = 60050;
    /** video witness finished: {videoFlag} */
    public static final int MSG_VIDEO_RESULT = 60051;
}
