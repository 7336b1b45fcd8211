/*
 * Shows the cities of one province, each with a check image, from a list handed in through setup
 * rather than fetched from the network. setup stores the list and starts loading, and asyncData
 * copies it into mDataList through handleData with no further pages. Tapping a row reads its
 * Integer tag as the row index and passes it to the host's updateCity. It then clears the row
 * views and calls initFinish to redraw. Whether a city is checked comes from the host's isInCity,
 * not from selectedIndex.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalritor.utils.MsStringUtils;
import com.zalritor.widget.MSListViewItem;
import com.zalritor.widget.MSListViewParam;
import com.zalritor.widget.MSPullListView;

import java.util.ArrayList;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.filter.FilterDistrictActivity;
import org.melvevan.huipiao.types.CityType;

public class FilterCityList extends MSPullListView {
	/**
	 * Row index of the last tapped city, -1 until the first tap.
	 */
	public int selectedIndex = -1;
	public View.OnClickListener clickListener;
	public FilterDistrictActivity districtActivity;
	public ArrayList<CityType> cityList=null;
	public FilterCityList(PullToRefreshListView pulllistview, Activity activity) {
		super(pulllistview, 0, activity);
		// The host must be a FilterDistrictActivity, or this cast throws.
		districtActivity=(FilterDistrictActivity)activity;		
	}

	@Override
	public void asyncData() {
		handleData();
	}

	@Override
	public void ensureUi() {
		// A page size of 10000 keeps the whole city list on one page.
		mPerpage = 10000;
		super.ensureUi();

		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				selectedIndex = (Integer) v.getTag();
				districtActivity.updateCity(selectedIndex);
				mLVIsList.clear();							
				initFinish();				
			}
		};

	}
	
	public void handleData(){
		switch (actionType) {
		case INIT:// refresh
		case REFRESH:// doing refresh
			mLVIsList.clear();
			mDataList.clear();
			// cityList must be set through setup before a load, because it is added as it is.
			mDataList.addAll(cityList);
			break;
		case GETMORE:// load more
			mDataList.addAll(cityList);
			break;
		}
		// More pages are turned off, so every city comes from this one pass.
		setMorePage(false);
		setFinish();
	}
	
	public void setup(ArrayList<CityType> list) {
		cityList=list;		
		initStart();		
	}

	@Override
	public void inGetView(View provideview, int position) {

		super.inGetView(provideview, position);
	}

	@Override
	public MSListViewItem matchListItem(Object object, int position) {
		CityType type = (CityType) object;
		MSListViewItem item = new MSListViewItem(position, mActivity,
				R.layout.list_item_filter_city, clickListener);

		MSListViewParam CityName = new MSListViewParam(R.id.txtCityName, type.name,
				true);
		item.add(CityName);

		// The city code is turned into an int before the host checks it against its chosen cities.
		if (districtActivity.isInCity(MsStringUtils.str2int(type.code))) {
			item.add(new MSListViewParam(R.id.imgSelected, R.drawable.widget_check_s, true));			
		}
		else{
			item.add(new MSListViewParam(R.id.imgSelected, R.drawable.widget_check_e, true));
		}
		
		return item;
	}

	// public methods
	public void refresh() {
		refreshStart();
	}

	/**
	 * These static helpers read and write the selection and the host from outside;
	 * setSelectedIndex returns the index it stored.
	 */
	public static int getSelectedIndex(FilterCityList list) {
		return list.selectedIndex;
	}

	public static int setSelectedIndex(FilterCityList list, int index) {
		return list.selectedIndex = index;
	}

	public static FilterDistrictActivity getDistrictActivity(FilterCityList list) {
		return list.districtActivity;
	}

}
