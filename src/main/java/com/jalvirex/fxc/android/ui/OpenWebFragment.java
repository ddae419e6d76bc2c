/*
 * Returns "fxc" from IntentExtraKeys.MODULE_NAME as the web view name and otherwise behaves as
 * BaseWebFragment, so changing that constant renames this page too.
 */
package com.jalvirex.fxc.android.ui;

import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.jalvirex.fxc.android.common.IntentExtraKeys;

/**
 * The account-opening page. Its web view and module are named {@link IntentExtraKeys#MODULE_NAME},
 * so the page's messages reach this module's handlers and native answers reach the page.
 */
public class OpenWebFragment extends BaseWebFragment {
    @Override
    public String returnWebViewName() {
        return IntentExtraKeys.MODULE_NAME;
    }
}
