/*
 * Wraps a Dialog offering camera, photo-library and video options and reports the choice as a
 * number. The constructor only builds the dialog; setTitle is the call that shows it. Tapping an
 * option dismisses the dialog and calls OnOptionSelectedListener with 1, 2 or 3. Cancelling with
 * the back key or an outside touch calls OnDismissCallback instead.
 */
package com.lormevio.stock.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lormevio.stock.R;
import com.lormevio.stock.util.StringUtils;

public class PhotoChooseDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private Context context;
    private TextView titleView;
    private View titleDivider;
    private TextView chooseVideoView;
    private Dialog dialog;
    private OnOptionSelectedListener optionListener;
    private OnDismissCallback cancelCallback;

    public PhotoChooseDialog(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.dialog_photo_choose, null);
        titleView = layoutView.findViewById(R.id.choose_photo_title);
        titleDivider = layoutView.findViewById(R.id.line_title);
        layoutView.findViewById(R.id.choose_photo_camero).setOnClickListener(this);
        layoutView.findViewById(R.id.choose_photo_pic).setOnClickListener(this);
        chooseVideoView = layoutView.findViewById(R.id.choose_video);
        chooseVideoView.setOnClickListener(this);

        dialog = new Dialog(context, R.style.stockDialog);
        // Outside touches count as a cancel, which reaches onCancel below.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layoutView);
        dialog.setOnCancelListener(this);
    }

    public void setTitle(String title) {
        // When StringUtils.isBlank reports the title blank, both the title and its divider are
        // hidden rather than showing an empty header.
        if (StringUtils.isBlank(title)) {
            titleView.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
        }
        // The guard stops repeated calls from showing the dialog again, so calling setTitle again
        // only updates the header.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Runs only on a cancel; the dismiss() in onClick does not trigger it, so picking an option
     * never calls the cancel callback.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelCallback != null) {
            cancelCallback.onDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, before any listener runs.
        dialog.dismiss();
        switch (v.getId()) {
            case R.id.choose_photo_camero:
                if (optionListener != null) {
                    optionListener.onOptionSelected(1);
                }
                break;
            case R.id.choose_photo_pic:
                if (optionListener != null) {
                    optionListener.onOptionSelected(2);
                }
                break;
            case R.id.choose_video:
                if (optionListener != null) {
                    optionListener.onOptionSelected(3);
                }
            default:
                break;
        }

    }

    /**
     * Hides the video row and leaves the camera and photo options.
     */
    public void hideVideoOption() {
        chooseVideoView.setVisibility(View.GONE);
    }

    public void setOptionListener(OnOptionSelectedListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setCancelCallback(OnDismissCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public interface OnOptionSelectedListener {
        /**
         * @param what 1 camera 2 photo 3 video
         */
        void onOptionSelected(int what);
    }

    public interface OnDismissCallback {
        void onDismissed();
    }
}
