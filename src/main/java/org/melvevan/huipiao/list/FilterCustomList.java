/*
 * Shows a single-choice list of FilterType titles passed to the constructor, with a check image on
 * the chosen row. No request is made: asyncData copies the stored list into mDataList and turns
 * off more pages. A tap stores the row's Integer tag as selectedIndex and copies it into the host
 * FilterCustomActivity's own selectedIndex. It then clears the row views and calls initFinish, so
 * matchListItem redraws the check marks.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalritor.widget.MSListViewItem;
import com.zalritor.widget.MSListViewParam;
import com.zalritor.widget.MSPullListView;

import java.util.ArrayList;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.filter.FilterCustomActivity;
import org.melvevan.huipiao.types.FilterType;

public class FilterCustomList extends MSPullListView {
	/**
	 * -1 means no row is chosen, so no row shows the checked image until a tap.
	 */
	public int selectedIndex = -1;
	public View.OnClickListener clickListener;
	public FilterCustomActivity customActivity;
	public ArrayList<FilterType> filterList = null;

	public FilterCustomList(PullToRefreshListView pulllistview,
			Activity activity,
			ArrayList<FilterType> filterlist) {
		super(pulllistview, 0, activity);
		customActivity = (FilterCustomActivity) activity;
		filterList = filterlist;
		// Comes after filterList is stored, because asyncData copies that list.
		initStart();
	}

	@Override
	public void asyncData() {
		switch (actionType) {
		case INIT: // refresh
		case REFRESH: // doing refresh
			// page is counted, 1 on refresh and one more for each load-more, but the rows come
			// from filterList either way.
			page = 1;
			break;
		case GETMORE: // load more
			page += 1;
			break;
		}
		switch (actionType) {
		case INIT: // refresh
		case REFRESH: // doing refresh
			mLVIsList.clear();
			mDataList.clear();
			mDataList.addAll(filterList);
			break;
		case GETMORE: // load more
			mDataList.addAll(filterList);
			break;
		}
		// With more pages off and mPerpage at 10000, the whole list is shown in one pass.
		setMorePage(false);
		setFinish();
	}

	@Override
	public void ensureUi() {
		mPerpage = 10000;
		super.ensureUi();

		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = (Integer) v.getTag();
				// The host is reached through the static getters and gets the same index that was
				// just stored here.
				FilterCustomActivity act=getCustomActivity(FilterCustomList.this);
				act.selectedIndex=getSelectedIndex(FilterCustomList.this);
				mLVIsList.clear();
				initFinish();
			}
		};

	}

	@Override
	public void inGetView(View provideview, int position) {
		super.inGetView(provideview, position);
	}

	@Override
	public MSListViewItem matchListItem(Object object, int position) {
		FilterType t = (FilterType) object;
		MSListViewItem item = new MSListViewItem(position, mActivity,
				R.layout.list_item_filter_custom, clickListener);

		item.add(new MSListViewParam(R.id.txtName, t.title, true));

		// Only the row at selectedIndex gets the checked image; after tapping row 2, row 2 is
		// checked and every other row shows the empty check.
		if (selectedIndex == position) {
			item.add(new MSListViewParam(R.id.imgSelected,
					R.drawable.widget_check_s, true));
		}
		else{
			item.add(new MSListViewParam(R.id.imgSelected,
					R.drawable.widget_check_e, true));
		}

		return item;
	}

	// public methods
	public void refresh() {
		refreshStart();
	}
		
	public static int getSelectedIndex(FilterCustomList list) {
		return list.selectedIndex;
	}
	
	public static int setSelectedIndex(FilterCustomList list,int index) {
		return list.selectedIndex=index;
	}
	
	public static FilterCustomActivity getCustomActivity(FilterCustomList list) {
		return list.customActivity;
	}

}
