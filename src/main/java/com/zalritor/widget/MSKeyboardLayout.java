package com.zalritor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The content frame of the tab screen. */
public class MSKeyboardLayout extends RelativeLayout {

    public MSKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MSKeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
