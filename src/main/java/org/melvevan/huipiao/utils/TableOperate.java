/*
 * Builds TabHost tabs whose indicator is a custom view inflated from tab_main_nav, holding a title
 * and an icon. Both addTab overloads create a TabSpec by tag, set its content, attach the
 * indicator through setTabIndicator, then add the spec. The overloads differ only in whether the
 * content is a layout resource or an Intent.
 */
package org.melvevan.huipiao.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.melvevan.huipiao.R;

public abstract class TableOperate {

	public static View createTabView(Context context, String text, int iconId) {
		// With a null parent, layout_ attributes on the layout's root are not turned into
		// LayoutParams.
		View tabView = LayoutInflater.from(context).inflate(
				R.layout.tab_main_nav, null);
		TextView tv = (TextView) tabView.findViewById(R.id.tab_main_nav_tvTitle);
		tv.setText(text);
		ImageView iv = (ImageView) tabView
				.findViewById(R.id.tab_main_nav_ivIcon);
		iv.setImageResource(iconId);
		return tabView;
	}

	public static void addTab(TabHost tabHost, String label, int drawableId,
			String tabSpecTag, int layoutResId) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tabSpecTag);
		spec.setContent(layoutResId);
		View tabView = createTabView(tabHost.getContext(), label, drawableId);
		setTabIndicator(spec, label,
				tabHost.getContext().getResources().getDrawable(drawableId),
				tabView);
		tabHost.addTab(spec);
	}

	public static void OnTabChanged(String tabId, TabWidget tabWidget,
			Resources resources) {
	}

	public static void setTabIndicator(TabHost.TabSpec spec, String label,
			Drawable drawable, View tabView) {
		// Build.VERSION.SDK is the SDK level as a string, so it is parsed first. Below DONUT the
		// plain text label is used instead of the custom view.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion < Build.VERSION_CODES.DONUT) {
			spec.setIndicator(label);
		} else {
			spec.setIndicator(tabView);
		}
	}

	public static void addTab(TabHost tabHost, String label, int drawableId,
			String tabSpecTag, Intent layoutIntent) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tabSpecTag);
		spec.setContent(layoutIntent);

		View tabView = createTabView(tabHost.getContext(), label, drawableId);
		setTabIndicator(spec, label,
				tabHost.getContext().getResources().getDrawable(drawableId),
				tabView);
		tabHost.addTab(spec);
	}

}
