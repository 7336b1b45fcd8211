/*
 * A LinearLayout meant to be declared in XML. Once its XML inflation finishes, it inflates its own
 * child layout into itself and then looks up the text view inside it. setTextBySpanned only keeps
 * the given activity.
 */
package com.zalritor.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.R;

/**
 * xml 部分内容样式化
 */
public class CSpannedTextView extends LinearLayout 
{
	public Activity activity;
	public TextView spannedTextView;//公共
	public CSpannedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CSpannedTextView(Context context) {
		super(context);
	}
	/**
	 * 初始化组件
	 */
	public final void initTextView() {
		this.spannedTextView = (TextView) findViewById(R.id.spanned_textview);
	}
	/**
	 * 初始化数据
	 */
	public final void initData() {
	}
	/**
	 * 初始化监听
	 */
	public final void initListeners() {
	}
	
	@Override
    public void onFinishInflate() {
        super.onFinishInflate();
         // Attaches the child layout to this view. initTextView has to run after this, because
         // findViewById only searches children that already exist.
         View.inflate(getContext(), R.layout.widget_spanned_textview, this);
         this.initTextView();
         this.initData();
         this.initListeners();
	}
	/**
	 * 保存 activity，文本与风格参数当前未使用
	 * @param text 文本
	 * @param style 文本风格
	 * @param activity activity
	 */
	public void setTextBySpanned(String text,String style,Activity activity){
		this.activity=activity;
	}
}
