/*
 * TextView that always reports itself as focused, so a marquee ellipsize keeps its text scrolling
 * even without real focus; the toolbar uses it for its title.
 */
package com.peltaren.module.open.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OpenModuleAlwaysMarqueeTextView extends TextView
{

    public OpenModuleAlwaysMarqueeTextView(Context context)
    {
        super(context);
    }

    public OpenModuleAlwaysMarqueeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OpenModuleAlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Marquee scrolling only runs for a focused or selected TextView, so answering true keeps it
     * running.
     */
    @Override
    public boolean isFocused()
    {
        return true;
    }
}
