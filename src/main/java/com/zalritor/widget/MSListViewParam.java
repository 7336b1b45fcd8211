package com.zalritor.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** One view of a row: its id, the value bound into it and whether it shows. */
public class MSListViewParam {

    private final int viewId;
    private final Object value;
    private final int drawableResId;
    private final boolean isDrawable;
    private final boolean visible;
    private View.OnClickListener onClickListener;
    private int paintFlags;

    public MSListViewParam(int viewId, Object value, boolean visible) {
        this.viewId = viewId;
        this.value = value;
        this.drawableResId = 0;
        this.isDrawable = false;
        this.visible = visible;
    }

    public MSListViewParam(int viewId, int drawableResId, boolean visible) {
        this.viewId = viewId;
        this.value = null;
        this.drawableResId = drawableResId;
        this.isDrawable = true;
        this.visible = visible;
    }

    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListener = l;
    }

    public void setTextViewPaintFlags(int flags) {
        this.paintFlags = flags;
    }

    /** Binds this param into its view inside the row; a row without the view is left alone. */
    void bind(View root) {
        View v = root.findViewById(viewId);
        if (v == null) {
            return;
        }
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (isDrawable) {
            if (v instanceof ImageView) {
                ((ImageView) v).setImageResource(drawableResId);
            } else {
                v.setBackgroundResource(drawableResId);
            }
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            t.setText(value == null ? "" : String.valueOf(value));
            if (paintFlags != 0) {
                t.setPaintFlags(t.getPaintFlags() | paintFlags);
            }
        }
        if (onClickListener != null) {
            v.setOnClickListener(onClickListener);
        }
    }
}
