/*
 * Shows monitoring details for the bill whose id arrives in the "billid" intent extra. ensureUi
 * hides the content and requests monitordetail. detailCallBack then fills either the plain risk
 * panel or the warning panel with rows that initDoubtList builds from Draft records, and reveals
 * the content. The result button opens BillResultActivity with the bill code from the response.
 * The cancel button asks for confirmation, calls monitordelete with billId and finishes on
 * success. The inflater is obtained in onCreate before ensureUi starts the request, because the
 * callback's row building depends on it.
 */
package org.melvevan.huipiao;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.google.gson.JsonSyntaxException;
import com.zalritor.api.CallBack;

import java.util.ArrayList;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.DataResponse;
import org.melvevan.huipiao.types.Draft;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.widget.FLActivity;

public class RiskViewActivity extends FLActivity {
	
	public LayoutInflater layoutInflater;
	public String logTag = "RiskViewActivity";
	public ImageButton backButton;
	public ScrollView scrollView;
	public LinearLayout riskLayout;
	public TextView riskMessage;
	public LinearLayout warningLayout;
	public TextView warningMessage;
	public TextView billCodeText;
	public Button billResultButton;
	public Button cancelRiskButton;
	public LinearLayout dataListLayout;
	
	/**
	 * billId comes from the intent and keys both the detail and delete requests. billCode stays
	 * null until a detail response sets it.
	 */
	public String billId = null;
	public String billCode = null;
	
	/**
	 * Appended to on each warning response and never cleared, while dataListLayout is emptied
	 * before every rebuild.
	 */
	public ArrayList<Draft> draftList = new ArrayList<Draft>();
	
	public CallBack cancelCallBack = new CallBack() {

		@Override
		public void onFailure(String msg) {
			// On failure the message is shown and the loading layout removed; the activity stays
			// open.
			super.onFailure(msg);
			showMessage(msg);
			dismissLoadingLayout();
		}

		@Override
		public void onSuccess(String result) {
			dismissLoadingLayout();
			Gson gson = new Gson();
			Successmsg successmsg;
			try {
				successmsg = gson.fromJson(result, Successmsg.class);
				if(!TextUtils.isEmpty(successmsg.success_message)){
					showMessage(successmsg.success_message);
				}
				// The screen closes only after the response parses. A parse exception is printed
				// and the activity stays open, with loading already dismissed.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	public CallBack detailCallBack = new CallBack() {

		@Override
		public void onFailure(String msg) {
			// On a failed detail request the scroll view stays hidden, as ensureUi left it, so
			// only the message is visible.
			showMessage(msg);
			dismissLoadingLayout();
		}

		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			
			try {
				DataResponse data = gson.fromJson(result, DataResponse.class);
				billCodeText.setText(data.bill_code);
				billCode = data.bill_code;
				boolean isWarn = false;
				
				// The warning view needs all three conditions. For example, count 2 with an empty
				// data list still shows the risk panel.
				if(data.data != null && data.count > 0 && data.data.size() > 0){
					isWarn = true;
				}
				
				if(isWarn){
					warningMessage.setText(data.query_message);
					
					riskLayout.setVisibility(View.GONE);
					warningLayout.setVisibility(View.VISIBLE);

					// The drafts are appended first, then the container is cleared and rebuilt
					// from the whole list.
					draftList.addAll(data.data);
					dataListLayout.removeAllViews();
					initDoubtList();
				}else{
					riskMessage.setText(data.query_message);
					
					riskLayout.setVisibility(View.VISIBLE);
					warningLayout.setVisibility(View.GONE);
					
					dataListLayout.removeAllViews();
				}
				
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			scrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}
		
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = this.getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risk_view);
		layoutInflater = (LayoutInflater) mActivity.getBaseContext()  
                .getSystemService(LAYOUT_INFLATER_SERVICE);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		backButton =  (ImageButton)findViewById(R.id.navbar_back);
		scrollView = (ScrollView)findViewById(R.id.mScrollView);
		riskLayout = (LinearLayout) findViewById(R.id.llayoutInRisking);
		riskMessage = (TextView) findViewById(R.id.textQueryMessage1);
		warningLayout = (LinearLayout) findViewById(R.id.llayoutIsWarning);
		warningMessage = (TextView) findViewById(R.id.textQueryMessage2);
		billCodeText = (TextView) findViewById(R.id.textBillCode);
		billResultButton = (Button) findViewById(R.id.btnBillResult);
		cancelRiskButton = (Button) findViewById(R.id.btnCancelRisk);
		dataListLayout = (LinearLayout) findViewById(R.id.llayoutDataList);
	}

	@Override
	public void bindListener() {
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/*
		 * 查看回票结果
		 */
		billResultButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mActivity, BillResultActivity.class);
				// Passes billCode from the response, not billId, under the "billid" key. It is
				// null if the details have not loaded.
				intent.putExtra("billid", billCode);
				startActivity(intent);
			}
			
		});
		/*
		 * 取消监控
		 */
		cancelRiskButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("取消监控");
				builder.setMessage("取消监控后，您将不再收到本票据的监控信息！");
				builder.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showLoadingLayout("正在取消监控");
								// The token is read when the user confirms, not when the dialog is
								// built.
								String token = mApp.getToken();
								new Api(cancelCallBack).monitordelete(token, billId);
							}
				});
				// The negative button has no listener, so tapping it only closes the dialog.
				builder.setNegativeButton(
						"取消",
						null);
				builder.show();
			}
		});
	}

	@Override
	public void ensureUi() {
		// The content is hidden until the detail response arrives and the callback shows it.
		scrollView.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		billId = intent.getStringExtra("billid");

		showLoadingLayout("正在获取详情");
		String token = mApp.getToken();
		new Api(detailCallBack).monitordetail(token, billId);
	}

	/**
	 * Adds one inflated row per draft to dataListLayout. Amount, applyer and court name hide their
	 * whole sub-layout when empty; bill code and publish date are always set.
	 */
	public void initDoubtList() {

		for (int i = 0; i < draftList.size(); i++) {

			Draft draft = draftList.get(i);

			// With a null root, the layout params of the item's root element are not applied, and
			// addView gives the row default params.
			View v = layoutInflater.inflate(R.layout.list_item_bill_result,
					null);

			TextView tvBillCode = (TextView) v
					.findViewById(R.id.bill_code);
			tvBillCode.setText(draft.bill_code);

			if (TextUtils.isEmpty(draft.bill_amount)) {
				((LinearLayout) v
						.findViewById(R.id.llayoutBillAmount))
						.setVisibility(View.GONE);
			} else {
				TextView tvBillAmount = (TextView) v
						.findViewById(R.id.bill_amount);
				tvBillAmount.setText(draft.bill_amount);
			}

			if (TextUtils.isEmpty(draft.applyer)) {

				((LinearLayout) v
						.findViewById(R.id.layout_applyer))
						.setVisibility(View.GONE);
			} else {

				TextView tvApplyer = (TextView) v
						.findViewById(R.id.applyer);
				tvApplyer.setText(draft.applyer);
			}

			if (TextUtils.isEmpty(draft.court_name)) {

				((LinearLayout) v
						.findViewById(R.id.layout_court_name))
						.setVisibility(View.GONE);
			} else {

				TextView txtCourtName = (TextView) v
						.findViewById(R.id.court_name);
				txtCourtName.setText(draft.court_name);
			}

			TextView tvPublishDate = (TextView) v
					.findViewById(R.id.publish_date);
			tvPublishDate.setText(draft.publish_date);

			dataListLayout.addView(v);
		}
	}
}
