package com.zalritor.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/** One page of a CPagerAdapter; subclasses link, bind and fill it themselves. */
public abstract class CPagerItem extends RelativeLayout {

    public Activity mActivity;
    public Context mContext;

    public CPagerItem(Activity activity, Context context) {
        super(activity);
        mActivity = activity;
        mContext = context;
    }

    public void setContentView(int layoutResId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
    }

    public abstract void linkUiVar();

    public abstract void bindListener();

    public abstract void ensureUi();

    public abstract void reload();
}
