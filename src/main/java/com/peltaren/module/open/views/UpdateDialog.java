/*
 * Builds and shows a fixed-width update prompt. Callers set text, button labels, click handlers
 * and visibility flags on UpdateDialogBuilder, then call show(). show() inflates the dialog_update
 * layout, binds those values to its views and shows the result. Each show() builds a new
 * UpdateDialog from the builder's current fields. Button clicks report to the supplied handler
 * before the dialog is dismissed.
 */
package com.peltaren.module.open.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltaren.module.open.R;
import com.peltaren.module.open.util.DensityUtil;

/**
 * Dialog with the update style; the builder attaches all content, so the constructor only passes
 * the context and theme through.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, int theme) {
        super(context, theme);

    }

    /**
     * UpdateDialog.Builder
     */
    public static class UpdateDialogBuilder {
        /**
         * Settings read by createDialogWithLayout; title, message and labels may stay null, and a
         * null label hides its button.
         */
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        /**
         * Controls back-key cancellation only; touching outside never cancels, because that is
         * switched off separately.
         */
        private boolean cancelable = true;
        /**
         * Left at 0 (View.VISIBLE) unless set, so the divider shows by default; the value goes
         * straight to setVisibility.
         */
        private int dividerVisibility;
        private int negativeButtonVisibility = View.VISIBLE;
        /**
         * Overwritten on every build, so only the most recent dialog's views are held here.
         */
        private View dividerView;
        private TextView positiveButton;

        public UpdateDialogBuilder(Context context) {
            this.context = context;
        }

        public UpdateDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public UpdateDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public UpdateDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public UpdateDialogBuilder setDividerVisibility(int visibility) {
            this.dividerVisibility = visibility;
            return this;
        }

        public UpdateDialogBuilder setNegativeButtonVisibility(int visibility) {
            this.negativeButtonVisibility = visibility;
            return this;
        }

        public UpdateDialogBuilder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public UpdateDialogBuilder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * -1 is the marker for the default dialog_update layout.
         */
        private UpdateDialog createDialog() {
            return createDialogWithLayout(-1);
        }

        /**
         * Any other layout passed in must contain the same view ids (title, view_line,
         * positiveButton, negativeButton, message), because each is looked up and used directly.
         */
        private UpdateDialog createDialogWithLayout(int layout) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UpdateDialog dialog = new UpdateDialog(context, R.style.UpdateDialog);
            View layoutView = null;
            if (layout != -1) {
                layoutView = inflater.inflate(layout, null);
            } else {
                layoutView = inflater.inflate(R.layout.dialog_update, null);
            }
            dialog.addContentView(layoutView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            TextView titleTv = (TextView) layoutView.findViewById(R.id.title);
            titleTv.setText(title);
            //divider Visibility
            dividerView = layoutView.findViewById(R.id.view_line);
            dividerView.setVisibility(dividerVisibility);
            // set the confirm button
            if (positiveText != null) {
                positiveButton = (TextView) layoutView.findViewById(R.id.positiveButton);
                positiveButton.setText(positiveText);
                if (positiveListener != null) {
                    ((TextView) layoutView.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                // Runs the caller's handler with BUTTON_POSITIVE first, then
                                // dismisses, so the handler still sees the dialog open.
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                layoutView.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((TextView) layoutView.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                // The negative visibility flag is applied only when negative text is set; without
                // text the button is always gone.
                layoutView.findViewById(R.id.negativeButton).setVisibility(negativeButtonVisibility);

                if (negativeListener != null) {
                    ((TextView) layoutView.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                layoutView.findViewById(R.id.negativeButton).setVisibility(View.GONE);
                // With a single button shown, the positive one gets the one-button background.
                positiveButton.setBackgroundResource(R.drawable.dialog_one_button_selector);
            }
            //set message
            if (!TextUtils.isEmpty(message)) {
                ((TextView) layoutView.findViewById(R.id.message)).setMovementMethod(ScrollingMovementMethod.getInstance());
                ((TextView) layoutView.findViewById(R.id.message))
                        .setText(message);
            }

            dialog.setContentView(layoutView);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(cancelable);
            // Height wraps the content; width is 280 dp passed through DensityUtil.dip2px to get
            // the pixel value the window attributes expect.
            dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int width = DensityUtil.dip2px(context, 280.0F);
            dialog.getWindow().getAttributes().width = width;
            return dialog;
        }


        /**
         * 显示对话框，创建失败时忽略
         */
        public void show() {
            // Nothing is returned, so the caller cannot dismiss or query the dialog later; it
            // closes through its buttons, or through the back key when cancelable.
            try {
                createDialog().show();
            } catch (Exception e) {
            }
        }
    }
}
