/*
 * Butter Knife binding for UserCenterActivity: the constructor looks up five views in the given
 * source by id and assigns them to the activity's fields, throwing when one is missing or of
 * another type; unbind sets the same fields back to null.
 */
package com.lormevio.stock.component.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.stock.R;
import com.lormevio.stock.ui.JZImageView;

public class UserCenterActivity_ViewBinding<T extends UserCenterActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UserCenterActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srf_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.usercenter_mobilenumber, "field 'mPhoneNumber'", TextView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickName'", TextView.class);
    target.mHeadPortrait = Utils.findRequiredViewAsType(source, R.id.iv_head_portrait, "field 'mHeadPortrait'", JZImageView.class);
    target.mAboutPwd = Utils.findRequiredViewAsType(source, R.id.tv_about_pwd, "field 'mAboutPwd'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works once: it clears target at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRefreshLayout = null;
    target.mPhoneNumber = null;
    target.mNickName = null;
    target.mHeadPortrait = null;
    target.mAboutPwd = null;

    this.target = null;
  }
}
