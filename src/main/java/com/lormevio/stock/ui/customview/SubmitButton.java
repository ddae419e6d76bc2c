/*
 * Enables the button only while a bound EditText holds text, and checks again after every edit.
 */
package com.lormevio.stock.ui.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lormevio.stock.common.SimpleTextWatcher;

/**
 * A submit button that is enabled only while the bound input holds text.
 */
public class SubmitButton extends AppCompatTextView {

    public SubmitButton(Context context) {
        super(context);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param trim whether spaces alone count as no text
     */
    public void bindEditText(final EditText editText, final boolean trim) {
        // Each call adds one more listener, so with two bound fields the one edited last decides
        // the state.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                update(s.toString(), trim);
            }
        });
        // The listener fires only on a change, so the text already in the field is checked once
        // here.
        update(editText.getText().toString(), trim);
    }

    private void update(String text, boolean trim) {
        // With trim, "  " becomes empty and disables the button; without trim, the same two spaces
        // enable it.
        setEnabled((trim ? text.trim() : text).length() > 0);
    }
}
