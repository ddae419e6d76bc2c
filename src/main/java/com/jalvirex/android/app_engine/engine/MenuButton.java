/*
 * Turns the menu-define config into bottom menu views. init loads the style config and the button
 * configs and sorts the configs, and createButtons makes one view per config in that sorted order.
 * Button type 1 becomes a radio button with text and an optional top icon, and type 2 becomes an
 * image view; other types are skipped. Each view carries its MenuButtonBean as its tag and a
 * sequential id, which Menu uses to map modules to views.
 */
package com.jalvirex.android.app_engine.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.android.app_engine.beans.MenuButtonBean;
import com.jalvirex.android.app_engine.config.Configuration;
import com.jalvirex.android.app_engine.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 创建底部菜单按钮视图
 */

public class MenuButton {

    private HashMap<String, String> mMenuConfig;
    private List<MenuButtonBean>    mButtonConfigs;
    private Context                 mContext;

    public MenuButton(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        Configuration configuration = Configuration.getInstance(mContext);
        // 初始化主菜单配置信息
        mMenuConfig = configuration.getEngineStyleConfig();
        // 初始化底部菜单按钮配置信息
        mButtonConfigs = configuration.getMenuDefineConfig();
        // Sorting sets the left-to-right order of the buttons; the order comes from
        // MenuButtonBean's own comparison.
        Collections.sort(mButtonConfigs);
    }

    /**
     * 根据解析的菜单按钮配置来构造底部菜单按钮视图对象
     */
    public List<View> createButtons() {
        if (mButtonConfigs == null || mButtonConfigs.size() < 1) {
            return null;
        }
        // 底部菜单按钮视图列表
        List<View> buttons = new ArrayList<View>(mButtonConfigs.size());
        // 底部菜单布局参数
        RadioGroup.LayoutParams btnParam = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1f);
        // 获取按钮背景图资源id，默认为灰色
        int defaultBtnBg = android.R.color.darker_gray;

        try {
            // A failed lookup, such as an unset key, leaves the gray default.
            defaultBtnBg = Utilities.getResourceID(mContext, "drawable", mMenuConfig.get("button-background"));
        } catch (Exception ex) {
        }
        // 获取按钮文字颜色资源id，默认为白色
        int txtColor = android.R.color.white;
        try {
            txtColor = Utilities.getResourceID(mContext, "drawable", mMenuConfig.get("button-text-color"));
        } catch (Exception ex) {
        }
        Resources res = mContext.getResources();
        // Ids start at 100000 and go up by one for each button that reaches setId, so a button
        // dropped later still uses up its id.
        int viewId = 100000;

        for (MenuButtonBean bean : mButtonConfigs) {
            if (1 == bean.getButtonType()) {
                // 创建单选按钮
                RadioButton button = new RadioButton(mContext);

                try {
                    button.setId(viewId++);
                    button.setText(bean.getText());
                    button.setTextSize(12f);
                    button.setGravity(Gravity.CENTER_HORIZONTAL);
                    button.setLayoutParams(btnParam);
                    // A transparent button drawable hides the radio circle so only the text and
                    // icon show.
                    button.setButtonDrawable(android.R.color.transparent);
                    button.setPadding(0, CommonUtil.dip2px(mContext, 7), 0, 0);
                    button.setTextScaleX(1f);
                    // 获取选择器资源id值，如果没有配置就默认为0，不显示底部菜单图标
                    int iconSelectorResId = (bean.getIconSelectorResName() != null) ? Utilities.getResourceID(mContext, "drawable",
                            bean.getIconSelectorResName()) : 0;
                    // 设置底部菜单图标
                    try {
                        Drawable drawable = res.getDrawable(iconSelectorResId);
                        drawable.setBounds(0, CommonUtil.dip2px(mContext, 15), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() - 5);
                        button.setCompoundDrawables(null, drawable, null, null);
                        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    } catch (Resources.NotFoundException nex) {
                        Logger.info(MenuButton.class, "配置的菜单按钮的图标资源未找到：" + nex.getMessage());
                    } catch (Exception ex) {
                        Logger.info(MenuButton.class, "配置的菜单按钮的图标资源错误：" + ex.getMessage());
                    }

                    try {
                        // 选中和未选中状态显示不同的文字颜色
                        button.setTextColor(res.getColorStateList(txtColor));
                    } catch (Resources.NotFoundException nex) {
                        Logger.info(MenuButton.class, "配置的菜单按钮的字体颜色资源未找到：" + nex.getMessage());
                    } catch (Exception ex) {
                        Logger.info(MenuButton.class, "配置的菜单按钮的字体颜色资源错误：" + ex.getMessage());
                    }

                    // 设置按钮的背景图
                    if (defaultBtnBg > 0) {
                        button.setBackgroundResource(defaultBtnBg);
                    }

                    // 设置一些基础的配置信息
                    button.setTag(bean);
                    // Hidden buttons are set to GONE but stay in the list, so they remain in the
                    // bar and in Menu's module map.
                    if (bean.getVisibility() != View.VISIBLE) {
                        button.setVisibility(View.GONE);
                    }
                    // 将按钮视图添加到列表中
                    buttons.add(button);
                } catch (Exception ex) {
                    // Any other failure drops just this button; the rest are still built.
                    Logger.info(MenuButton.class, "配置的菜单按钮值存在错误：" + ex.getMessage());
                }
            } else if (2 == bean.getButtonType()) {
                // 创建图片按钮视图
                ImageView button = new ImageView(mContext);
                // Image buttons are not RadioButtons, so MainActivity attaches no check listener
                // to them. A failed icon lookup here drops the whole button.
                try {
                    button.setId(viewId++);
                    button.setLayoutParams(btnParam);

                    // 获取图标选择器资源id值
                    int iconSelectorResId = Utilities.getResourceID(mContext, "drawable", bean.getIconSelectorResName());
                    button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    button.setImageDrawable(res.getDrawable(iconSelectorResId));
                    button.setBackgroundResource(defaultBtnBg);
                    button.setTag(bean);
                    buttons.add(button);
                } catch (Exception ex) {
                    Logger.info(MenuButton.class, "配置的菜单按钮值存在错误：" + ex.getMessage());
                }
            }
        }
        // The list can be empty if every config failed, unlike the null returned when there are no
        // configs.
        return buttons;
    }

}
