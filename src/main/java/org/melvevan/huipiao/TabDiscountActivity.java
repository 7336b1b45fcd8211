/*
 * Runs a bill discount calculator screen with two forms, shown inside a tabbed parent and gated by
 * a server setting and a VIP permission check. onCreate binds the views and wires the listeners.
 * It then seeds both forms with today as the discount date and a due date one year or six months
 * later. On each resume, checkPermission picks one of four screens: the calculator, a sign-in
 * prompt, a VIP prompt or a retry-settings prompt, sometimes after an asynchronous permission
 * request. The first form turns face value, annual rate, day count, a weekend or holiday
 * adjustment and a fee into interest, net amount and interest per 100,000, and logs each
 * calculation the user starts to the server. The second form derives monthly and annual rates from
 * a value and a day count. Results can be copied, passed to CounterActivity, or captured as an
 * image and shared.
 */
package org.melvevan.huipiao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalritor.api.CallBack;
import com.zalritor.utils.ImageUtils;
import com.zalritor.utils.MsStringUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.types.HolidayType;
import org.melvevan.huipiao.types.PermissionResponse;
import org.melvevan.huipiao.types.SettingResponse;
import org.melvevan.huipiao.widget.EditTextWithDel;
import org.melvevan.huipiao.widget.FLActivity;

public class TabDiscountActivity extends FLActivity {

    private String logTag = "DiscountActivity";

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so SUNDAY (1) maps to index 0; the order must
	 * stay Sunday through Saturday.
	 */
	private static String[] weekdayNames = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};

	private ImageButton navbarBackButton;
	private LinearLayout tabLayout;

	private ScrollView mainScroll;
	//登录提示界面
	private Button signinButton;
	private ScrollView loginScroll;
	//开通VIP提示界面
	private Button vipButton;
	private ScrollView vipScroll;
	//配置提示界面
	private ScrollView noSettingScroll;
	private Button retrySettingButton;
	
	
	private EditTextWithDel parValueEdit;
	private EditTextWithDel monthRateEdit;
	private EditTextWithDel yearRateEdit;
	private TextView discountDateView;
	private TextView dueDateView;
	private EditText adjustDateEdit;
	private EditTextWithDel feeEdit;
	
	private Button clearAllButton;
	private Button calculateButton;
	private TextView intrestTimeView;
	private TextView discountPerView;
	private TextView discountIntrestView;
	private TextView discountAmountView;

	/**
	 * Stay null until initDate and initDate2 run from ensureUi. The date dialogs, resetDate and
	 * both calculations dereference them, so none of those may run earlier. Only year, month and
	 * day are ever changed after creation, so each keeps the time of day at which it was created.
	 */
	private Calendar discountCalendar = null;
	private Calendar dueCalendar = null;
	private Calendar discountCalendar2 = null;
	private Calendar dueCalendar2 = null;
	
	private Button reCount1Button;
	private Button reCount2Button;
	private Button reCount3Button;
	private Button reCount12Button;
	private Button check5Button;
	private TextView feeTipView;
	
	/**
	 * Copied from the Integer tag of the pressed bill-type button (tags 1, 2, 3 are set in
	 * linkUiVar). Type 1 puts the due date one year out, and any other type six months out. Types
	 * 1 and 2 use the 0/1/2 weekend adjustment and the holiday's e field; type 3 uses 3/4/5 and
	 * the holiday's p field.
	 */
	private int billType = 1; //1-1y, 2-6m, 3-other
	/**
	 * Interest per 100,000 from the last first-form calculation, kept numerically so the rate
	 * conversion button can reuse it without parsing the formatted text; reset to 0 by clear and
	 * when the face value is not positive.
	 */
	private Double discountRate = 0.0;
	private int billType2 = 1; //1-1y, 2-6m, 3-other
	
	private TextView navbarShareView;
	private LinearLayout counterLayout;
	private LinearLayout counterLayout2;
	
	private Button billTypeButton1;
	private Button billTypeButton2;
	private Button billTypeButton3;
	
	private Button sortButton1; 
	private Button sortButton2;
	
	private Button secondBillTypeButton1;
	private Button secondBillTypeButton2;
	private Button secondBillTypeButton3;
	private TextView discountDateView2;
	private TextView dueDateView2;
	private EditText adjustDateEdit2;
	private Button clearAllButton2;
	private Button calculateButton2;
	private EditTextWithDel parValueEdit2;
	private TextView intrestTimeView2;
	private TextView monthRateView2;
	private TextView yearRateView2;
	
	private SettingResponse setting = null;
	
	
	/**
	 * Set true by Calculate and false by Clear; when true, the CounterActivity launches add the
	 * "initCal" extra.
	 */
	public boolean initCalculate = false;
	public boolean initCalculate2;
	
    /**
     * Toggled by check5Button; it only affects the calculation while that button is also visible,
     * which requires a face value above 0 and at most 5.
     */
    private boolean check5Enabled = false;
	
	
	/**
	 * Answers the asynchronous "calc" permission request made in checkPermission. A failed request
	 * records 0 and still opens the calculator. A parsed vip of 1 records 1 and opens it. Any
	 * other vip records 0 and leaves the VIP prompt that checkPermission showed before the
	 * request. A parse exception is only printed and leaves the permission value unchanged.
	 */
	private CallBack permissionCallback = new CallBack() {
		public void onFailure(String msg){
			super.onFailure(msg);
			dismissLoadingLayout();
			mApp.has_calc_permission = 0;
			setViewState(1);
		}
		public void onSuccess(String content) {
			dismissLoadingLayout();
			String response = content;
			Gson gson = new Gson();
			try {
				PermissionResponse resp = gson.fromJson(response, PermissionResponse.class);
				if (resp.vip == 1){
					mApp.has_calc_permission = 1;
					setViewState(1);
				}
				else {
					mApp.has_calc_permission = 0;
				}
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Handles the settings request from the retry button. A parsed result is stored both here and
	 * on the application object, and checkPermission then runs with it. A response that parses to
	 * null sends checkPermission back to the retry-settings screen.
	 */
	private CallBack settingCallback = new CallBack(){
		public void onFailure(String msg){
			super.onFailure(msg);
			dismissLoadingLayout();
		}
		public void onSuccess(String content){
			String response = content;
			String responseInfo = "response:" + response;
			dismissLoadingLayout();
			Gson gson = new Gson();
			try {
				setting = gson.fromJson(response, SettingResponse.class);
				mApp.setting = setting;
				checkPermission();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Chooses the screen in order. Missing settings lead to the retry-settings screen. With the
	 * VIP gate off, the calculator is shown. Otherwise a signed-out user gets the sign-in prompt.
	 * A positive cached permission opens the calculator and a negative one shows the VIP prompt
	 * with no request. A zero cached permission shows the VIP prompt plus a loading layer and asks
	 * the server, and permissionCallback then settles the screen.
	 */
	private void checkPermission(){
		if (null == setting) {
			setViewState(4);
			return;
		}
		String permissionInfo = "setting.enable_calc_vip="+ setting.enable_calc_vip + " mApp.has_calc_permission=" + mApp.has_calc_permission;
		if (setting.enable_calc_vip == 0) {
			setViewState(1);
		}
		else if (!mApp.isLogged()){
			setViewState(2);
		} else if (mApp.has_calc_permission > 0){
			setViewState(1);
		} else if (mApp.has_calc_permission < 0){
			setViewState(3);
		}
		else { 
			setViewState(3);
			showLoadingLayout("正在验证权限...");
			String token = mApp.getToken();
			Api api = new Api(permissionCallback, mApp);
			api.permission(token, "calc");
		}
	}
	
	
	/**
	 * Converts the dp padding to pixels using the screen density. Each of the fourteen separator
	 * ids is expected to resolve to a LinearLayout, because, unlike setRowHeight, absent views are
	 * not skipped here.
	 */
	private void setSeparatorPadding(int topPix){
		int[] viewIds = {R.id.LayoutSep1, R.id.LayoutSep2, R.id.LayoutSep3,R.id.LayoutSep4, R.id.LayoutSep5,
				R.id.LayoutSep6, R.id.LayoutSep7, R.id.LayoutSep8,R.id.LayoutSep9, R.id.LayoutSep10,R.id.LayoutSep11,
				R.id.LayoutSep12,R.id.LayoutSep13,R.id.LayoutSep14};
		for(int i =0; i < viewIds.length; i++){
			LinearLayout view = (LinearLayout)this.findViewById(viewIds[i]);
			view.setPadding(0, (int) (topPix * getMetricsDensity()), 0, 0);
		}		
	}
	
	/**
	 * Sets the same dp height, converted to pixels, on every listed row view of both forms. Ids
	 * not found are skipped. Each found view's layout params are cast to
	 * LinearLayout.LayoutParams, so these views must sit directly in a LinearLayout.
	 */
	private void setRowHeight(int heightPix){
		int[] viewIds = {R.id.ParValue2, R.id.DiscountDate2, R.id.DueDate2,R.id.AdjustDate2, 
				R.id.btnBillType21,R.id.btnBillType22, R.id.btnBillType23, R.id.btnClearAll2,
				R.id.btnCalculate2,R.id.IntrestTime2,R.id.YearRate2,
				R.id.MonthRate2,R.id.ParValue,R.id.MonthRate, 
				R.id.YearRate,R.id.DiscountDate,R.id.DueDate,R.id.AdjustDate,
				R.id.btnBillType1, R.id.btnBillType2, R.id.btnBillType3,R.id.Fee,
				R.id.btnClearAll, R.id.btnCalculate,R.id.IntrestTime,
				R.id.DiscountPer,R.id.DiscountIntrest, R.id.DiscountAmount,
				R.id.btnReCount1, R.id.btnReCount12, R.id.btnReCount2,R.id.btnReCount3,
				};
		for(int i =0; i < viewIds.length; i++){
			View view = this.findViewById(viewIds[i]);
			if (null == view) continue;
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams.height = (int) (heightPix * getMetricsDensity());
			view.setLayoutParams(layoutParams);
		}		
	}

	
	/**
	 * The retry-settings view is hidden first in every case, so only state 4 leaves it visible. A
	 * state outside 1 to 4 hides only that view and changes nothing else.
	 */
	private void setViewState(int state){ //1显示主界面， 2显示登录提示界面， 3显示开通VIP提示界面， 4显示配置提示界面
		noSettingScroll.setVisibility(View.GONE);
		if (1 == state) {
			tabLayout.setVisibility(View.VISIBLE);
			mainScroll.setVisibility(View.VISIBLE);
			loginScroll.setVisibility(View.GONE);
			vipScroll.setVisibility(View.GONE);
			navbarShareView.setVisibility(View.VISIBLE);
		}
		else if (2 == state) {
			tabLayout.setVisibility(View.GONE);
			mainScroll.setVisibility(View.GONE);
			vipScroll.setVisibility(View.GONE);
			loginScroll.setVisibility(View.VISIBLE);
			navbarShareView.setVisibility(View.GONE);
		}
		else if (3 == state) {
			tabLayout.setVisibility(View.GONE);
			mainScroll.setVisibility(View.GONE);
			vipScroll.setVisibility(View.VISIBLE);
			loginScroll.setVisibility(View.GONE);
			navbarShareView.setVisibility(View.GONE);
		}
		else if (4 == state) {
			tabLayout.setVisibility(View.GONE);
			mainScroll.setVisibility(View.GONE);
			vipScroll.setVisibility(View.GONE);
			loginScroll.setVisibility(View.GONE);
			noSettingScroll.setVisibility(View.VISIBLE);
			navbarShareView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The fee label reads as a one-off fee only while the under-50,000 option is both visible and
	 * switched on; otherwise it reads as a fee per 100,000, matching how toCalculate applies the
	 * fee. The explanatory alert appears once, guarded by the "local.check5.tip" preference that
	 * is set just before it is shown.
	 */
	private void refreshFeeTip(){
		if (check5Button.getVisibility() == View.VISIBLE && check5Enabled){
			feeTipView.setText("手续费(元)：");
			if (TextUtils.isEmpty(mApp.getPreference("local.check5.tip"))) {
				mApp.setPreference("local.check5.tip", "1");
				showAlert("“五万内直扣”功能适用于计算五万内小票一次性扣除手续费的情况。");
			}
		}
		else {
			feeTipView.setText("每十万手续费(元)：");
		}
	}
	
	
	/**
	 * Works in dp: the height from getHeight divided by density. For example, a height of 660 dp
	 * falls into the third branch, giving 6 dp separator padding and 32 dp rows. Heights above 750
	 * dp leave the layout's own sizes untouched.
	 */
	private void adaptLayoutToScreen(){
		//adjust spearator padding by screen height
		int height = (int) (this.getHeight()/getMetricsDensity());
		if (height <= 600) {
			setSeparatorPadding(2);
			setRowHeight(30);
		}
		else if(height <= 640) {
			setSeparatorPadding(5);
			setRowHeight(30);
		}
		else if(height <= 680) {
			setSeparatorPadding(6);
			setRowHeight(32);
		}
		else if(height <= 720) {
			setSeparatorPadding(6);
			setRowHeight(35);
		}
		else if (height <= 750) {
			setSeparatorPadding(8);
			setRowHeight(37);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// TAG is assigned before super.onCreate so the base class already sees it during its own
		// onCreate.
		TAG = this.getLocalClassName();
		super.onCreate(savedInstanceState);
		// The order matters: the content view must exist before linkUiVar looks up views, the
		// fields must be set before bindListener attaches listeners to them, and ensureUi needs
		// both to seed the dates.
		setContentView(R.layout.activity_tab_discount);
		linkUiVar();
		bindListener();
		ensureUi();
			
	}

	@Override
	public void ensureUi() {
		//adjust text size on narrow screens
		DisplayMetrics metrics = new DisplayMetrics(); 
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		float widthDp =metrics.widthPixels / getMetricsDensity(); 
		// Screens 320 dp wide or narrower shrink the six bill-type button labels to size 10 so
		// they fit on one row.
		if (widthDp <= 320) {
			billTypeButton1.setTextSize(10);
			billTypeButton2.setTextSize(10);
			billTypeButton3.setTextSize(10);
			
			secondBillTypeButton1.setTextSize(10);
			secondBillTypeButton2.setTextSize(10);
			secondBillTypeButton3.setTextSize(10);
		}
		
		// The cached settings are read before initDate so the first holiday lookups and adjustment
		// days can use them.
		setting = mApp.setting;
		
		initDate();
		initDate2();
		
		this.adaptLayoutToScreen();
	    
	}

	@Override
	public void bindListener() {
		
		// Shows the under-50,000 button only for face values above 0 and at most 5, then refreshes
		// the fee label. For example, 3 shows it, while 0, an empty field or 5.5 hides it.
		TextWatcher textWatcher = new TextWatcher() {  
		    public void afterTextChanged(Editable arg0) {  
		        // 文字改变后会回调的方法  
		    	Double par = MsStringUtils.str2double(parValueEdit.getText().toString());
		    	if (par > 0 && par <= 5){
		    		check5Button.setVisibility(View.VISIBLE);
		    	}
		    	else {
		    		check5Button.setVisibility(View.GONE);
		    	}
		    	refreshFeeTip();
		    }  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		        // 文字改变前会回调的方法  
		    }  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  
		        // 文字改变的时候会回调的方法  
		    }  
		};  		
		
		// The watcher is attached only while the field has focus, so text set from code, such as
		// by Clear while another field is focused, does not trigger it.
		parValueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if (hasFocus){
					parValueEdit.addTextChangedListener(textWatcher);
				} else
				{
					parValueEdit.removeTextChangedListener(textWatcher);
				}
				parValueEdit.setOnFocusChanged();
			}
		});
		
		this.check5Button.setOnClickListener(new View.OnClickListener(){  
		    public void onClick(View v){
		    	// Each tap flips the option and mirrors it in the button's selected state, which
		    	// toCalculate reads.
		    	check5Enabled = !check5Enabled;
		    	check5Button.setSelected(check5Enabled);
		    	refreshFeeTip();
		    }
		});
		
		//登录界面
		this.signinButton.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {  
		    	Intent intent = new Intent();
				intent.setClass(mActivity, SigninActivity.class);
				mActivity.startActivity(intent);
		    }  
		});
		this.vipButton.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		    	SettingResponse setting = mApp.setting;
		    	// Nothing happens without settings or a non-empty pay URL. Before the pay page
		    	// opens, the cached permission is reset to 0, so the next onResume asks the server
		    	// again instead of reusing the old answer.
		    	if (setting == null) return;
		    	String url = setting.pay_web_url;
		    	if (TextUtils.isEmpty(url)) return;
		    	mApp.has_calc_permission = 0;
		    	Intent intent = new Intent();
		    	intent.setClass(mActivity, WebActivity.class);
		    	intent.putExtra("url", url);
		    	intent.putExtra("title", "开通会员");
		    	mActivity.startActivity(intent);
		    }  
		});
		
		this.retrySettingButton.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {  
		    	// Settings are requested only when none are held; once they exist, taps do
		    	// nothing.
		    	if (setting == null) {
		    		showLoadingLayout("正在获取数据...");
					String token = mApp.getToken();
					Api api = new Api(settingCallback);
					api.settting(token);
		    	}
		    }  
		});
		
		// Only text that parses as a positive number is copied; an empty result or a parse failure
		// leaves num at 0 and copies nothing.
		this.intrestTimeView.setOnClickListener(new View.OnClickListener(){  
		    public void onClick(View v){
		    	String text = ((TextView)v).getText().toString();
		    	float num = 0;
		    	try{
		    		num = Float.parseFloat(text);
		    	}catch(Exception ex){
		    		
		    	}
		    	if (num > 0) copyText(text, "计息天数已复制到剪贴板");
		    }
		});
		this.discountPerView.setOnClickListener(new View.OnClickListener(){  
		    public void onClick(View v){
		    	// The currency suffix and thousands separators that toCalculate's format adds are
		    	// stripped, so "1,820.00元" is copied as "1820.00".
		    	String text = ((TextView)v).getText().toString().replace("元", "");
		    	text = text.replaceAll(",", "");
		    	float num = 0;
		    	try{
		    		num = Float.parseFloat(text);
		    	}catch(Exception ex){
		    		
		    	}
		    	if (num > 0) copyText(text, "每十万贴息已复制到剪贴板");
		    }
		});
		this.discountIntrestView.setOnClickListener(new View.OnClickListener(){  
		    public void onClick(View v){
		    	String text = ((TextView)v).getText().toString().replaceAll("元", "");
		    	text = text.replaceAll(",", "");
		    	float num = 0;
		    	try{
		    		num = Float.parseFloat(text);
		    	}catch(Exception ex){
		    		
		    	}
		    	if (num > 0) copyText(text, "贴现利息已复制到剪贴板");
		    }
		});
		this.discountAmountView.setOnClickListener(new View.OnClickListener(){  
		    public void onClick(View v){
		    	String text = ((TextView)v).getText().toString().replaceAll("元", "");
		    	text = text.replaceAll(",", "");
		    	float num = 0;
		    	try{
		    		num = Float.parseFloat(text);
		    	}catch(Exception ex){
		    		
		    	}
		    	if (num > 0) copyText(text, "贴现金额已复制到剪贴板");
		    }
		});
		
		this.navbarBackButton.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {  
		    	((MainActivity) getParent()).setHome();
		    }  
		});

		//日期
		this.discountDateView.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {  
		    	showDateDialog(0).show();
		    }  
		});
		
		this.dueDateView.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {  
		    	showDateDialog(1).show();
		    }  
		});
		
		// Annual rate equals monthly rate times 1.2, since the monthly value is treated as per
		// mille and the annual one as percent. For example, 3 gives "3.6000".
		TextWatcher monthRateTextWatcher = new TextWatcher() {  
		    public void afterTextChanged(Editable arg0) {  
		        // 文字改变后会回调的方法  
		        Double monthRate = 1.2 * MsStringUtils.str2double(monthRateEdit.getText().toString());
		        DecimalFormat decimalFormat=new DecimalFormat("##0.0000");//构造方法的字符格式这里如果小数不足4位,会以0补足.  
		        String yearRate=decimalFormat.format(monthRate);//format 返回的是字符串  
		        yearRateEdit.setText(yearRate); 
	    	}  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		        // 文字改变前会回调的方法  
		    }  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  
		        // 文字改变的时候会回调的方法  
		    }  
		};  
		// Only the focused rate field has its watcher attached. Writing the partner field
		// therefore does not start that field's watcher, which would otherwise write back and loop
		// between month and year.
		monthRateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if (hasFocus){
					monthRateEdit.addTextChangedListener(monthRateTextWatcher);
				} else
				{
					monthRateEdit.removeTextChangedListener(monthRateTextWatcher);
				}
				monthRateEdit.setOnFocusChanged();
			}
		});
		
		TextWatcher yearRateTextWatcher = new TextWatcher() {  
		    public void afterTextChanged(Editable arg0) {  
		        // 文字改变后会回调的方法  
		    	Double yearRate = MsStringUtils.str2double(yearRateEdit.getText().toString())/1.2;
		        DecimalFormat decimalFormat=new DecimalFormat("##0.0000");//构造方法的字符格式这里如果小数不足4位,会以0补足.  
		        String monthRate=decimalFormat.format(yearRate);//format 返回的是字符串  
		        monthRateEdit.setText(monthRate); 
	    	}  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		        // 文字改变前会回调的方法  
		    }  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  
		        // 文字改变的时候会回调的方法  
		    }  
		};
		yearRateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus){
				if (hasFocus){
					yearRateEdit.addTextChangedListener(yearRateTextWatcher);
				} else
				{
					yearRateEdit.removeTextChangedListener(yearRateTextWatcher);
				}
				yearRateEdit.setOnFocusChanged();
			}
		});
				
		//清空全部参数
		this.clearAllButton.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		    	initCalculate = false;
		    	// Clearing the face value here runs no watcher unless the face value field has
		    	// focus. initDate keeps the current bill type and resets both dates to today.
		    	parValueEdit.setText("");
		        monthRateEdit.setText("");
		        yearRateEdit.setText("");
		        adjustDateEdit.setText("");
		        feeEdit.setText("");
		        intrestTimeView.setText("");
		        discountPerView.setText("");
		        discountIntrestView.setText("");
		        discountAmountView.setText("");
		        
		        discountRate = 0.0;
		        initDate();
		    }  
		});
		
		//计算
		this.calculateButton.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		    	initCalculate = true;
		    	toCalculate(true);
		    }  
		});
		
		
		this.reCount12Button.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		    	// Each result is handed to CounterActivity as the "amountsStr" extra, still in its
		    	// formatted text, plus "initCal" when Calculate has been pressed since the last
		    	// clear.
		    	if (discountPerView.getText() != null) {
		    		Intent intent = new Intent();
		            intent.setClass(mActivity, CounterActivity.class);
		            intent.putExtra("amountsStr", discountPerView.getText().toString());
		            if (initCalculate) intent.putExtra("initCal", true);
		            mActivity.startActivity(intent);
		    	}
		    	else{
		    		Intent intent = new Intent();
		    		intent.setClass(mActivity, CounterActivity.class);
		    		mActivity.startActivity(intent);
		    	} 
		    }
		});
		this.reCount2Button.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		    	if (discountIntrestView.getText() != null) {
		    		Intent intent = new Intent();
		            intent.setClass(mActivity, CounterActivity.class);
		            intent.putExtra("amountsStr", discountIntrestView.getText().toString());
		            if (initCalculate) intent.putExtra("initCal", true);
		            mActivity.startActivity(intent);
		    	}
		    	else{
		    		Intent intent = new Intent();
		    		intent.setClass(mActivity, CounterActivity.class);
		    		mActivity.startActivity(intent);
		    	} 
		    }
		});
		this.reCount3Button.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		    	if (discountAmountView.getText() != null) {
		    		Intent intent = new Intent();
		            intent.setClass(mActivity, CounterActivity.class);
		            intent.putExtra("amountsStr", discountAmountView.getText().toString());
		            if (initCalculate) intent.putExtra("initCal", true);
		            mActivity.startActivity(intent);
		    	}
		    	else{
		    		Intent intent = new Intent();
		    		intent.setClass(mActivity, CounterActivity.class);
		    		mActivity.startActivity(intent);
		    	} 
		    }
		});
		
		this.navbarShareView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Bitmap shareImage = null;
				// Captures whichever form is showing, chosen by the sort button currently
				// selected; if neither is selected, nothing is shared.
				if (sortButton1.isSelected()) {
					shareImage = convertViewToBitmap2(counterLayout);
					showShare(shareImage);
				}
				else if (sortButton2.isSelected()) {
					shareImage = convertViewToBitmap2(counterLayout2);
					showShare(shareImage);
				}
			}
		});
		
		//计息年限
		View.OnClickListener billTypeClick = new View.OnClickListener() {  
		    public void onClick(View v) {
		    	// The tag is the Integer set in linkUiVar; resetDate then reselects the buttons
		    	// and rebuilds the due date from the current discount date.
		    	billType = (Integer) v.getTag();
		    	resetDate();
		    }
		}; 
		this.billTypeButton1.setOnClickListener(billTypeClick);
		this.billTypeButton2.setOnClickListener(billTypeClick);
		this.billTypeButton3.setOnClickListener(billTypeClick);
		
		//Rate
		this.reCount1Button.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		    	// Blank fields read as 0 through getDoulbeFromEdit.
		    	Double fee = getDoulbeFromEdit(feeEdit);
		    	Double monthRate = getDoulbeFromEdit(monthRateEdit);
		    	Double discountper = discountRate;
		    	Double intrestDays = getDoulbeFromEdit(intrestTimeView);
		        // With no fee and an entered monthly rate, that rate is shown unchanged. Otherwise
		        // it is derived from interest per 100,000 and the day count: with 1820 and 180
		        // days, (1820/10)/((180*10)/30) = 182/60 = 3.033 per mille, and the annual figure
		        // is 3.640 percent. Missing data gives 0.
		        if (fee <= 0 && monthRate > 0) {
		        	String monthRateInfo = "1 monthRate:" + monthRate;
		        }
		        else if (discountper > 0 && intrestDays > 0) {
		        	monthRate= (discountper / 10) / (( intrestDays * 10)/30);
		        }
		        else{
		        	monthRate = 0.0;
		        }
		        Double yearRate = monthRate * 1.2;
		        DecimalFormat decimalFormat=new DecimalFormat("##0.000");//构造方法的字符格式这里如果小数不足3位,会以0补足.  
				String monthRateStr = decimalFormat.format(monthRate);
				String yearRateStr = decimalFormat.format(yearRate);
				showAlert("利率换算", "月利率(‰)：" + monthRateStr + "\n年利率(%)： " + yearRateStr);
		    }
		});
		
		//sort
		sortButton2.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		        // The two forms are alternatives: showing one hides the other, and the keyboard is
		        // dismissed for the form being left.
		        sortButton2.setSelected(true);
		        sortButton1.setSelected(false);
		        counterLayout2.setVisibility(View.VISIBLE);
		        counterLayout.setVisibility(View.GONE);
		        hideSoftInput(parValueEdit);
		    }
		});
		
		this.sortButton1.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		        sortButton2.setSelected(false);
		        sortButton1.setSelected(true);
		        counterLayout2.setVisibility(View.GONE);
		        counterLayout.setVisibility(View.VISIBLE);
		        hideSoftInput(parValueEdit2);
		    }
		});
		
		View.OnClickListener billTypeClick2 = new View.OnClickListener() {  
		    public void onClick(View v) {
		    	// Same scheme as the first form's bill type, applied to billType2 and the second
		    	// form's dates.
		    	billType2 = (Integer) v.getTag();
		    	resetDate2();
		    }
		}; 
		this.secondBillTypeButton1.setOnClickListener(billTypeClick2);
		this.secondBillTypeButton2.setOnClickListener(billTypeClick2);
		this.secondBillTypeButton3.setOnClickListener(billTypeClick2);
		
		//日期
		this.discountDateView2.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {  
		    	showDateDialog(2).show();
		    }  
		});
		
		this.dueDateView2.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {  
		    	showDateDialog(3).show();
		    }  
		});
		
		//清空全部参数
		this.clearAllButton2.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		    	initCalculate2 = false;
		    	parValueEdit2.setText("");
		    	adjustDateEdit2.setText("");
		        intrestTimeView2.setText("");
		        monthRateView2.setText("");
		        yearRateView2.setText("");
		        initDate2();
		    }  
		});
		
		//计算
		this.calculateButton2.setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {
		    	initCalculate2 = true;
		    	toCalculate2(true);
		    }  
		});		
	}

	@SuppressWarnings("deprecation")
	public void copyText(String text, String msg){
		// Uses the older android.text.ClipboardManager API. The confirmation message shows only
		// when the clipboard reads back non-null text.
		ClipboardManager clipboard =(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		if (clipboard.getText() != null) showMessage(msg);	
	}
	
	
	
	/**
	 * A first press of Back, not an auto-repeat, returns the parent MainActivity to its home tab
	 * and consumes the event. Any other key returns false without reaching the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			((MainActivity) getParent()).setHome();
			return true;
		}
		return false;
	}

	@Override
	public void linkUiVar() {
		this.navbarBackButton = (ImageButton) findViewById(R.id.navbar_back);
		
		this.tabLayout = (LinearLayout) this.findViewById(R.id.layoutTab);
		
		this.mainScroll =  (ScrollView) this.findViewById(R.id.main);
		this.signinButton = (Button) this.findViewById(R.id.btnSignin);
		
		this.loginScroll =  (ScrollView) this.findViewById(R.id.login);
		this.vipButton =  (Button) this.findViewById(R.id.btnVip);
		
		this.vipScroll =  (ScrollView) this.findViewById(R.id.vip);
		
		this.noSettingScroll = (ScrollView)this.findViewById(R.id.nosetting);
		this.retrySettingButton = (Button) this.findViewById(R.id.btnRetrysetting);
		
		this.parValueEdit = (EditTextWithDel) findViewById(R.id.ParValue);
		this.monthRateEdit = (EditTextWithDel) findViewById(R.id.MonthRate);
		this.yearRateEdit = (EditTextWithDel) findViewById(R.id.YearRate);
		this.discountDateView = (TextView) findViewById(R.id.DiscountDate);
		this.dueDateView = (TextView) findViewById(R.id.DueDate);
		this.adjustDateEdit = (EditText) findViewById(R.id.AdjustDate);
		this.feeEdit = (EditTextWithDel) findViewById(R.id.Fee);
		this.clearAllButton = (Button) findViewById(R.id.btnClearAll);
		this.calculateButton = (Button) findViewById(R.id.btnCalculate);
		this.intrestTimeView = (TextView) findViewById(R.id.IntrestTime);
		this.discountPerView = (TextView) findViewById(R.id.DiscountPer);
		this.discountIntrestView = (TextView) findViewById(R.id.DiscountIntrest);
		this.discountAmountView = (TextView) findViewById(R.id.DiscountAmount);
		
		this.reCount1Button = (Button) findViewById(R.id.btnReCount1);
		this.reCount2Button = (Button) findViewById(R.id.btnReCount2);
		this.reCount3Button = (Button) findViewById(R.id.btnReCount3);
		this.reCount12Button = (Button) findViewById(R.id.btnReCount12);
		
		this.navbarShareView = (TextView) findViewById(R.id.navbar_share);
		
		this.counterLayout = (LinearLayout) this.findViewById(R.id.layoutCounter);
		this.counterLayout2 = (LinearLayout) this.findViewById(R.id.layoutCounter2);
		
		this.billTypeButton1 = (Button) this.findViewById(R.id.btnBillType1);
		this.billTypeButton2 = (Button) this.findViewById(R.id.btnBillType2);
		this.billTypeButton3 = (Button) this.findViewById(R.id.btnBillType3);
		// The tags carry the bill type each button stands for; the shared click listener reads
		// them back with a cast to Integer.
		billTypeButton1.setTag(1);
		billTypeButton2.setTag(2);
		billTypeButton3.setTag(3);
		
		this.sortButton1 = (Button) this.findViewById(R.id.btnSort1);
		this.sortButton2 = (Button) this.findViewById(R.id.btnSort2);
		
		// The first form is the one visible at start, matching the initially selected sort button.
		this.sortButton1.setSelected(true);
        counterLayout.setVisibility(View.VISIBLE);
        counterLayout2.setVisibility(View.GONE);
        
        this.secondBillTypeButton1 = (Button) this.findViewById(R.id.btnBillType21);
		this.secondBillTypeButton2 = (Button) this.findViewById(R.id.btnBillType22);
		this.secondBillTypeButton3 = (Button) this.findViewById(R.id.btnBillType23);
		secondBillTypeButton1.setTag(1);
		secondBillTypeButton2.setTag(2);
		secondBillTypeButton3.setTag(3);
		
		this.discountDateView2 = (TextView) findViewById(R.id.DiscountDate2);
		this.dueDateView2 = (TextView) findViewById(R.id.DueDate2);
		this.adjustDateEdit2 = (EditText) findViewById(R.id.AdjustDate2);
		this.clearAllButton2 = (Button) findViewById(R.id.btnClearAll2);
		this.calculateButton2 = (Button) findViewById(R.id.btnCalculate2);
		this.parValueEdit2 = (EditTextWithDel) findViewById(R.id.ParValue2);
		this.intrestTimeView2 = (TextView) findViewById(R.id.IntrestTime2);
		this.monthRateView2 = (TextView) findViewById(R.id.MonthRate2);
		this.yearRateView2 = (TextView) findViewById(R.id.YearRate2);
		
		this.feeTipView = (TextView) findViewById(R.id.FeeTip);
		this.check5Button = (Button) findViewById(R.id.btn_check5);
	}
	
	/**
	 * The due date is always rebuilt from the discount date: one year for type 1, and six months
	 * for types 2 and 3. Calendar.add clamps to the end of a shorter month, so day 31 plus six
	 * months into a 30-day month lands on day 30. The adjustment days are then refilled for the
	 * new due date.
	 */
	public void resetDate(){
		initBillType();
		dueCalendar.setTime(discountCalendar.getTime());
		if (this.billType == 1) dueCalendar.add(Calendar.YEAR, 1);
		else dueCalendar.add(Calendar.MONTH, 6);
		this.setDateString(dueDateView, dueCalendar);
		this.setAdjustDate(dueCalendar);
	}
	
	public void resetDate2(){
		initBillType2();
		dueCalendar2.setTime(discountCalendar2.getTime());
		if (this.billType2 == 1) dueCalendar2.add(Calendar.YEAR, 1);
		else dueCalendar2.add(Calendar.MONTH, 6);
		this.setDateString(dueDateView2, dueCalendar2);
		this.setAdjustDate2(dueCalendar2);
	}
	
	/**
	 * Replaces both calendars with new instances set to now, so the time of day on the discount
	 * and due dates is almost identical and whole-day differences survive the truncating division
	 * in toCalculate.
	 */
	public void initDate(){
		initBillType();
		discountCalendar = Calendar.getInstance();
		dueCalendar = Calendar.getInstance();
		if (this.billType == 1) dueCalendar.add(Calendar.YEAR, 1);
		else dueCalendar.add(Calendar.MONTH, 6);
		this.setDateString(discountDateView, discountCalendar);
		this.setDateString(dueDateView, dueCalendar);
		this.setAdjustDate(dueCalendar);
	}

	public void initDate2(){
		initBillType2();
		discountCalendar2 = Calendar.getInstance();
		dueCalendar2 = Calendar.getInstance();
		if (this.billType2 == 1) dueCalendar2.add(Calendar.YEAR, 1);
		else dueCalendar2.add(Calendar.MONTH, 6);
		this.setDateString(discountDateView2, discountCalendar2);
		this.setDateString(dueDateView2, dueCalendar2);
		this.setAdjustDate2(dueCalendar2);
	}

	/**
	 * Renders the date as year-MM-dd, zero-padding month and day. It then appends the weekday name
	 * and, when the date matches a holiday entry, that entry's i field, shown in red through
	 * Html.fromHtml.
	 */
	public void setDateString( TextView view, Calendar calendar){
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		String monthStr = String.valueOf(month + 1);
		if (monthStr.length() < 2) monthStr = "0" + monthStr;
		String dateStr = String.valueOf( date );
		if (dateStr.length() < 2) dateStr = "0" + dateStr;
		String showStr = "" + year + "-" + monthStr + "-" + dateStr;
		
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		String weekdayStr = weekdayNames[weekday - 1];
		
		HolidayType holiday = getHoliday(calendar);
		String holidayStr = holiday!=null? " " + holiday.i : "";
		view.setText(Html.fromHtml(showStr + " <font color='red'>" + weekdayStr + holidayStr + "</font>"));
	}
	
	public void setDateDiffString(){
		
		long diffDays = (dueCalendar.getTimeInMillis() - this.discountCalendar.getTimeInMillis()) / (1000 * 3600 * 24);
	}
	
    /**
     * Looks the day up in the settings using the yyyy-MM-dd key from getDateString. Returns null
     * when no settings are held.
     */
    public HolidayType getHoliday(Calendar cal){
        if (this.setting != null){
            String dateStr = getDateString(cal);
            return setting.hasDate(dateStr);
        }
        return null;
    }
		
	
	public void initBillType(){
		this.billTypeButton1.setSelected(this.billType == 1);
		this.billTypeButton2.setSelected(this.billType == 2);
		this.billTypeButton3.setSelected(this.billType == 3);
	}
	
	public void initBillType2(){
		this.secondBillTypeButton1.setSelected(this.billType2 == 1);
		this.secondBillTypeButton2.setSelected(this.billType2 == 2);
		this.secondBillTypeButton3.setSelected(this.billType2 == 3);
	}
	

	/**
	 * An empty or blank field yields 0.0 without calling the parser. The EditText overload is
	 * picked over the TextView one for edit fields because it is more specific; both behave the
	 * same.
	 */
	public Double getDoulbeFromEdit(EditText edit){
		Double num = 0.0;
		String str = edit.getText().toString();
		if (str.trim().length() > 0 ) num =  MsStringUtils.str2double(str);
		return num;
	}
	
	public Double getDoulbeFromEdit(TextView edit){
		Double num = 0.0;
		String str = edit.getText().toString();
		if (str.trim().length() > 0 ) num =  MsStringUtils.str2double(str);
		return num;
	}
	
	/**
	 * A matching holiday entry sets the adjustment text from e for types 1 and 2, or from p for
	 * type 3. Otherwise a Sunday due date gives 1 and a Saturday gives 2, or 4 and 5 for type 3,
	 * whose weekday base is 3; other weekdays give 0 or 3.
	 */
	public void setAdjustDate(Calendar calendar){
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		HolidayType holiday = getHoliday(calendar);
		if (holiday != null){
			if (billType == 1 || billType ==2) adjustDateEdit.setText(holiday.e);
			else adjustDateEdit.setText(holiday.p);
		} else {
			if (billType == 1 || billType ==2){
				if (weekday == Calendar.SUNDAY) adjustDateEdit.setText("1");
				else if (weekday == Calendar.SATURDAY) adjustDateEdit.setText("2");
				else adjustDateEdit.setText("0");
			}
			else {
				if (weekday == Calendar.SUNDAY) adjustDateEdit.setText("4");
				else if (weekday == Calendar.SATURDAY) adjustDateEdit.setText("5");
				else adjustDateEdit.setText("3");
			}
		}
	}
	
	public void setAdjustDate2(Calendar calendar){
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		HolidayType holiday = getHoliday(calendar);
		if (holiday != null){
			if (billType2 == 1 || billType2 ==2) adjustDateEdit2.setText(holiday.e);
			else adjustDateEdit2.setText(holiday.p);
		} else {
			if (billType2 == 1 || billType2 ==2){
				if (weekday == Calendar.SUNDAY) adjustDateEdit2.setText("1");
				else if (weekday == Calendar.SATURDAY) adjustDateEdit2.setText("2");
				else adjustDateEdit2.setText("0");
			}
			else {
				if (weekday == Calendar.SUNDAY) adjustDateEdit2.setText("4");
				else if (weekday == Calendar.SATURDAY) adjustDateEdit2.setText("5");
				else adjustDateEdit2.setText("3");
			}
		}
	}
	
	/**
	 * Produces the same year-MM-dd text as setDateString without the markup; it is the key format
	 * getHoliday passes to the settings lookup.
	 */
	public String getDateString( Calendar calendar){
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		String showStr = "" + year + "-";
		String monthStr = String.valueOf(month + 1);
		if (monthStr.length() < 2) showStr += "0" + monthStr + "-";
		else showStr += monthStr + "-";
		String dateStr = String.valueOf( date );
		if (dateStr.length() < 2) showStr += "0" + dateStr ;
		else showStr += dateStr;
		return showStr;
	}
	
	
	/**
	 * Types 0 and 1 map to the first form's discount and due dates, and 2 and 3 to the second
	 * form's; any other type returns null.
	 */
	public Dialog showDateDialog(int type){
		Dialog dateDialog = null;
		
		if (type == 0) dateDialog = this.createDiscountDateDialog();
		else if (type == 1) dateDialog = this.createDueDateDialog();
		else if (type == 2) dateDialog = this.createDiscountDateDialog2();
		else if (type == 3) dateDialog = this.createDueDateDialog2();
		
		return dateDialog;
	}

	private Dialog createDiscountDateDialog (){
		return new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int month, 
							int dayOfMonth) {
						// DatePicker months are 0-based, like Calendar.MONTH, so they are stored
						// unchanged. Changing the discount date leaves the due date and adjustment
						// days as they were; pressing a bill-type button rebuilds them from it.
						discountCalendar.set(Calendar.YEAR, year);
						discountCalendar.set(Calendar.MONTH, month);
						discountCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						setDateString(discountDateView, discountCalendar);
					}
				}, discountCalendar.get(Calendar.YEAR), discountCalendar.get(Calendar.MONTH),
				discountCalendar.get(Calendar.DAY_OF_MONTH));
	 }
	
	private Dialog createDueDateDialog (){
		return new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int month, 
							int dayOfMonth) {
						dueCalendar.set(Calendar.YEAR, year);
						dueCalendar.set(Calendar.MONTH, month);
						dueCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						setDateString(dueDateView, dueCalendar);
						// Picking a due date directly refreshes its adjustment days for the new
						// weekday or holiday.
						setAdjustDate(dueCalendar);
					}
				}, dueCalendar.get(Calendar.YEAR), dueCalendar.get(Calendar.MONTH),
				dueCalendar.get(Calendar.DAY_OF_MONTH));
	 }
	
	private Dialog createDiscountDateDialog2 (){
		return new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int month, 
							int dayOfMonth) {
						discountCalendar2.set(Calendar.YEAR, year);
						discountCalendar2.set(Calendar.MONTH, month);
						discountCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						setDateString(discountDateView2, discountCalendar2);
					}
				}, discountCalendar2.get(Calendar.YEAR), discountCalendar2.get(Calendar.MONTH),
				discountCalendar2.get(Calendar.DAY_OF_MONTH));
	 }
	
	private Dialog createDueDateDialog2 (){
		return new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int month, 
							int dayOfMonth) {
						dueCalendar2.set(Calendar.YEAR, year);
						dueCalendar2.set(Calendar.MONTH, month);
						dueCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						setDateString(dueDateView2, dueCalendar2);
						setAdjustDate2(dueCalendar2);
					}
				}, dueCalendar2.get(Calendar.YEAR), dueCalendar2.get(Calendar.MONTH),
				dueCalendar2.get(Calendar.DAY_OF_MONTH));
	 }
	
	
	public void toCalculate(boolean showError){
		String parStr       = this.parValueEdit.getText().toString().trim();
		String monthRateStr = this.monthRateEdit.getText().toString().trim();
		String yearRateStr  = this.yearRateEdit.getText().toString().trim();
		String discountDateStr = this.discountDateView.getText().toString().trim();
		String dueDateStr  = this.dueDateView.getText().toString().trim();
		String adjustDateStr  = this.adjustDateEdit.getText().toString().trim();
		
		// An empty face value counts as 0. An empty annual rate forces both rates to "0"; the
		// monthly string is used only in the log call below, and the interest uses the annual rate
		// alone.
		if (parStr.trim().length() == 0 ) parStr = "0";
		if (yearRateStr.trim().length() == 0){
			yearRateStr = "0";
			monthRateStr = "0";
		}
		
		if (discountDateStr.trim().length() == 0){
			if (showError) showMessage("请输入贴现日期");
			return ;
		}
		if (dueDateStr.trim().length() == 0){
			if (showError) showMessage("请输入到现日期");
			return ;
		}
		
		Date startDt = discountCalendar.getTime();
		Date endDt = dueCalendar.getTime();
		long diff = endDt.getTime() - startDt.getTime();
		// Truncating division by 86,400,000 ms gives whole days between the two calendars; due
		// dates before the discount date are rejected.
		int days = (int) (diff / (1000 * 60 * 60 * 24));
		if (days < 0) {
			if (showError) showMessage("“贴现日期”应早于“到期日期”");
			return;
		}
		// Only a calculation the user starts hides the keyboard, shows validation messages and
		// sends the log entry.
		if (showError) hideSoftInput(this.parValueEdit);

		Double parValueStd = MsStringUtils.str2double(parStr);
		Double rate = MsStringUtils.str2double(yearRateStr);

		int adjustDays = 0;
		if (adjustDateStr.trim().length() > 0) adjustDays = MsStringUtils.str2int(adjustDateStr);
		
		DecimalFormat decimalFormat = new DecimalFormat(",###,##0.00");
		// The adjustment text is added to the raw day count, and the total is what the interest
		// uses and what is displayed.
		days = days + adjustDays;
		this.intrestTimeView.setText("" + days);
		
		String feeStr = this.feeEdit.getText().toString();
		Double fee = 0d;
		if (feeStr.trim().length() > 0) fee = MsStringUtils.str2double(feeStr);
		
		// 五万内直扣: the fee is deducted once instead of per 100,000
		boolean check5 = parValueStd > 0 && parValueStd <= 5 && check5Button.getVisibility()== View.VISIBLE && check5Button.isSelected();
		// The face value is scaled by 10,000 and charged at the annual percent rate over a 360-day
		// year. For example, face 100 at 3.6 for 180 days gives 1,000,000*180*3.6/36000 = 18,000.
		// The fee then adds par/10 times the fee, so a fee of 20 gives 200 and 18,200 in total, or
		// just the fee once in the under-50,000 case.
		Double intrestVal = ( parValueStd * 10000 * days * rate)/36000;
		if (!check5) intrestVal += parValueStd / 10 * fee;
		else intrestVal += fee;
		
		
		this.discountIntrestView.setText("" + decimalFormat.format(intrestVal));
		// The net amount is the scaled face value minus interest and fee: 1,000,000 - 18,200 =
		// 981,800 in the example above.
		Double discountValue =  parValueStd * 10000 - intrestVal;
		this.discountAmountView.setText("" + decimalFormat.format(discountValue));

		//计算每十万贴息;
		if (parValueStd <= 0){
			this.discountRate = 0.0;
			this.discountPerView.setText("0.00");
		} else {
			// Interest per 100,000 is 10 * interest / face: 10*18,200/100 = 1,820. The
			// non-positive branch avoids dividing by zero.
			discountRate =(10 * intrestVal / parValueStd );
			this.discountPerView.setText("" + decimalFormat.format(discountRate));
		}
		
		if (showError) {
			// The log records 1 for bill types 1 and 2 and 0 for type 3. The request is made with
			// no callback, so its result is not handled here.
			int calcType = this.billType == 1 || this.billType == 2 ? 1 : 0;
			Api api = new Api(null, mApp);
			api.calc_log(parStr, yearRateStr, monthRateStr, discountDateStr, dueDateStr, adjustDateStr, feeStr, intrestTimeView.getText().toString(), discountIntrestView.getText().toString(), calcType);
		}
	}
	
	
	public void toCalculate2(boolean showError){
		String parStr     = this.parValueEdit2.getText().toString().trim();
		String discountDateStr = this.discountDateView2.getText().toString().trim();
		String dueDateStr  = this.dueDateView2.getText().toString().trim();
		String adjustDateStr  = this.adjustDateEdit2.getText().toString().trim();

		if (parStr.trim().length() == 0 ) parStr = "0";
		
		if (discountDateStr.trim().length() == 0){
			if (showError) showMessage("请输入贴现日期");
			return ;
		}
		if (dueDateStr.trim().length() == 0){
			if (showError) showMessage("请输入到现日期");
			return ;
		}
		
		Date startDt = discountCalendar2.getTime();
		Date endDt = dueCalendar2.getTime();
		long diff = endDt.getTime() - startDt.getTime();
		// Same whole-day count and validation as the first form, applied to the second form's
		// calendars; the adjustment days are added before the rates are derived.
		int days = (int) (diff / (1000 * 60 * 60 * 24));
		if (days < 0) {
			if (showError) showMessage("“贴现日期”应早于“到期日期”");
			return;
		}
		if (showError) hideSoftInput(this.parValueEdit2);

		Double parValueStd = MsStringUtils.str2double(parStr);

		int adjustDays = 0;
		if (adjustDateStr.trim().length() > 0) adjustDays = MsStringUtils.str2int(adjustDateStr);
		
		DecimalFormat decimalFormat = new DecimalFormat(",###,##0.00");
		days = days + adjustDays;
		this.intrestTimeView2.setText( days + " 天");
		
		if (days > 0){
			// Rates come from the entered value and the day count: 3 * value / (days * 10). For
			// example, 1800 over 180 days gives 5400/1800 = 3.00 per mille monthly and 3.60
			// percent annually. A total of zero days clears both results instead of dividing by
			// zero.
			Double monthRate = 3 * parValueStd / (days * 10);
			Double yearRate = monthRate * (1+0.2);
			this.monthRateView2.setText(decimalFormat.format(monthRate) + " \u2030");
			this.yearRateView2.setText(decimalFormat.format(yearRate) + " %");
		}
		else{
			this.monthRateView2.setText("");
			this.yearRateView2.setText("");
		}
		
	}
	
	/**
	 * Draws the view at its last measured size, so it must already have been laid out;
	 * Bitmap.createBitmap throws for a zero width or height.
	 */
	public static Bitmap convertViewToBitmap2(View view){  
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;  
    }  
	
	 public void showShare( Bitmap bitmap ) {
	        ShareSDK.initSDK(this);
	        OnekeyShare oks = new OnekeyShare();
	        if (bitmap != null) {
	        	// The image is compressed to one fixed file at the root of external storage, so
	        	// each share overwrites the previous one. QZone and Sina Weibo are then left out
	        	// of the share menu.
	        	String imgFile = Environment.getExternalStorageDirectory() + "/tmp_upload_share.jpg"; 
	        	ImageUtils.compressAndSaveBitmap(bitmap, imgFile);
	        	oks.setImagePath(imgFile);
	        }

	        oks.addHiddenPlatform(QZone.NAME);
	        oks.addHiddenPlatform(SinaWeibo.NAME);
	        // 启动分享GUI
	        oks.show(this);
	 }
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-evaluated on every resume, so returning from sign-in or the pay page updates which
		// screen shows.
		checkPermission();
	}
	

	@Override
	public void broadcastCallback() {
		
	}	
}
