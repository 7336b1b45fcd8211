/*
 * Fetches the province list from the district API and lets the user pick cities in a two-level
 * province and city list. On back, it broadcasts the chosen city codes and names. The API callback
 * fills provinces, sets up the province list and shows the first province's cities. After that,
 * updateProvince and updateCity change the shared currentProvince, city and selectedCities, and
 * isInCity answers whether a code is selected.
 */
package org.melvevan.huipiao.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalritor.api.CallBack;
import com.zalritor.utils.MsStringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.list.FilterCityList;
import org.melvevan.huipiao.list.FilterProvinceList;
import org.melvevan.huipiao.types.CityListResponse;
import org.melvevan.huipiao.types.CityResponse;
import org.melvevan.huipiao.types.CityType;
import org.melvevan.huipiao.widget.FLActivity;

public class FilterDistrictActivity extends FLActivity {

	public ImageButton backButton;
	public PullToRefreshListView provinceListView;
	public PullToRefreshListView cityListView;
	
	public int action = 0;
	public int page = 0;
	public CityResponse currentProvince = null;
	public CityType city = null;
	public ArrayList<CityResponse> provinces = null;
	public FilterProvinceList provinceList;
	public FilterCityList cityList;
	/**
	 * Maps city code to city name for each selected city. Keys are boxed Integers, so isInCity's
	 * int argument autoboxes to a matching key.
	 */
	public HashMap<Integer, String> selectedCities = new HashMap<Integer, String>();
	/**
	 * True unless the launching intent passes false. In single-select mode, updateCity keeps at
	 * most one entry in selectedCities.
	 */
	public boolean multipleSelect = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_district);
        Intent intent = getIntent();
        if ( intent.hasExtra("intent.melvevan.filter.action") ) {
        	action = intent.getIntExtra("intent.melvevan.filter.action", 0);
        }
        if ( intent.hasExtra("intent.melvevan.filter.page") ) {
        	page = intent.getIntExtra("intent.melvevan.filter.page", 0);
        }
        if ( intent.hasExtra("intent.melvevan.filter.ismultiple") ) {
        	multipleSelect = intent.getBooleanExtra("intent.melvevan.filter.ismultiple", true);
        }
        linkUiVar();
        bindListener();
        ensureUi();
    }
	
	@Override
	public void linkUiVar() {
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		provinceListView = (PullToRefreshListView) findViewById(R.id.listViewProvince);
		cityListView = (PullToRefreshListView) findViewById(R.id.listViewCity);
	}

	@Override
	public void ensureUi() {
		provinceList = new FilterProvinceList(provinceListView, mActivity);
		cityList = new FilterCityList(cityListView, mActivity);
		new Api(callBack, mApp).district();
	}

	@Override
	public void bindListener() {
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setAction("broadcast.smartbarm.filter");
				intent.putExtra("intent.melvevan.filter.action", action);
				intent.putExtra("intent.melvevan.filter.page", page);
				// keySet and values of the same unchanged HashMap iterate in the same order, so
				// the n-th code lines up with the n-th name. Codes are joined with commas, names
				// with spaces.
				String keys = MsStringUtils.join(selectedCities.keySet().toArray(), ",");
				String values = MsStringUtils.join(selectedCities.values().toArray(), " ");
				intent.putExtra("intent.melvevan.filter.citykeys", keys);
				intent.putExtra("intent.melvevan.filter.cityvalues", values);
				sendBroadcast(intent);
				finish();
			}
		});
	}
	
	/**
	 * Precondition: provinces must already be loaded by the callback, or the size check
	 * dereferences null. Out-of-range indexes are ignored. Otherwise it picks the province's first
	 * city as city and loads that province's cities into cityList.
	 */
	public void updateProvince(int i) {
		if ( i >= 0 && i < provinces.size() ) {
			currentProvince = provinces.get(i);
    		if ( currentProvince != null && currentProvince.city.size() > 0 ) {
    			city = currentProvince.city.get(0);
    			cityList.setup(currentProvince.city);
    		} else {
    			city = null;
    		}
		}
	}

	// Toggles the city at the given position; single-select mode keeps only one
	public void updateCity(int i) {
		// Example in single-select mode starting from {101: A}: tapping 102 clears the map and
		// stores {102: B}, and tapping 102 again removes it, leaving the map empty. In
		// multi-select mode, the same taps give {101: A, 102: B} and then {101: A}. An
		// out-of-range index only resets city.
		if ( currentProvince != null && currentProvince.city.size() > 0
				&& i >= 0 && i < currentProvince.city.size() ) {
			city = currentProvince.city.get(i);
			Integer cityCode = new Integer(city.code);
			if ( selectedCities.containsKey(cityCode) ) {
				selectedCities.remove(cityCode);
			} else {
				if ( !multipleSelect ) {
					selectedCities.clear();
				}
				selectedCities.put(cityCode, city.name);
			}
		} else {
			city = null;
		}
	}

	public boolean isInCity(int cityCode) {
		if ( selectedCities.containsKey(cityCode) ) {
			return true;
		}
		return false;
	}

	public CallBack callBack = new CallBack() {
		
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			CityListResponse cities = null;
			try {
				// A syntax error leaves provinces as it was. The null check below replaces a
				// missing list with an empty one, so setup always gets a list, and
				// updateProvince(0) does nothing when that list is empty.
				cities = gson.fromJson(response, CityListResponse.class);
				provinces = cities.data;
			} catch(JsonSyntaxException e) {
				e.printStackTrace();
			}
			if ( provinces == null ) {
				provinces = new ArrayList<CityResponse>();
			}
			provinceList.setup(provinces);
			updateProvince(0);
		}

		@Override
		public void onFailure(String error) {
			super.onFailure(error);
		}
		
	};
}
