/*
 * Looks up the bill number passed as the "billid" extra and shows whether it matched any risk
 * records. ensureUi hides the scroll view, shows a loading layer and calls Api.search.
 * searchCallBack parses a DataResponse, fills either the empty-result or the doubtful-result
 * header, appends one row per Draft through initDoubtList, decides whether the anti-fake button
 * shows, and only then reveals the page. One button asks the server to add the bill to monitoring,
 * and the other opens antifakeUrl in WebActivity.
 */
package org.melvevan.huipiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;

import java.util.ArrayList;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.types.DataResponse;
import org.melvevan.huipiao.types.Draft;
import org.melvevan.huipiao.types.SettingResponse;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.widget.FLActivity;

public class BillResultActivity extends FLActivity {
	/**
	 * Set in onCreate and used by initDoubtList to inflate one row per Draft.
	 */
	public LayoutInflater inflater;

	public String tagName = "ResultActivity";

	public ImageButton backButton;

	public ScrollView scrollView;

	public TextView queryMessageText;
	public TextView emptyDraftNumText;
	public TextView doubtDraftNumText;
	public TextView emptyTipsText;
	public TextView doubtTipsText;
	public Button addRiskButton;
	public Button antifakeButton;
	public LinearLayout dataListLayout;

	/**
	 * Read from the intent in ensureUi. It is sent with the search and the monitoring request and
	 * shown in whichever result header is visible.
	 */
	public String billId;
	/**
	 * Overwritten by each successful parse. It may be null or empty, which keeps the anti-fake
	 * button hidden.
	 */
	public String antifakeUrl;

	/**
	 * Appended to only on a non-empty search result. initDoubtList draws every entry in it.
	 */
	public ArrayList<Draft> doubtDrafts = new ArrayList<>();

	public void onCreate(Bundle savedInstanceState) {
		TAG = getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_result);
		// The inflater is ready before ensureUi starts the search, so the callback can inflate
		// result rows.
		inflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

		// linkUiVar must run before bindListener and ensureUi, which both use the view fields it
		// fills.
		linkUiVar();
		bindListener();
		ensureUi();
	}


	public void bindListener(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addRiskButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading layer stays up until monitorAddCallBack dismisses it, on success or
				// failure.
				showLoadingLayout("正在添加监控");
				String token = mApp.getToken();
				Api api = new Api(monitorAddCallBack);
				api.monitoradd(token,billId);
			}
		});
		antifakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, WebActivity.class);
				intent.putExtra("url",antifakeUrl);
				String title = "反假信息查看";
				intent.putExtra("title", title);
				mActivity.startActivity(intent);
			}
		});
	}

	public CallBack monitorAddCallBack = new CallBack() {
		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
			showMessage(strMsg);
			dismissLoadingLayout();
		}

		@Override
		public void onSuccess(String string) {
			Gson gson = new Gson();
			Successmsg msgResponse;
			try {
				msgResponse = gson.fromJson(string, Successmsg.class);
				// A response without success_message shows nothing. Parse errors are only logged,
				// and the loading layer is dismissed in every case.
				if(!TextUtils.isEmpty(msgResponse.success_message)){
					showMessage(msgResponse.success_message);
				}

			}catch(Exception e){
				e.printStackTrace();
			}
			dismissLoadingLayout();
		}
	};


	public void linkUiVar(){
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		scrollView = (ScrollView)findViewById(R.id.mScrollView);
		queryMessageText = (TextView)findViewById(R.id.textQueryMessage);
		emptyDraftNumText = (TextView)findViewById(R.id.textDraftNumEmpty);
		doubtDraftNumText = (TextView)findViewById(R.id.textDraftNumDoubt);
		emptyTipsText = (TextView)findViewById(R.id.textTipsEmpty);
		doubtTipsText = (TextView)findViewById(R.id.textTipsDoubt);
		addRiskButton = (Button)findViewById(R.id.btnAddRisk);
		antifakeButton = (Button)findViewById(R.id.btnAntifake);
		dataListLayout = (LinearLayout)findViewById(R.id.llayoutDataList);
	}

	public void ensureUi(){
		//UI界面初始化部分
		scrollView.setVisibility(View.GONE);

		Intent intent = getIntent();
		billId = intent.getStringExtra("billid");

		showLoadingLayout("正在查询汇票");
		String token = this.mApp.getToken();
		Api api = new Api(searchCallBack);
		api.search(billId, token);
	}

	public CallBack searchCallBack = new CallBack() {
		@Override
		public void onFailure(String strMsg) {
			showMessage(strMsg);
			dismissLoadingLayout();

		}

		@Override
		public void onSuccess(String string) {
			Gson gson = new Gson();
			DataResponse dataResponse;
			try{
				dataResponse = gson.fromJson(string,DataResponse.class);
				queryMessageText.setText(dataResponse.query_message);
				boolean isEmpty = true;
				// All three checks must pass. For example, count 2 with an empty data list is
				// still treated as no match.
				if(dataResponse.data != null && dataResponse.count > 0 && dataResponse.data.size() > 0){
					isEmpty = false;
				}

				if(!isEmpty){
					doubtDraftNumText.setText(billId);
					emptyDraftNumText.setVisibility(View.GONE);
					emptyTipsText.setVisibility(View.GONE);
					doubtDraftNumText.setVisibility(View.VISIBLE);
					doubtTipsText.setVisibility(View.VISIBLE);
					doubtDrafts.addAll(dataResponse.data);
					// Old rows are removed before initDoubtList adds rows for doubtDrafts.
					dataListLayout.removeAllViews();
					initDoubtList();
				}else{
					// With no match, the bill number goes to the empty-result header and the row
					// list is left empty.
					emptyDraftNumText.setText(billId);
					emptyDraftNumText.setVisibility(View.VISIBLE);
					emptyTipsText.setVisibility(View.VISIBLE);
					doubtDraftNumText.setVisibility(View.GONE);
					doubtTipsText.setVisibility(View.GONE);
					dataListLayout.removeAllViews();
				}

				BillResultActivity.this.antifakeUrl = dataResponse.antifake_url;
				SettingResponse setting = mApp.setting;
				// The button needs both a non-empty antifake_url and enable_anti_fake_search equal
				// to "1" in the app settings, once they are loaded.
				final boolean showAntifake = setting != null && setting.enable_anti_fake_search != null && setting.enable_anti_fake_search.equals("1") ? true : false;

				if(BillResultActivity.this.antifakeUrl != null &&  BillResultActivity.this.antifakeUrl.length() > 0 && showAntifake){
					BillResultActivity.this.antifakeButton.setVisibility(View.VISIBLE);
				}else{
					BillResultActivity.this.antifakeButton.setVisibility(View.GONE);
				}
			}catch (Exception e){
				// Also an empty answer, which parses to null. As on failure, the page stays hidden.
				e.printStackTrace();
				showMessage(Api.DATA_ERROR);
				dismissLoadingLayout();
				return;
			}
			// Reached only when parsing and filling the views both succeeded.
			scrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}
	};

	/**
	 * Each Draft gets one list_item_bill_result row. An optional field that is null or empty hides
	 * its whole labeled row instead of showing a blank value. The bill number and publish date are
	 * set on every row.
	 */
	public void initDoubtList() {
		int sz = doubtDrafts.size();
		for(int i=0;i<sz;i++) {
			Draft bill = doubtDrafts.get(i);
			// Inflated without a parent, then attached to dataListLayout at the end of this loop
			// pass.
			View convertView = inflater.inflate(R.layout.list_item_bill_result, null);

			TextView billCode = (TextView)convertView.findViewById(R.id.bill_code);
			billCode.setText(bill.billid);
			if(TextUtils.isEmpty(bill.bill_amount)) {
				LinearLayout row = (LinearLayout)convertView.findViewById(R.id.llayoutBillAmount);
				row.setVisibility(View.GONE);
			} else {
				TextView billAmount = (TextView)convertView.findViewById(R.id.bill_amount);
				billAmount.setText(bill.bill_amount);
			}
			if(TextUtils.isEmpty(bill.applyer)) {
				LinearLayout row = (LinearLayout)convertView.findViewById(R.id.layout_applyer);
				row.setVisibility(View.GONE);
			} else {
				TextView applyer = (TextView)convertView.findViewById(R.id.applyer);
				applyer.setText(bill.applyer);
			}
			if(TextUtils.isEmpty(bill.bank_drawer)) {
				LinearLayout row = (LinearLayout)convertView.findViewById(R.id.layout_bank_drawer);
				row.setVisibility(View.GONE);
			} else {
				TextView bankDrawer = (TextView)convertView.findViewById(R.id.bank_drawer);
				bankDrawer.setText(bill.bank_drawer);
			}
			if(TextUtils.isEmpty(bill.court_name)) {
				LinearLayout row = (LinearLayout)convertView.findViewById(R.id.layout_court_name);
				row.setVisibility(View.GONE);
			} else {
				TextView courtName = (TextView)convertView.findViewById(R.id.court_name);
				courtName.setText(bill.court_name);
			}

			TextView publishDate = (TextView)convertView.findViewById(R.id.publish_date);
			publishDate.setText(bill.publish_date);

			// Rows are added in the order of doubtDrafts.
			dataListLayout.addView(convertView);
		}
	}
}
