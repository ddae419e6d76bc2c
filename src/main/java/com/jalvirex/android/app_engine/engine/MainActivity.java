/*
 * Hosts the engine's main screen as a child of an AppEngine activity. onCreate pulls the menu and
 * the module view positions from that parent, and the module instances from the CoreApplication.
 * It then builds a layout with the menu bar pinned to the bottom and a content container above it,
 * and wires each radio menu button. Checking a button swaps the matching module view into the
 * container, records it as the current module and resumes that module; unchecking a button stops
 * its module. Its own IModule callbacks do nothing, so messages sent to it are ignored and calls
 * to it return null.
 */
package com.jalvirex.android.app_engine.engine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.android.app_engine.beans.AppMsg;
import com.jalvirex.android.app_engine.beans.MenuButtonBean;
import com.jalvirex.android.app_engine.interfaces.IAppContext;
import com.jalvirex.android.app_engine.interfaces.IModule;
import com.jalvirex.android.app_engine.utils.CommonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 主界面
 */

public class MainActivity extends Activity implements IModule {

    public static final int  VIEW_ID_MENU    = 0X00010001;
    public static final int  VIEW_ID_CONTENT = VIEW_ID_MENU + 1;
    public static final int VIEW_ID_SPLIT_LINE = VIEW_ID_CONTENT + 1;

    private AppEngine                mEngine;
    private CoreApplication          mApplication;
    private LinearLayout             mLLContainer;
    private Menu                     mMenu;
    /**
     * Module name to index into mEngine.getModuleViews(); the button listener uses it to pick
     * which view to show.
     */
    private HashMap<String, Integer> mModuleViewPositionMap;
    /**
     * Module name to IModule instance from the application; the listener uses it to stop and
     * resume modules.
     */
    private HashMap<String, IModule> mModuleInstanceMap;

    @Override
    public boolean init(IAppContext context) {
        return true;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onUnload() {
    }

    @Override
    public void onMessage(AppMsg msg) {
    }

    @Override
    public String onCallMessage(AppMsg msg) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParent must return an AppEngine. The menu, the position map and the module views all
        // come from it, so these fields must be set before createContentView runs.
        mEngine = (AppEngine)getParent();
        mApplication = (CoreApplication)getApplication();
        mMenu = mEngine.getMenu();
        mModuleViewPositionMap = mEngine.getModuleViewPositionMap();
        mModuleInstanceMap = mApplication.getModuleInstanceMap();

        // 创建主界面
        setContentView(createContentView());

        // 设置默认按钮和显示第一个功能菜单
        if (mMenu.getMenuBar() != null && mMenu.getButtonViews() != null) {
            // Listeners are attached before the first button is checked, so that check fires
            // onCheckedChanged, which shows the first module's view and resumes that module.
            setListeners();
            mMenu.getMenuBar().check(mMenu.getButtonViews().get(0).getId());
        }
    }

    private View createContentView() {
        // 创建主视图容器
        RelativeLayout parentView = new RelativeLayout(this);
        parentView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        parentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // 创建底部菜单主视图
        View menuView = mMenu.createMenu();
        // createMenu returns null when there are no buttons; the menu then gets no id and the
        // container takes the whole screen.
        if (menuView != null) {
            menuView.setId(VIEW_ID_MENU);
        }
        // 创建内容容器视图
        mLLContainer = new LinearLayout(this);
        mLLContainer.setId(VIEW_ID_CONTENT);
        RelativeLayout.LayoutParams paramCon = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (menuView != null) {
            paramCon.addRule(RelativeLayout.ABOVE, menuView.getId());
        }
        List<View> moduleViews = mEngine.getModuleViews();
        // 添加第一个模块的内容到内容容器中
        if (moduleViews != null && moduleViews.size() > 0) {
            // The container starts with the first module view so something shows before any button
            // is checked; the listener later replaces it.
            mLLContainer.removeAllViews();
            mLLContainer.addView(moduleViews.get(0));
        }

        if (menuView != null) {
            // 菜单上方分割线的布局参数
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 0.5f));
            param.addRule(RelativeLayout.ABOVE, menuView.getId());

            // The menu is pinned to the bottom at 50dp high, and the container, with its ABOVE
            // rule, fills the space over it; e.g. on a 640dp tall screen the container gets 590dp.
            RelativeLayout.LayoutParams paramMenu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 50f));
            paramMenu.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parentView.addView(menuView, paramMenu);
            parentView.addView(mLLContainer, paramCon);
        } else {
            // Without a menu the container is added with default params and no ABOVE rule.
            parentView.addView(mLLContainer);
        }
        return parentView;
    }

    private void setListeners() {
        List<View> buttonViews = mMenu.getButtonViews();
        for (View view : buttonViews) {
            if (view instanceof RadioButton) {
                ((RadioButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // 按钮选中事件
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The tag is the MenuButtonBean set by MenuButton; a button without one,
                        // or a missing position map, is ignored.
                        MenuButtonBean bean = (MenuButtonBean)view.getTag();
                        if (bean == null || mModuleViewPositionMap == null) {
                            return;
                        }
                        if (!isChecked) { // 没有选中，调用对应模块onStop方法
                            ActivityLifeCycle.stop(mModuleInstanceMap.get(bean.getModule()));
                            return;
                        }

                        // 选中后在内容区域显示对应按钮的模块视图
                        mLLContainer.removeAllViews();
                        // The position comes from the engine map; e.g. a module mapped to 2 shows
                        // getModuleViews().get(2).
                        int position = mModuleViewPositionMap.get(bean.getModule());
                        View moduleView = mEngine.getModuleViews().get(position);
                        if (moduleView != null) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            mLLContainer.addView(moduleView, params);

                        }
                        // 设置当前模块
                        mMenu.setCurrentModule(bean.getModule());

                        // 调用对应模块的onResume方法
                        IModule module = mModuleInstanceMap.get(bean.getModule());

                        // When the selected module is an Activity, it is registered on the
                        // application through setMe before its resume runs.
                        if(module instanceof  Activity){
                            ((CoreApplication)getApplication()).setMe((Activity)module);
                        }

                        ActivityLifeCycle.resume(module);
                    }
                });
            }
        }
    }

}
