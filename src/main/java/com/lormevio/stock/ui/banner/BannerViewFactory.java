/*
 * Creates a banner page view and fills it with one item.
 */
package com.lormevio.stock.ui.banner;

import android.content.Context;
import android.view.View;

public interface BannerViewFactory<T> {

    View createView(Context context);

    void bindView(Context context, T t, View view);
}
