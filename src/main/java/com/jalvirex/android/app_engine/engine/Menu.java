/*
 * Builds the bottom menu bar. The constructor loads the engine style config and a MenuButton, and
 * createMenu turns the button views into a horizontal RadioGroup. It records each module name's
 * view id and takes the first button's module as the current one. createMenu must run before the
 * getters or setButtonCheckedByModule return anything useful, since the bar, the button list and
 * the id map are only set there.
 */
package com.jalvirex.android.app_engine.engine;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.android.app_engine.beans.MenuButtonBean;
import com.jalvirex.android.app_engine.config.Configuration;

import java.util.HashMap;
import java.util.List;

/**
 * 主菜单视图
 */

public class Menu {

    /**
     * 当前选中的模块名
     */
    private String                   mCurrentModule  = "";
    private MenuButton               mMenuButton;
    private List<View>               mButtonViews;
    private HashMap<String, String>  mMenuConfig;
    private RadioGroup               mMenuBar;
    /**
     * 菜单加载的模块id和名字对应关系
     */
    private HashMap<String, Integer> mModuleViewIdMap;
    private Context                  mContext;

    public Menu(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        Configuration configuration = Configuration.getInstance(mContext);
        // 初始化主菜单配置信息
        mMenuConfig = configuration.getEngineStyleConfig();

        // 创建底部菜单按钮
        mMenuButton = new MenuButton(mContext);
    }

    /**
     * 创建主菜单视图
     */
    public RadioGroup createMenu() {
        // 创建按钮视图列表
        mButtonViews = mMenuButton.createButtons();
        if (mButtonViews == null || mButtonViews.size() < 1) {
            return null;
        }
        // The map is rebuilt on each createMenu call, after the empty check, so it stays null when
        // there are no buttons.
        mModuleViewIdMap = new HashMap<String, Integer>();

        // 获取菜单背景图资源id
        int menuBg = android.R.color.black;
        try {
            // If the lookup throws, e.g. when no menu-background is configured, the bar keeps the
            // black default.
            menuBg = Utilities.getResourceID(mContext, "drawable", mMenuConfig.get("menu-background"));
        } catch (Exception ex) {
        }
        mMenuBar = new RadioGroup(mContext);
        mMenuBar.setBackgroundResource(menuBg);
        mMenuBar.setOrientation(RadioGroup.HORIZONTAL);
        // 将按钮视图添加到水平方向的菜单中
        for (View view : mButtonViews) {
            mMenuBar.addView(view);
            // 按钮视图中的tag中带有模块的配置信息
            MenuButtonBean bean = (MenuButtonBean)view.getTag();
            if (bean != null) {
                // Buttons whose tag has no bean get no entry, so setButtonCheckedByModule cannot
                // select them.
                mModuleViewIdMap.put(bean.getModule(), view.getId());
            }
        }
        // 初始化当前选中的模块名
        mCurrentModule = ((MenuButtonBean)mButtonViews.get(0).getTag()).getModule();
        return this.mMenuBar;
    }

    /**
     * 根据模块名选中按钮
     */
    public void setButtonCheckedByModule(String module) {
        if (Utilities.isEmptyAsString(module)) {
            return;
        }
        if (!mModuleViewIdMap.containsKey(module)) {
            return;
        }
        int id = mModuleViewIdMap.get(module);
        // MenuButton assigns ids from 100000 upward, so a mapped id passes this check. Checking it
        // fires MainActivity's listener, which shows that module.
        if (id > 0) {
            mCurrentModule = module;
            mMenuBar.check(id);
        }
    }

    /**
     * 设置当前选中菜单所对应的模块名字
     */
    public void setCurrentModule(String module) {
        this.mCurrentModule = module;
    }

    /**
     * 返回模块名字
     *
     * @return module
     */
    public String getCurrentModule() {
        return this.mCurrentModule;
    }

    public RadioGroup getMenuBar() {
        return this.mMenuBar;
    }

    public List<View> getButtonViews() {
        return this.mButtonViews;
    }

    /**
     * 返回菜单加载的模块id和名字的对应关系
     */
    public HashMap<String, Integer> getModuleViewIdMap() {
        return this.mModuleViewIdMap;
    }
}
