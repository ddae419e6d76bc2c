/*
 * Connects the five view fields of LoginYzmDialogFragment to views in its inflated layout, and
 * clears them again. The constructor looks each view up by id and fails if one is missing or of
 * the wrong type. unbind nulls the fields and the stored target, so a second call to unbind throws
 * IllegalStateException.
 */
package com.lormevio.stock.component.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.stock.R;

public class LoginYzmDialogFragment_ViewBinding<T extends LoginYzmDialogFragment> implements Unbinder {
  protected T target;

  @UiThread
  public LoginYzmDialogFragment_ViewBinding(T target, View source) {
    this.target = target;
    target.mYzmIv = Utils.findRequiredViewAsType(source, R.id.iv_yzm, "field 'mYzmIv'", ImageView.class);
    target.mYzmSubmitIv = Utils.findRequiredViewAsType(source, R.id.iv_submit_yzm, "field 'mYzmSubmitIv'", ImageView.class);
    target.mYzmEt = Utils.findRequiredViewAsType(source, R.id.et_input_yzm, "field 'mYzmEt'", EditText.class);
    // dialog_line is bound as a plain View, because the fragment only changes its background.
    target.mLine = Utils.findRequiredView(source, R.id.dialog_line, "field 'mLine'");
    target.mYzmClear = Utils.findRequiredViewAsType(source, R.id.iv_yzm_clear, "field 'mYzmClear'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mYzmIv = null;
    target.mYzmSubmitIv = null;
    target.mYzmEt = null;
    target.mLine = null;
    target.mYzmClear = null;

    this.target = null;
  }
}
