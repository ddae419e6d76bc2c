/*
 * The three states a paging footer shows; LoadingView implements them.
 */
package com.belnorex.yyad.inner.recyclerview;

/**
 * The list's footer row while paging: loading, idle, or a message such as the end of the list.
 */
public interface LoadMoreView {

    void showLoading();

    void reset();

    void showMessage(String message);
}
