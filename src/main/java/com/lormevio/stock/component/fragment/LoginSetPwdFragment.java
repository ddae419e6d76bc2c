/*
 * Dialog shown after login that lets the user close it, go set a password, or log out.
 * onCreateView inflates the layout, binds views with ButterKnife and sends the three clicks to
 * onClick. onDestroyView releases that binding. show removes any fragment already held under the
 * empty tag before showing a new instance in the same transaction.
 */
package com.lormevio.stock.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseLoginFragment;
import com.lormevio.stock.component.activity.UserCenterActivity;
import com.lormevio.stock.component.activity.login.SetPwdActivity;

public class LoginSetPwdFragment extends BaseLoginFragment implements View.OnClickListener {


    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setpwd_login, container, false);
        unbinder = ButterKnife.bind(this, view);
        bindClickIds(view,R.id.iv_close,R.id.tv_setPwd,R.id.tv_loginout);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                dismissAllowingStateLoss();
                break;
            case R.id.tv_loginout:
                logout();
                break;
            case R.id.tv_setPwd:
                // Opens the password screen with mode 1, then dismisses the dialog so it is not
                // left behind the new screen.
                startActivity(SetPwdActivity.newIntent(getContext(),1));
                dismissAllowingStateLoss();
                break;
        }
    }

    private void logout(){
        // Clears the stored session and then finishes the host activity, so logging out also
        // closes the screen the dialog was shown over.
        UserCenterActivity.clearUserSession();
        getActivity().finish();
    }

    public static void show(FragmentManager fragmentManager){
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The empty string is used as the tag both for the lookup and for the new dialog.
            // LoginYzmDialogFragment uses the same tag, so a dialog of either kind under that tag
            // is removed first.
            Fragment prev = fragmentManager.findFragmentByTag("");
            if (null != prev) {
                ft.remove(prev);
            }
            LoginSetPwdFragment loginDialogFragment = new LoginSetPwdFragment();
        loginDialogFragment.show(ft,"");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)unbinder.unbind();
    }
}
