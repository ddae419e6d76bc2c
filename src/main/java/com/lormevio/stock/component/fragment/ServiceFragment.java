/*
 * Service tab built on an ad module's service fragment. It initializes the ad manager with an app
 * adapter when created, then adjusts the insets and a margin of the inherited view. onCreate runs
 * before onCreateView, so the manager is set up before the superclass builds its views.
 */
package com.lormevio.stock.component.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.stock.R;
import com.lormevio.stock.util.AdModuleAdapterImpl;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.nativead.AdServiceFragment;

public class ServiceFragment extends AdServiceFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        assert context != null;
        AdManager.init(context, new AdModuleAdapterImpl(context), false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The flag is true on API 19 and above. It is passed to the superclass's updateInsets
        // together with false.
        boolean isKitkatVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        updateInsets(isKitkatVersion, false);
        if (rootView != null) {
            View servicePager = rootView.findViewById(R.id.service_pager);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) servicePager.getLayoutParams();
            // Zeroing the bottom margin drops any bottom spacing the layout gave the pager. The
            // existing params object is changed in place without calling setLayoutParams, so the
            // change takes effect when the view is next laid out.
            layoutParams.bottomMargin = 0;
        }
        return rootView;
    }
}
