package com.zalritor.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/** A self-contained screen part: update(activity) links, binds and fills it. */
public abstract class CRelativeLayout extends RelativeLayout {

    public Activity mActivity;
    public Context mContext;
    private int progressBarResourceID;

    public CRelativeLayout(Context context) {
        super(context);
        mContext = context;
    }

    public CRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /** Replaces the content with the given layout. */
    public void setContentView(int layoutResId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
    }

    public void update(Activity activity) {
        mActivity = activity;
        if (mContext == null) {
            mContext = activity;
        }
        linkUiVar();
        bindListener();
        ensureUi();
    }

    public abstract void linkUiVar();

    public abstract void bindListener();

    public abstract void ensureUi();

    public void reload() {
    }

    public void setProgressBarResourceID(int viewId) {
        progressBarResourceID = viewId;
    }

    public void hiddenProgressLoading() {
        View v = findViewById(progressBarResourceID);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }
}
