/*
 * Provides null-tolerant blank checks, a regex-driven builder that styles parts of a text with
 * spans, and shortcuts to string resources through the application context.
 */
package com.lormevio.stock.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.lormevio.stock.app.StockApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    public static boolean isBlank(String str) {
        // Blank means null, empty, or made only of characters that trim() removes, such as spaces,
        // tabs and newlines; " a " is not blank.
        return (str == null || str.trim().isEmpty());
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isAnyBlank(String... strArr) {
        // A null or empty array counts as containing a blank, so isNoneBlank() with no arguments
        // is false.
        if (strArr == null || strArr.length < 1) {
            return true;
        }
        for (String s : strArr) {
            if (isBlank(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoneBlank(String... strArr) {
        return !isAnyBlank(strArr);
    }

    public static boolean isAllBlank(String... strArr) {
        // A null or empty array also counts as all blank, so with no arguments isAnyBlank and
        // isAllBlank are both true.
        if (strArr == null || strArr.length <= 0) return true;
        for (String s : strArr) {
            if (isNotBlank(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 高亮处理字符串中的部分子串，可处理多个子串(子串所用正则相同时)
     *
     * @param sourceTest   待处理字符串
     * @param patternArray 正则，待处理子串的正则表达式集合
     * @param colorArray   颜色(@ColorRes)，每个子串的颜色，为-1不改变, 数组值对应
     * @param sizeArray    文字大小(@DimenRes)，每个子串的大小，为-1不改变,数组值对应
     * @param boldArray    是否加粗，每个子串是否加粗,数组值对应
     * @param onlyFirstWhenSamePattern 指定了相同正则表达式时，是否只处理第一个  [true: 只处理第一个， false: 全部处理]
     */
    public static SpannableStringBuilder highlightText(Context context, String sourceTest, String[] patternArray,
                                                       int[] colorArray, int[] sizeArray, boolean[] boldArray,
                                                       boolean onlyFirstWhenSamePattern) {
        SpannableStringBuilder style = new SpannableStringBuilder(sourceTest);
        // The four arrays are read with the same index i, so the color, size and bold arrays must
        // be at least as long as patternArray, or an ArrayIndexOutOfBoundsException ends the call.
        for (int i = 0; i < patternArray.length; i++) {
            // Each pattern matches against the plain source text, so overlapping matches from
            // different patterns each get their own spans.
            Matcher matcher = Pattern.compile(patternArray[i]).matcher(sourceTest);
            // Example: the pattern \d+ on "up 12 to 30" styles 12 and 30, or only 12 when
            // onlyFirstWhenSamePattern is true.
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // Any value other than -1 is looked up as a color resource id; it is never used
                // directly as a color.
                if (colorArray[i] != -1) {
                    style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorArray[i])), start,
                            end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (sizeArray[i] != -1) {
                    // getDimension already returns pixels, so the span is built with dip set to
                    // false; the cast truncates, so 15.75 px gives 15.
                    style.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(sizeArray[i]), false),
                            start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (boldArray[i]) {
                    style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The break leaves only the while loop, so the next pattern is still processed.
                if (onlyFirstWhenSamePattern) {
                    break;
                }
            }
        }
        return style;
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        return StockApplication.getAppContext().getString(resId, formatArgs);
    }

    public static String getString(@StringRes int resId) {
        return StockApplication.getAppContext().getString(resId);
    }

    public static String nullToEmpty(String src) {
        return src == null ? "" : src;
    }
}
