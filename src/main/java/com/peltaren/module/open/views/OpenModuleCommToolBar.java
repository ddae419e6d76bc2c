/*
 * Compound title bar that inflates tool_bar into itself and shows a title read from the title01
 * attribute in a marquee text view. Its back button finishes the hosting Activity unless another
 * listener replaces that behavior. The setters change the title, the back icon, and the right
 * view's background or text. Each setter that checks its input ignores null text or a resource id
 * of -1.
 */
package com.peltaren.module.open.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltaren.module.open.R;

public class OpenModuleCommToolBar extends LinearLayout{
    private OpenModuleAlwaysMarqueeTextView titleView;
    private Button backButton;
    private TextView rightText;

    private Context context;
    public OpenModuleCommToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // In the layout editor nothing is inflated, so the view fields stay null and the
        // null-checking setters do nothing.
        if (!isInEditMode())
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.tool_bar, this);
            titleView = (OpenModuleAlwaysMarqueeTextView) findViewById(R.id.tv_title);
            backButton = (Button) findViewById(R.id.btn_back);
            rightText = (TextView) findViewById(R.id.btn_phone);
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MyCustomWidget);
            // getString yields null when the attribute is absent, and setTitle then leaves the
            // layout's text unchanged.
            String title = styledAttrs.getString(R.styleable.MyCustomWidget_title01);
            styledAttrs.recycle();
            setTitle(title);
            // The default click casts the context to Activity, so this view must be inflated with
            // an Activity context or the click throws ClassCastException.
            backButton.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ((Activity)OpenModuleCommToolBar.this.context).finish();
                }
            });
        }
    }

    //返回click响应
    public void setBackOnclick(OnClickListener listener)
    {
        // Replaces the default listener that finishes the Activity.
        backButton.setOnClickListener(listener);
    }

    //设置title
    public void setTitle(String title)
    {
        if (titleView == null || title == null) return;
        titleView.setText(title);
    }
    //设置返回icon
    public void setBackIcon(int resourceId)
    {
        // -1 means leave the current background unchanged.
        if (backButton == null || resourceId == -1) return;
        backButton.setBackgroundResource(resourceId);
    }

    //设置右边的Icon
    public void setRightImg(int resourceId)
    {
        if (rightText == null || resourceId == -1) return;
        // The image becomes the right TextView's background, so it is stretched to the view's
        // size.
        rightText.setBackgroundResource(resourceId);
    }

    //设置右边要显示的文字
    public void setRightText(String text)
    {
        if (rightText == null || text == null) return;
        rightText.setText(text);
    }
}
