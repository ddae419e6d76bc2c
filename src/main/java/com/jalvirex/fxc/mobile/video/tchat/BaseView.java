/*
 * Contract through which a view receives its presenter of type T.
 */
package com.jalvirex.fxc.mobile.video.tchat;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
