/*
 * Shows the province column of a district filter, from a list of CityResponse handed in through
 * setup, with a highlight behind the selected province. setup stores the list, resets the
 * selection to the first row and starts loading. asyncData then copies the list into mDataList
 * through handleData, without paging. A tap moves the selection and reports it to the host
 * FilterDistrictActivity.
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
import org.melvevan.huipiao.filter.FilterDistrictActivity;
import org.melvevan.huipiao.types.CityResponse;

public class FilterProvinceList extends MSPullListView {

	public View.OnClickListener clickListener;
	public FilterDistrictActivity districtActivity;
	public ArrayList<CityResponse> provinceList = null;
	/**
	 * Starts at 0, so the first province is highlighted before any tap.
	 */
	public int selectedIndex = 0;

	public FilterProvinceList(PullToRefreshListView pulllistview,
			Activity activity) {
		super(pulllistview, 0, activity);
		// The host must be a FilterDistrictActivity, both for this cast and for the later
		// updateProvince calls.
		districtActivity = (FilterDistrictActivity) activity;

	}

	@Override
	public void asyncData() {
		switch (actionType) {
		case INIT: // refresh
		case REFRESH: // doing refresh
			// page only counts loads here; the rows always come from provinceList.
			page = 1;
			break;
		case GETMORE: // load more
			page += 1;
			break;
		}
		handleData();
	}

	@Override
	public void ensureUi() {
		mPerpage = 10000;
		super.ensureUi();

		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag must be an Integer row index. The activity is told through updateProvince, then
				// the rows are rebuilt so the highlight moves.
				selectedIndex = (Integer) v.getTag();
				districtActivity.updateProvince(selectedIndex);
				mLVIsList.clear();
				initFinish();
			}
		};

	}

	public void setup(ArrayList<CityResponse> list) {
		provinceList = list;
		// Each new list starts with its first province selected, whatever was chosen in the list
		// before.
		selectedIndex = 0;
		initStart();
	}

	public void handleData() {
		switch (actionType) {
		case INIT: // refresh
		case REFRESH: // doing refresh
			mLVIsList.clear();
			mDataList.clear();
			// provinceList must have been set through setup, because it is added as it is.
			mDataList.addAll(provinceList);
			break;
		case GETMORE: // load more
			mDataList.addAll(provinceList);
			break;
		}
		setMorePage(false);
		setFinish();
	}

	@Override
	public void inGetView(View provideview, int position) {

		super.inGetView(provideview, position);
	}

	@Override
	public MSListViewItem matchListItem(Object object, int position) {

		CityResponse province = (CityResponse) object;
		MSListViewItem item = new MSListViewItem(position, mActivity,
				R.layout.list_item_filter_province, clickListener);
		// Each row shows the name held in the entry's province field.
		item.add(new MSListViewParam(R.id.txtProvinceName,
				province.province.name, true));
		// The background view is made visible only for the selected row and hidden for every other
		// row.
		if (selectedIndex == position) {
			item.add(new MSListViewParam(R.id.viewSelectedBg, null, true));
		} else {
			item.add(new MSListViewParam(R.id.viewSelectedBg, null, false));
		}

		return item;
	}

	// public methods
	public void refresh() {
		refreshStart();
	}

	public static int getSelectedIndex(FilterProvinceList list) {
		return list.selectedIndex;
	}

	public static int setSelectedIndex(FilterProvinceList list, int index) {
		return list.selectedIndex = index;
	}

	public static FilterDistrictActivity getDistrictActivity(
			FilterProvinceList list) {
		return list.districtActivity;
	}

}
