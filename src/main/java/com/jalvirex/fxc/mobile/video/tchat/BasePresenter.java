package com.jalvirex.fxc.mobile.video.tchat;

/**
 * In this package, start runs from the view's onCreate and stop from onDestroy.
 */
public interface BasePresenter {

    void start();

    void stop();

}
