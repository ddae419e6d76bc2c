/*
 * Compound header for a three-step flow that inflates open_steps into itself. It reads an initial
 * value from the MyCustomWidget_progress attribute (default 0) and passes it to setProgress.
 * setProgress sets the main progress bar and the end bar and enables the step labels that the
 * value has reached.
 */
package com.peltaren.module.open.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltaren.module.open.R;

public class OpenModuleCommStepHeader  extends LinearLayout
{
    private ProgressBar progressBar;
    private ProgressBar progressBarEnd;
    private TextView step1Text;
    private TextView step2Text;
    private TextView step3Text;

    private Context context;
    public OpenModuleCommStepHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // In the layout editor nothing is inflated and the child view fields stay null.
        if (!isInEditMode())
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.open_steps, this);
            progressBar = (ProgressBar)findViewById(R.id.pb_open_progress);
            progressBarEnd = (ProgressBar)findViewById(R.id.pb_open_progress_end);
            step1Text = (TextView)findViewById(R.id.tv_step1);
            step2Text = (TextView)findViewById(R.id.tv_step2);
            step3Text = (TextView)findViewById(R.id.tv_step3);
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MyCustomWidget);
            int progress = styledAttrs.getInt(R.styleable.MyCustomWidget_progress, 0);// you specify a default or a name that is in the attrs.xml
            styledAttrs.recycle();
            setProgress(progress);
        }
    }

    //设置Progress
    public void setProgress(int progress)
    {
        // Values outside 0 to 100 are ignored and the previous state is kept.
        if (progress<0 || progress>100)
            return;

        progressBar.setProgress(progress);
        step1Text.setEnabled(true);
        // For example, 50 enables steps 1 and 2, leaves step 3 disabled and sets the end bar to 0;
        // 100 enables all three steps and fills the end bar.
        step2Text.setEnabled(progress >= 50);
        step3Text.setEnabled(progress >= 100);
        progressBarEnd.setProgress(progress<100?0:100);
    }
}
