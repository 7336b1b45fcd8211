/*
 * Runs a form screen that gathers the fields of a discount quote and posts them through
 * Api.quote_discount_add. Bill attribute and type and the district arrive from separate filter
 * screens by broadcast, and the end date comes from a date picker; these are held in fields until
 * submit reads them. Photos are picked one slot at a time and each is uploaded as soon as it is
 * picked. Each returned id is added to imageIds and the next slot is revealed. linkUiVar must run
 * before bindListener, and ensureUi must run before any click, because the listeners use the views
 * and the calendar those calls create.
 */
package org.melvevan.huipiao.quote;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;
import com.zalritor.utils.MsStringUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.filter.FilterBillTypeActivity;
import org.melvevan.huipiao.filter.FilterCustomActivity;
import org.melvevan.huipiao.filter.FilterDistrictActivity;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.types.UploadImgResponse;
import org.melvevan.huipiao.utils.Preferences;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteDiscountAddActivity extends FLActivity {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so the list must start with Sunday, which is
	 * value 1 in Calendar.
	 */
	public static String[] weekDayNames = new String[] { "星期日", "星期一", "星期二",
			"星期三", "星期四", "星期五", "星期六" };

	public ImageButton backButton;
	public TextView billTypeText, accepterTypeText, endDateText, districtText;
	public EditText accepterEdit, bankEdit, amountEdit, expectEdit,
			remarkEdit, orgEdit, contactEdit, telEdit;

	public TextView accepterTipText, expectTipText;
	public View bankLayout, bankLayoutTip;
	public Button submitButton;

	
	/**
	 * Registered at most once by initReceiver and unregistered in onDestroy.
	 */
	public BroadcastReceiver filterReceiver = null;
	/**
	 * Holds the chosen end date. Because ensureUi sets it to the current time, a submit made
	 * before any date is picked sends today.
	 */
	public Calendar calendar = null;
	public Dialog datePickerDialog = null;
	
	/**
	 * Zero means not yet chosen. updateBillType fills the label only when both values are
	 * positive, yet submit still sends "0" for an unset value.
	 */
	public int billAttr = 0;
	public int billType = 0;
	/**
	 * Stays null until a city filter broadcast arrives; the keys are what submit sends, while the
	 * values are only shown.
	 */
	public String cityKeys = null;
	public String cityValues = null;
	
	/**
	 * Position in this list equals the tag set on each view. Slot i already holds an uploaded
	 * image exactly when i is below imageIds.size().
	 */
	public ArrayList<ImageView> photoViews = new ArrayList<ImageView>();
	public ArrayList<String> imageIds = new ArrayList<String>();
	public ImageView photo11, photo12, photo13, photo14, photo21, photo22, photo23, photo24;
	public LinearLayout imagesLayout2;
	/**
	 * Slot a picked image goes into; uploadCallBack moves it to the next slot after each
	 * successful upload.
	 */
	public int selectedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quote_discount_add);

		// Listeners are attached to the fields linkUiVar fills, so this order is required.
		linkUiVar();
		bindListener();

		ensureUi();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeReceiver();
	}

	@Override
	public void linkUiVar() {
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		billTypeText = (TextView) findViewById(R.id.editBillType);
		accepterTypeText = (TextView) findViewById(R.id.editAccepterType);
		endDateText = (TextView) findViewById(R.id.editEndDate);
		districtText = (TextView) findViewById(R.id.editDistrict);
		accepterEdit = (EditText) findViewById(R.id.editAccepter);
		bankEdit = (EditText) findViewById(R.id.editBank);
		amountEdit = (EditText) findViewById(R.id.editAmount);
		expectEdit = (EditText) findViewById(R.id.editExpect);
		remarkEdit = (EditText) findViewById(R.id.editRemark);
		orgEdit = (EditText) findViewById(R.id.editOrg);
		contactEdit = (EditText) findViewById(R.id.editContact);
		telEdit = (EditText) findViewById(R.id.editTel);
		accepterTipText = (TextView) findViewById(R.id.editAccepterTip);
		expectTipText = (TextView) findViewById(R.id.editExpectTip);
		bankLayout = findViewById(R.id.editBankLayout);
		bankLayoutTip = findViewById(R.id.editBankLayoutTip);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		
		photo11 = (ImageView) findViewById(R.id.imgPhoto11);
		photo12 = (ImageView) findViewById(R.id.imgPhoto12);
		// Only the first slot starts visible. Later slots are revealed one at a time by
		// uploadCallBack.
		photo12.setVisibility(View.GONE);
		photo13 = (ImageView) findViewById(R.id.imgPhoto13);
		photo13.setVisibility(View.GONE);
		photo14 = (ImageView) findViewById(R.id.imgPhoto14);
		photo14.setVisibility(View.GONE);
		photo21 = (ImageView) findViewById(R.id.imgPhoto21);
		photo21.setVisibility(View.GONE);
		photo22 = (ImageView) findViewById(R.id.imgPhoto22);
		photo22.setVisibility(View.GONE);
		photo23 = (ImageView) findViewById(R.id.imgPhoto23);
		photo23.setVisibility(View.GONE);
		photo24 = (ImageView) findViewById(R.id.imgPhoto24);
		photo24.setVisibility(View.GONE);

		// The click listener reads these tags back to learn which photoViews position was tapped.
		photo11.setTag(0);
		photo12.setTag(1);
		photo13.setTag(2);
		photo14.setTag(3);
		photo21.setTag(4);
		photo22.setTag(5);
		photo23.setTag(6);
		photo24.setTag(7);
		
		photoViews.add(photo11);
		photoViews.add(photo12);
		photoViews.add(photo13);
		photoViews.add(photo14);
		photoViews.add(photo21);
		photoViews.add(photo22);
		photoViews.add(photo23);
		photoViews.add(photo24);
		
		// Second row of four slots stays hidden until slot index 4 is revealed.
		imagesLayout2 = (LinearLayout) findViewById(R.id.llayoutImages2);
		imagesLayout2.setVisibility(View.GONE);
	}

	@Override
	public void bindListener() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed in submitCallBack on both success and failure.
				showLoadingLayout("正在发布...");
				
				// bank is read from bankEdit even when that field is hidden for bill type 1, so any
				// earlier text is still sent.
				String bank = bankEdit.getText().toString();
				String accepterType = "";
				String name = accepterEdit.getText().toString();
				String amount = amountEdit.getText().toString();
				// MONTH is zero-based, hence the +1. Parts are not zero-padded, so month index 2
				// with day 5 yields a "-3-5" suffix.
				String enddate = calendar.get(Calendar.YEAR) + "-"
						+ (calendar.get(Calendar.MONTH) + 1) + "-"
						+ calendar.get(Calendar.DAY_OF_MONTH);
				String rateExpect = expectEdit.getText().toString();
				String citykeys = cityKeys;
				String remarks = remarkEdit.getText().toString();
				String contact = contactEdit.getText().toString();
				String tel = telEdit.getText().toString();
				String corp = orgEdit.getText().toString();
				// Ids are joined in upload order, so ids a then b give "a,b".
				String imageIdsStr = MsStringUtils.join(imageIds.toArray(), ",");
				
				Api quoteDiscountAdd = new Api(submitCallBack, mApp);
				quoteDiscountAdd.quote_discount_add("" + billAttr, "" + billType, bank, accepterType, name, amount, enddate, rateExpect,
						citykeys, remarks, contact, tel, corp, imageIdsStr);
			}
		});
		
		billTypeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startBillTypeFilter();
			}
		});

		accepterTypeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startAccepterTypeFilter();
			}
		});

		endDateText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		districtText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startCityFilter();
			}
		});

		OnClickListener imageClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a slot that already holds an uploaded image does nothing; only a
				// still-empty slot opens the picker.
				selectedIndex = (Integer) v.getTag();
				if(selectedIndex < imageIds.size())
					return;

				// The picked result is handled by imagePickCallBack, which uses selectedIndex set
				// just above.
				BuildImageDialog(mContext, imagePickCallBack);
			}
		};

		photo11.setOnClickListener(imageClick);
		photo12.setOnClickListener(imageClick);
		photo13.setOnClickListener(imageClick);
		photo14.setOnClickListener(imageClick);
		photo21.setOnClickListener(imageClick);
		photo22.setOnClickListener(imageClick);
		photo23.setOnClickListener(imageClick);
		photo24.setOnClickListener(imageClick);
	}

	@Override
	public void ensureUi() {
		calendar = Calendar.getInstance();
		initReceiver();
	}

	public void initReceiver() {
		// Guard keeps repeated calls from registering a second receiver.
		if (filterReceiver == null) {
			filterReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("broadcast.smartbarm.filter")) {
						int action = intent.getIntExtra("intent.melvevan.filter.action", 0);
						int page = intent.getIntExtra("intent.melvevan.filter.page", 0);
						// The filter screens tag each result with the page that launched them, so
						// results meant for other pages are ignored here.
						if(!(page == Preferences.REQUEST_CODE.PAGE_DISCOUNT_ADD))
							return;

						// Only bill-type and city results change state; any other action leaves
						// the form untouched.
						switch (action) {
						case Preferences.REQUEST_CODE.FILTER_BILL_TYPE:
							billAttr = intent.getIntExtra("intent.melvevan.filter.billattr", 0);
							billType = intent.getIntExtra("intent.melvevan.filter.billtype", 0);

							updateBillType();
							break;
						case Preferences.REQUEST_CODE.FILTER_CITY:
							cityKeys = intent.getStringExtra("intent.melvevan.filter.citykeys");
							cityValues = intent.getStringExtra("intent.melvevan.filter.cityvalues");
							districtText.setText(cityValues);

						}
					}

				}

			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("broadcast.smartbarm.filter");
			registerReceiver(filterReceiver, intentFilter);
		}
	}

	public void removeReceiver() {
		if (filterReceiver != null) {
			// Unregisters only a receiver that initReceiver created.
			unregisterReceiver(filterReceiver);
		}
	}

	public void setupEndDay() {

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs 1 to 7, so subtracting one gives indexes 0 to 6 into weekDayNames.
		String weekDay = weekDayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		endDateText.setText(year + "-" + (month + 1) + "-" + day + " "
				+ weekDay);
	}

	public void showDatePicker() {
		// Opens at the date calendar already holds; picking a date writes it back to calendar and
		// refreshes the label through setupEndDay.
		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						setupEndDay();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show();
	}

	public void startAccepterTypeFilter() {

		Intent intent = new Intent();
		intent.setClass(mActivity, FilterCustomActivity.class);
		intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_ACCEPTER_TYPE);
		intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_DISCOUNT_ADD);
		mActivity.startActivity(intent);
	}

	public void startBillTypeFilter() {

		Intent intent = new Intent();
		intent.setClass(mActivity, FilterBillTypeActivity.class);
		intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_BILL_TYPE);
		intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_DISCOUNT_ADD);
		mActivity.startActivity(intent);
	}
	
	public void startCityFilter() {

		Intent intent = new Intent();
		intent.setClass(mActivity, FilterDistrictActivity.class);
		intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_CITY);
		intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_DISCOUNT_ADD);
		mActivity.startActivity(intent);
	}

	/**
	 * Builds the label from billAttr and billType and adjusts the field tips. For example, attr 2
	 * and type 2 give "电票 商票", an annual-rate tip, a visible bank row and the 承兑人 accepter label.
	 * Attr 1 with type 1 instead hides the bank row and gives "纸票 银票".
	 */
	public void updateBillType() {
		String billTypeStr = "";
		// When either value is zero the label is set to the empty string and the other views keep
		// their current state.
		if (billAttr > 0 && billType > 0) {
			if (billAttr == 1) {
				expectTipText.setText("月利率‰");
				billTypeStr = "纸票";
			} else if (billAttr == 2) {
				expectTipText.setText("年利率%");
				billTypeStr = "电票";
			}

			if (billType == 1) {
				billTypeStr += " 银票";
				bankLayoutTip.setVisibility(View.GONE);
				bankLayout.setVisibility(View.GONE);
				accepterTipText.setText("承兑方");
				accepterEdit.setHint("请输入承兑方全称");
				
			} else if (billType == 2) {
				billTypeStr += " 商票";
				bankLayoutTip.setVisibility(View.VISIBLE);
				bankLayout.setVisibility(View.VISIBLE);
				
				if (billAttr == 1) {
					accepterTipText.setText("付款人");
					accepterEdit.setHint("请输入付款人全称");
				} else if (billAttr == 2) {
					accepterTipText.setText("承兑人");
					accepterEdit.setHint("请输入承兑人全称");
				}
			}
		}
		billTypeText.setText(billTypeStr);
	}

	/**
	 * Handles the quote submit response. Any failure shows the error and keeps the form open for
	 * another attempt.
	 */
	public CallBack submitCallBack = new CallBack() {
		
		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			
			dismissLoadingLayout();
			showAlert(error);
		}

		@Override
		public void onSuccess(String json) {
			Gson g = new Gson();
			try {
				Successmsg resp = g.fromJson(json, Successmsg.class);
				// The message is shown only when the response parses and carries a non-empty
				// success_message.
				if (!TextUtils.isEmpty(resp.success_message))
					showMessage(resp.success_message);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			dismissLoadingLayout();
			// The screen closes after any onSuccess, even one whose body failed to parse.
			finish();
		}
	};

	public CallBack imagePickCallBack = new CallBack() {

		@Override
		public void onSuccess(String tmpImgFilename) {
			// The picked bitmap is carried by the callback's extra and shown at once. If the
			// upload then fails, the preview stays but no id is stored, so the slot can be tapped
			// again.
			Bitmap bmp = (Bitmap)getExtra();
			photoViews.get(selectedIndex).setImageBitmap(bmp);

			// 上传图片
			showLoadingLayout("正在上传图片...");
			Api quoteImageUpload = new Api(uploadCallBack, mApp);
			quoteImageUpload.quote_image_upload(tmpImgFilename);
		}
	};
	
	public CallBack uploadCallBack = new CallBack() {

		@Override
		public void onSuccess(String json) {
			// Loading is dismissed before parsing so a parse error can still show its alert.
			dismissLoadingLayout();

			Gson g = new Gson();
			try {
				UploadImgResponse resp = g.fromJson(json, UploadImgResponse.class);
				// An id is stored only when non-empty; an empty id leaves the slot and
				// selectedIndex unchanged.
				if (!TextUtils.isEmpty(resp.data.id)) {
					imageIds.add(resp.data.id);
					
					// Moves to the next slot up to index 7. For example, a success at index 3
					// moves to 4, which shows the second row and then photo21. A success at index
					// 7 does not advance, and with eight ids stored every slot then ignores taps.
					if(selectedIndex >= 0 && selectedIndex < photoViews.size() - 1) {
						selectedIndex ++;
						if(selectedIndex >= 4) {
							imagesLayout2.setVisibility(View.VISIBLE);
						}
						photoViews.get(selectedIndex).setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any parse problem, including a missing data object, shows the generic
				// Api.DATA_ERROR alert.
				showAlert(Api.DATA_ERROR);
			}
		}

		@Override
		public void onFailure(String error) {
			super.onFailure(error);

			dismissLoadingLayout();

			showAlert(error);
		}

	};
}
