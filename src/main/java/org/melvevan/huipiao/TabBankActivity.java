/*
 * Search form where the user picks a bank, a province and a city before BankListActivity opens
 * with the keyword, the bank code and the city name. ensureUi shows a loading layout and requests
 * both the bank list and the province list. The spinners start disabled in linkUiVar, and each one
 * is enabled when its callback installs an adapter. Choosing a province clears the city and
 * requests that province's cities, which cityCallback installs. If the bank request fails,
 * one-entry fallback lists go into all three spinners and a retry tip reruns ensureUi. Search
 * needs both selectedBank and selectedCity.
 */
package org.melvevan.huipiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalritor.api.CallBack;

import java.util.ArrayList;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.AreaResponse;
import org.melvevan.huipiao.types.AreaType;
import org.melvevan.huipiao.types.BankResponse;
import org.melvevan.huipiao.types.BankType;
import org.melvevan.huipiao.widget.FLActivity;

public class TabBankActivity extends FLActivity {
	private Button searchButton;
	private ImageButton backButton;

	private Spinner bankSpinner = null;
	private Spinner provinceSpinner = null;
	private Spinner citySpinner = null;

	/**
	 * Each list is the same object given to its spinner's adapter, so a spinner position indexes
	 * it directly. A null selection means there is no valid choice.
	 */
	private ArrayList<BankType> banks = null;
	private BankType selectedBank = null;
	private ArrayList<AreaType> provinces = null;
	private AreaType selectedProvince = null;
	private ArrayList<AreaType> cities = null;
	private AreaType selectedCity = null;

	private EditText keywordInput = null;

	@Override
	public void linkUiVar() {
		keywordInput = (EditText)findViewById(R.id.search_keyword);
		searchButton = (Button)findViewById(R.id.search_sub);

		bankSpinner = (Spinner)findViewById(R.id.spinner_bank);
		provinceSpinner = (Spinner)findViewById(R.id.spinner_province);
		citySpinner = (Spinner)findViewById(R.id.spinner_city);
		// Kept disabled until a callback supplies data.
		bankSpinner.setEnabled(false);
		provinceSpinner.setEnabled(false);
		citySpinner.setEnabled(false);

		backButton = (ImageButton)findViewById(R.id.navbar_back);
	}

	@Override
	public void bindListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabBankActivity.this.finish();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bank is checked before the city. The province is not checked on its own,
				// because a city can only come from a province's list or the fallback.
				if (selectedBank == null) {
					showAlert("请选择一个银行");
					return;
				}
				if (selectedCity == null) {
					showAlert("请选择一个城市");
					return;
				}
				String keyword = keywordInput.getText().toString();
				// The search sends the city name as the area and the bank's code, not its name.
				String area = selectedCity.city;
				String bank = selectedBank.bank_code;
				System.out.println("keyword=" + keyword + " area" + area + " bank" + bank);
				Intent intent = new Intent();
				intent.setClass(mActivity, BankListActivity.class);
				intent.putExtra("intent.bank.keyword", keyword);
				intent.putExtra("intent.bank.code", bank);
				intent.putExtra("intent.bank.area", area);
				mActivity.startActivity(intent);
			}
		});
		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty list or a position past the end clears the selection instead of
				// throwing.
				if (banks.isEmpty()) {
					selectedBank = null;
				} else {
					if (banks.size() > position) {
						selectedBank = banks.get(position);
					} else {
						selectedBank = null;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike the bank and city handlers, an empty list or out-of-range position keeps
				// the previous province and city.
				if (provinces.isEmpty()) {
					return;
				} else {
					if (provinces.size() > position) {
						selectedProvince = provinces.get(position);
						// The city spinner stays disabled, and no city is selected, until
						// cityCallback installs the new province's list.
						citySpinner.setEnabled(false);
						selectedCity = null;
						// Clearing selectedCity first means a search between now and
						// cityCallback's reply is refused with the city alert.
						new Api(cityCallback).areacode(mApp.getToken(), selectedProvince.province);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same guard as the bank spinner: an empty list or stale position leaves no city
				// selected.
				if (cities.isEmpty()) {
					selectedCity = null;
				} else {
					if (cities.size() > position) {
						selectedCity = cities.get(position);
					} else {
						selectedCity = null;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void ensureUi() {
		// Only bankCallback dismisses this layout, on success or failure. The retry tip calls this
		// method again, which reissues both requests.
		showLoadingLayout("努力加载中……");
		Api api = new Api(bankCallback);
		api.bankcode(mApp.getToken());
		Api apiProvince = new Api(provinceCallback);
		// Passing null instead of a province name requests the list that provinceCallback installs
		// in the province spinner.
		apiProvince.areacode(mApp.getToken(), null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_bank);

		linkUiVar();
		bindListener();
		ensureUi();
	}
	/**
	 * Handles the bank list request, and on failure also puts a fallback into the area spinners.
	 */
	private CallBack bankCallback = new CallBack() {
		@Override
		public void onFailure(String error) {
			dismissLoadingLayout();
			super.onFailure(error);

			// The fallback bank has an empty bank_code, so a search made from it sends an empty
			// code.
			banks = new ArrayList<BankType>();
			BankType bank = new BankType();
			bank.bank_code = "";
			bank.bank_name = "工商银行";
			banks.add(bank);

			ArrayAdapter<BankType> arrayAdapter = new ArrayAdapter<BankType>(mActivity, 
					R.layout.simple_spinner_item2, banks);
			arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
			bankSpinner.setAdapter(arrayAdapter);
			bankSpinner.setEnabled(true);

			// The fallback replaces any province list already installed by provinceCallback.
			provinces = new ArrayList<AreaType>();
			AreaType province = new AreaType();
			province.province = "北京";
			province.city = "";
			provinces.add(province);

			ArrayAdapter<AreaType> arrayAdapterProvince = new ArrayAdapter<AreaType>(mActivity, 
					R.layout.simple_spinner_item2, provinces);
			arrayAdapterProvince.setDropDownViewResource(R.layout.simple_spinner_item);
			provinceSpinner.setAdapter(arrayAdapterProvince);
			provinceSpinner.setEnabled(true);

			// The fallback city has an empty province and a city name. Search accepts it because
			// only selectedCity.city is read.
			cities = new ArrayList<AreaType>();
			AreaType city = new AreaType();
			city.province = "";
			city.city = "北京";
			cities.add(city);

			ArrayAdapter<AreaType> arrayAdapterCity = new ArrayAdapter<AreaType>(mActivity, 
					R.layout.simple_spinner_item2, cities);
			arrayAdapterCity.setDropDownViewResource(R.layout.simple_spinner_item);
			citySpinner.setAdapter(arrayAdapterCity);
			citySpinner.setEnabled(true);

			// The fallback lists stay in place until a retry's callbacks replace them.
			showTipsLayout("无法联接服务器", "请检查您的手机网络是否可用", "重试", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ensureUi();
				}
			});
		}
		@Override
		public void onSuccess(String response) {
			dismissLoadingLayout();
			Gson gson = new Gson();
			BankResponse bankResponse = null;
			// Only JsonSyntaxException is caught. A null reply or null data returns with the
			// previous list kept and the spinner left as it was, though loading is already
			// dismissed.
			try {
				bankResponse = gson.fromJson(response, BankResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (bankResponse == null) {
				return;
			}
			if (bankResponse.data == null) {
				return;
			}
			banks = bankResponse.data;
			ArrayAdapter<BankType> arrayAdapter = new ArrayAdapter<BankType>(mActivity, 
					R.layout.simple_spinner_item2, bankResponse.data);
			arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
			bankSpinner.setAdapter(arrayAdapter);
			bankSpinner.setEnabled(true);
		}
	};

	/**
	 * Installs the province list. A null parse result or null data leaves the spinner unchanged
	 * and disabled if nothing was loaded yet.
	 */
	private CallBack provinceCallback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			AreaResponse areaResponse = null;
			try {
				areaResponse = gson.fromJson(response, AreaResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (areaResponse == null) {
				return;
			}
			if (areaResponse.data == null) {
				return;
			}
			provinces = areaResponse.data;
			ArrayAdapter<AreaType> arrayAdapter = new ArrayAdapter<AreaType>(mActivity, 
					R.layout.simple_spinner_item2, areaResponse.data);
			arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
			provinceSpinner.setAdapter(arrayAdapter);
			provinceSpinner.setEnabled(true);
		}
	};

	/**
	 * Installs the cities for the province last requested. Until it succeeds the city spinner
	 * stays disabled with no city selected.
	 */
	private CallBack cityCallback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			AreaResponse areaResponse = null;
			try {
				areaResponse = gson.fromJson(response, AreaResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (areaResponse == null) {
				return;
			}
			if (areaResponse.data == null) {
				return;
			}
			cities = areaResponse.data;
			ArrayAdapter<AreaType> arrayAdapter = new ArrayAdapter<AreaType>(mActivity, 
					R.layout.simple_spinner_item2, areaResponse.data);
			arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
			citySpinner.setAdapter(arrayAdapter);
			citySpinner.setEnabled(true);
		}
	};
}
