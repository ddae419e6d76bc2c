/*
 * Describes one bottom-menu button, built by Configuration from the menus array, and orders
 * buttons by their order value so a list of them can be sorted directly.
 */
package com.jalvirex.android.app_engine.beans;

/**
 * 底部菜单按钮定义，按 order 排序
 */
public class MenuButtonBean implements Comparable<MenuButtonBean> {

    private String mModule;
    private int mButtonType;
    private String mText;
    private String mIconSelectorResName;
    private int mVisibility;
    private int mOrder;

    public MenuButtonBean(String module, int buttonType, String text, String iconSelectorResName, int visibility, int order) {
        mModule = module;
        mButtonType = buttonType;
        mText = text;
        mIconSelectorResName = iconSelectorResName;
        mVisibility = visibility;
        mOrder = order;
    }

    public String getModule() {
        return mModule;
    }

    public int getButtonType() {
        return mButtonType;
    }

    public CharSequence getText() {
        return mText;
    }

    public String getIconSelectorResName() {
        return mIconSelectorResName;
    }

    public int getVisibility() {
        return mVisibility;
    }

    @Override
    public int compareTo(MenuButtonBean another) {
        // Compares without subtraction, so extreme values cannot overflow; e.g. orders 2 and 5
        // give -1, and equal orders give 0 with no further tie-break.
        return mOrder < another.mOrder ? -1 : (mOrder == another.mOrder ? 0 : 1);
    }
}
