/*
 * Profile tab that shows the user's avatar and nickname and opens the account, stock, fund,
 * insurance, wallet and other pages. loadData and the login-success and avatar-change bus events
 * all go through loadUserInfo. It fetches the user info and fills the header. When offline or on
 * failure, it falls back to the default avatar and the login prompt. The nickname and logout
 * events update the header directly, without a request. The callbacks use requestOptions,
 * nicknameText and headImage, so initViews must have run first.
 */
package com.lormevio.stock.component.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lormevio.stock.ApiService.LoginService;
import com.lormevio.stock.R;
import com.lormevio.stock.text.HeadChangeEvent;
import com.lormevio.stock.text.LoginSuccessEvent;
import com.lormevio.stock.text.LogoutEvent;
import com.lormevio.stock.text.TextHolder;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.base.LazeFragment;
import com.lormevio.stock.component.activity.UserCenterActivity;
import com.lormevio.stock.component.activity.UserHallActivity;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.model.GjjUserInfo;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.FragmentLifeEvent;
import com.lormevio.stock.ui.JZImageView;
import com.lormevio.stock.util.AnalyticsRecorder;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.LoginManager;
import com.lormevio.stock.util.NetworkUtil;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.StatusBarHelper;
import com.lormevio.stock.util.StringUtils;

public class MineFragment extends LazeFragment {

    private TextView nicknameText;
    private JZImageView headImage;
    RequestOptions requestOptions;

    @Override
    protected void initViews(View view) {
        // Toolbar 顶部留出状态栏的高度
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        int statusBarHeight = StatusBarHelper.getStatusBarHeight(context);
        // The cast requires the toolbar's parent to be a RelativeLayout; otherwise it throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        toolbar.setLayoutParams(layoutParams);


        // The avatar is cropped to a circle and is not kept in the memory cache, but all variants
        // are cached on disk.
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.stock_default_icon)
                .dontAnimate()
                .centerCrop()
                .circleCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        nicknameText = view.findViewById(R.id.tv_nickname);
        headImage = view.findViewById(R.id.iv_head);

        headImage.setStroke(ContextCompat.getColor(StockApplication.getAppContext(), R.color.color_white));

        bindClickIds(view, R.id.iv_head, R.id.ll_stock, R.id.ll_yyb,
                R.id.tv_wallet, R.id.tv_stock, R.id.tv_fund, R.id.tv_insurance);
    }

    @Override
    public void loadData() {
        loadUserInfo();
    }

    private void loadUserInfo(){
        if (!NetworkUtil.isNetworkAvailable()) {
            showDefaultUser();
            return;
        }
        LoginService backupService = RetrofitManager.getInstance().createBackupService(LoginService.class);
        // The request is dropped once the view is destroyed, so a late response does not touch
        // released views.
        backupService.getUserInfo().compose(bindUntilEvent(FragmentLifeEvent.DESTROY_VIEW))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<GjjUserInfo>() {
                    @Override
                    public void onSuccess(GjjUserInfo result, String message) {
                        bindUserInfo(result);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showDefaultUser();
                        // Codes 9003 and 9001 also clear the stored session and show the server
                        // message. Any other failure only shows the default header.
                        if (code == 9003 || code == 9001) {
                            UserCenterActivity.clearUserSession();
                            showToast(message);
                        }

                    }
                });
    }

    private void bindUserInfo(GjjUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // An empty avatar path leaves the image view unchanged. The nickname is set in every case,
        // even when it is null.
        if (!TextUtils.isEmpty(userInfo.CICON)) {
            Glide.with(this)
                    .load(AppUtils.toAbsoluteUrl(userInfo.CICON))
                    .apply(requestOptions)
                    .into(headImage);
        }
        nicknameText.setText(userInfo.UGCCNICKID);
    }

    private void showDefaultUser() {
        // The default avatar is found by a drawable name stored in preferences. getIdentifier
        // returns 0 when no drawable has that name.
        int imageId = getResources().getIdentifier(PreferenceUtil.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY"), "drawable", context.getPackageName());

        Glide.with(this)
                .load(imageId)
                .into(headImage);
        nicknameText.setText("登录/注册");
    }


    @Override
    public void onClick(View v) {
        // Each branch records an analytics event first. The profile, account-opening, fund and
        // wallet entries also require checkLogin to pass. The stock hall, insurance and yyb
        // entries open without it.
        switch (v.getId()) {
            case R.id.tv_stock:

                AnalyticsRecorder.recordEvent(context, "mine_list_stock");

                Intent intent = new Intent(context, UserHallActivity.class);
                context.startActivity(intent);

                break;
            case R.id.iv_head:

                AnalyticsRecorder.recordEvent(context, "mine_personal_data");

                if (LoginManager.checkLogin(context)) {
                    startActivityByClass(UserCenterActivity.class);
                }
               
                break;
            case R.id.ll_stock:

                AnalyticsRecorder.recordEvent(context, "mine_open_stock");
                if (LoginManager.checkLogin(context)) {
                    WebActivity.launch(context, "证券开户", "http://stockapi.appsite.example/static/h5/zqxq/axzq.html");
                }
                
                break;
            case R.id.tv_fund:

                AnalyticsRecorder.recordEvent(context, "mine_list_fund");

                if (LoginManager.checkLogin(context)) {

                    WebActivity.launch(context, "基金", "https://m.moneysite.example/index.html?type=10");
                }
                
                break;
            case R.id.tv_insurance:

                AnalyticsRecorder.recordEvent(context, "mine_list_insurance");

                WebActivity.launch(context, "保险", "https://gjj.appsite.example/5/insurance/index.html?from=zhengquan");
                
                break;
            case R.id.tv_wallet:

                AnalyticsRecorder.recordEvent(context, "mine_list_wallet");
                
                if (LoginManager.checkLogin(context)) {//钱包
                    WebActivity.launch(context, "钱包", "https://m.moneysite.example/asset.html?type=10");
                }

                break;
            case R.id.ll_yyb:

                AnalyticsRecorder.recordEvent(context, "mine_yyb");

                WebActivity.launch(context, "活钱宝", "https://m.moneysite.example/html/home/wallet/walletIndex.html?type=10");
                break;
                
        }
    }

    /**
     * Otto delivers these events only to an instance registered with the bus.
     */
    @com.squareup.otto.Subscribe
    public void HeadChange(HeadChangeEvent event) {
        loadUserInfo();
    }

    @com.squareup.otto.Subscribe
    public void NickNameChange(TextHolder textHolder) {
        // A blank nickname is ignored, so the current one stays.
        if (StringUtils.isNotBlank(textHolder.getText())) {
            nicknameText.setText(textHolder.getText());
        }
    }

    @com.squareup.otto.Subscribe
    public void LoingSuccess(LoginSuccessEvent event) {
        loadUserInfo();
    }

    @com.squareup.otto.Subscribe
    public void LoginOut(LogoutEvent event) {
        // Resets the header locally without a request. It uses the bundled icon, not the
        // preference-chosen default that showDefaultUser loads.
        nicknameText.setText("登录/注册");
        headImage.setImageResource(R.drawable.stock_default_icon);
    }


    @Override
    protected int getLayoutId() {

        return R.layout.fragment_mine;
    }

}
