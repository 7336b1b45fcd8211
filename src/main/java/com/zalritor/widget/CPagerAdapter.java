package com.zalritor.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/** Pages from mDataList; each page's view comes from getItemView. */
public abstract class CPagerAdapter extends PagerAdapter {

    public Activity mActivity;
    public Context mContext;
    public ArrayList mDataList;

    public CPagerAdapter(Activity activity, Context context) {
        mActivity = activity;
        mContext = context;
    }

    public abstract void reload();

    public abstract Object getItemView(int position);

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = (View) getItemView(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
