/*
 * A centered footer row holding a small spinner and a text line. It switches between the three
 * LoadMoreView states by showing or hiding the spinner and setting the text.
 */
package com.belnorex.yyad.inner.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnorex.yyad.AdUtils;

/**
 * Footer with a small spinner and a message line.
 */
public class LoadingView extends LinearLayout implements LoadMoreView {
    private final ProgressBar progressBar;
    private final TextView messageView;

    public LoadingView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 10dp of padding on every side, converted for the screen density.
        int padding = AdUtils.dip2px(context, 10);
        setPadding(padding, padding, padding, padding);
        // The small progress style attribute gives a compact spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        messageView = new TextView(context);
        addView(progressBar);
        addView(messageView);
        // Starts idle, with the spinner hidden and the text empty, until a state method is called.
        reset();
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        // The spinner shows together with a fixed loading text.
        messageView.setText("正在加载…");
    }

    @Override
    public void reset() {
        progressBar.setVisibility(GONE);
        // The idle state keeps the row in place but shows nothing in it.
        messageView.setText("");
    }

    @Override
    public void showMessage(String message) {
        // Hiding the spinner lets the message replace the loading state.
        progressBar.setVisibility(GONE);
        messageView.setText(message);
    }
}
