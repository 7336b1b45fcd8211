/*
 * A subclass of the X5 WebView that adds only the two-argument constructor that layout inflation
 * uses.
 */
package org.melvevan.huipiao.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 网页界面布局中使用的X5 WebView
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
