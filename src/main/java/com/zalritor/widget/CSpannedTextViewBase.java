/*
 * An abstract LinearLayout base for custom widgets. Each constructor takes the context as an
 * Activity and caches the Activity, its base context and its layout inflater for subclasses to
 * use. Subclasses bind their content in setData.
 */
package com.zalritor.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * 
 * 如果需要自定义组件，需要继承此类
 *    <br>
 *    如需使用，需要提供 public void setData(Object data){}
 * 
 */
public abstract class CSpannedTextViewBase extends LinearLayout 
{
	public Activity mActivity;
	public Context mContext;
	public LayoutInflater mInflater ;//布局执行者
	
	public CSpannedTextViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast throws ClassCastException when the view is built with a context that is not an
		// Activity, so both constructors require one.
		mActivity=(Activity)context;
		mContext = mActivity.getBaseContext();
		mInflater=mActivity.getLayoutInflater();
	}
	public CSpannedTextViewBase(Context context) {
		super(context);
		mActivity=(Activity)context;
		mContext = mActivity.getBaseContext();
		mInflater=mActivity.getLayoutInflater();
	}
	public 	abstract 	void setData(Object data);

}
