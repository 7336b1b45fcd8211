/*
 * Page adapter for BannerLayout that builds a fresh BannerPagerItem for each requested position
 * from the list it was given.
 */
package org.melvevan.huipiao.widget;

import android.app.Activity;
import android.content.Context;

import com.zalritor.widget.CPagerAdapter;

import java.util.ArrayList;

public class BannerPagerAdapter extends CPagerAdapter {

	public BannerPagerAdapter(Activity activity, Context context) {
		super(activity, context);
		
	}
	
	@Override
	public void reload() {
	}

	@Override
	public Object getItemView(int position) {

		BannerPagerItem bannerPagerItem = new BannerPagerItem(mActivity, mContext);
		bannerPagerItem.reload( mDataList.get(position) );
		
		return bannerPagerItem;
	}
	
	/**
	 * Keeps the passed list itself, not a copy.
	 */
	public void reload(ArrayList dataList) {
		
		mDataList = dataList;
	}

}
