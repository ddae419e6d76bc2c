/*
 * Changes an Activity's status bar according to the API level. On 5.0 and above it uses window
 * flags and setStatusBarColor; on 4.4 it makes the bar translucent and then either pads the
 * content or draws a colored View of status bar height under it. setStatusBarColor keeps content
 * below an opaque bar, while setStatusBarOverlayColor lets content extend under a possibly
 * translucent bar.
 */
package com.lormevio.stock.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏背景色修改
 *
 */
public class StatusBarHelper {

    /**
     * Every method works on this Activity's window and content views.
     */
    private Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 修改状态栏颜色(alpha 透明度, 0:完全透明, 255(0xFF):不透明)
     *
     * @param color 状态栏颜色
     * @param alpha 0:完全透明, 255(0xFF):不透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setStatusBarColor(@ColorInt int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0及以上
            View decorView = activity.getWindow().getDecorView();
            Window window = activity.getWindow();
            // The window must draw system bar backgrounds and must not be translucent, or the
            // color set next is not shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // With alpha 0 the color is used as is; otherwise blendColor darkens it toward black
            // by alpha and makes it fully opaque.
            window.setStatusBarColor(alpha != 0 ? blendColor(color, alpha) : color);
            // Replaces all earlier system UI flags on the decor view with only the light status
            // bar flag, which asks for dark status bar icons from API 23.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4到5.0
            Window window = activity.getWindow();
            // The color cannot be set on 4.4, so the bar is made translucent and the content's
            // direct ViewGroup children are padded to stay below it; color and alpha have no
            // effect on this path.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setChildrenFitsSystemWindows(activity, true);
        }
    }

    /**
     * 修改状态栏颜色(alpha 透明度, 0:完全透明, 255(0xFF):不透明)
     *
     * @param color 状态栏颜色
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setStatusBarColor(@ColorInt int color) {
        // Alpha 0 means the color is used without blending.
        setStatusBarColor(color, 0);
    }

    //设置 通过在状态栏下放置一个矩形区域来实现类似沉浸式布局的效果
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setStatusBarOverlayColor(@ColorInt int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0及以上
            View decorView = activity.getWindow().getDecorView();
            // Layout fullscreen lets content draw beneath the status bar, and the light flag asks
            // for dark icons.
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            // Here alpha becomes the bar's own transparency: color 0xFF112233 with alpha 128 gives
            // 0x80112233, and alpha 0 gives a fully transparent bar.
            activity.getWindow().setStatusBarColor(alpha != 0
                    ? Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)) : 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4到5.0
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            int barColor = alpha != 0
                    ? Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)) : 0;
            // The 4.4 path cannot color the bar, so a colored View of status bar height is added
            // to the decor view over the translucent bar.
            decorView.addView(createStatusBarView(activity, barColor));
        }
    }

    //设置透明色状态栏
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTransparentStatusBar() {
        // Color 0 and alpha 0 give a fully transparent bar with content drawn beneath it.
        setStatusBarOverlayColor(0, 0);
    }

    //创建假状态栏,并设置其背景色
    private View createStatusBarView(Context context, @ColorInt int color) {
        // 绘制一个和状态栏一样高的矩形，防止5.0以下状态栏无法变色的问题
        View statusBarView = new View(context);
        // The view spans the full width at status bar height and is pinned to the top; if the
        // height resource is missing, it is 0 pixels tall.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(context));
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * 设置根布局参数
     */
    private void setChildrenFitsSystemWindows(Activity activity, boolean value) {
        // Only the direct ViewGroup children of the content frame change. fitsSystemWindows gives
        // them padding for the bar, and clipToPadding keeps their children inside that padding.
        ViewGroup parent = activity.findViewById(android.R.id.content);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setFitsSystemWindows(value);
                ((ViewGroup) child).setClipToPadding(value);
            }
        }
    }

    /**
     * 获取通知栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Reads the platform's status_bar_height dimension; an identifier of 0 means it was not
        // found, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 计算状态栏颜色
     *
     * @param color color值
     * @param alpha alpha值
     * @return 最终的状态栏颜色
     */
    @ColorInt
    private int blendColor(@ColorInt int color, int alpha) {
        // Each channel is scaled by 1 - alpha/255 and rounded. For R 100, G 200, B 255 with alpha
        // 51, the factor is 0.8 and the result is 80, 160, 204, or 0xFF50A0CC; alpha 255 gives
        // black.
        float factor = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * factor + 0.5);
        green = (int) (green * factor + 0.5);
        blue = (int) (blue * factor + 0.5);
        // The input color's own alpha bits are discarded, so the result is always fully opaque.
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

}
