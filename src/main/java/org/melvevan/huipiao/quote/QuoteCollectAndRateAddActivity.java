/*
 * A screen with two publishing forms switched by tabs: a collect form (bill type, accepter type,
 * rate, district, remark, contact) and a rate form (rate, today or tomorrow date, district,
 * remark, contact). onCreate runs linkUiVar, bindListener and ensureUi in that order; ensureUi
 * fills the date and registers filterReceiver. Picker fields start filter activities tagged with
 * an action code and a page code, and the picks come back as "broadcast.smartbarm.filter"
 * broadcasts, which the receiver routes by page code into the matching fields. Each submit button
 * gathers its form's fields and calls Api. callBack then shows the server message and closes the
 * screen, or shows an alert on failure.
 */
package org.melvevan.huipiao.quote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;

import java.util.ArrayList;
import java.util.Calendar;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.filter.FilterBillTypeActivity;
import org.melvevan.huipiao.filter.FilterCustomActivity;
import org.melvevan.huipiao.filter.FilterDistrictActivity;
import org.melvevan.huipiao.types.FilterType;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.utils.Preferences;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteCollectAndRateAddActivity extends FLActivity {

    public ImageButton backButton;

    public Button collectTabButton;
    public Button rateTabButton;

    public LinearLayout collectLayout;
    public LinearLayout rateLayout;

    public Button todayButton;
    public Button tomorrowButton;

    public EditText rate2Edit;
    public TextView dateText;

    public TextView district2Text;

    public EditText rateRemarkEdit;

    public EditText rateContactEdit;
    public EditText rateTelEdit;
    public EditText rateOrgEdit;

    public Button rateSubmitButton;

    public TextView billTypeText;

    public TextView accepterTypeText;

    public TextView expectTipText;

    public EditText rateEdit;

    public TextView district1Text;

    public EditText remarkEdit;

    public EditText contactEdit;
    public EditText telEdit;
    public EditText orgEdit;

    public Button commitButton;

    /**
     * Set by setupToDay to the current time or one day later; only its date part reaches dateText,
     * and the rate form submits that text.
     */
    public Calendar selectedDate = null;

    /**
     * Created and registered once in initReceiver and unregistered in removeReceiver; null means
     * it has not been registered yet.
     */
    public BroadcastReceiver filterReceiver = null;

    // 开票类型 1纸票 2电票
    public int billAttr = 0;
    // 开票类型 1银票 2商票
    public int billType = 0;
    // 接受方类型
    public FilterType customFilter = null;
    /**
     * Key and display strings from the city picker for the collect form. The keys are submitted
     * and the values are only shown in district1Text. Both stay null until a pick arrives.
     */
    public String district1Keys = null;
    public String district1Values = null;

    /**
     * The same pair for the rate form, filled only by broadcasts tagged with the rate page code.
     */
    public String district2Keys = null;
    public String district2Values = null;

    @Override
    public void bindListener() {
        // 顶部工具条绑定
        // 返回 回调
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The tabs change only selection and visibility, so text typed into the hidden form is
        // kept when switching.
        collectTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectTabButton.setSelected(true);
                rateTabButton.setSelected(false);
                collectLayout.setVisibility(View.VISIBLE);
                rateLayout.setVisibility(View.GONE);
            }
        });
        rateTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectTabButton.setSelected(false);
                rateTabButton.setSelected(true);
                collectLayout.setVisibility(View.GONE);
                rateLayout.setVisibility(View.VISIBLE);
            }
        });

        // Button selection and date text change together; setupToDay reads the clock again on each
        // click instead of reusing selectedDate.
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                todayButton.setSelected(true);

                tomorrowButton.setSelected(false);
                setupToDay(false);
            }
        });
        tomorrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                todayButton.setSelected(false);

                tomorrowButton.setSelected(true);
                setupToDay(true);
            }
        });

        district2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is started with startActivity, not for a result, so the pick returns
                // only through filterReceiver. PAGE_RATE_ADD routes it into the district2 fields.
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterDistrictActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_CITY);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_RATE_ADD);
                mActivity.startActivity(intent);
            }
        });

        district1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same city action as the rate form's picker; only the page code PAGE_COLLECT_ADD
                // sends the pick to district1 instead.
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterDistrictActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_CITY);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_COLLECT_ADD);
                mActivity.startActivity(intent);
            }
        });

        // 票据类型
        billTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterBillTypeActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_BILL_TYPE);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_COLLECT_ADD);
                mActivity.startActivity(intent);
            }
        });

        // 接受方类型
        accepterTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterCustomActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_ACCEPTER_TYPE);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_COLLECT_ADD);

                // The four options are built anew on each click and passed to the picker as a list
                // extra. The chosen FilterType comes back by broadcast as customFilter.
                ArrayList<FilterType> list = new ArrayList<>();
                list.add(new FilterType("国股", "1"));
                list.add(new FilterType("大城商", "2"));
                list.add(new FilterType("小城商", "3"));
                list.add(new FilterType("三农和其他", "4"));
                intent.putExtra("intent.melvevan.filter.customarray", list);

                mActivity.startActivity(intent);
            }
        });

        rateSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading layout shown here is dismissed by callBack. Field text is passed as
                // typed, and district2Keys is still null if no city was picked.
                showLoadingLayout("正在发布...");
                String rateValue = rate2Edit.getText().toString();
                String dateValue = dateText.getText().toString();
                String districtKeyValue = district2Keys;
                String remarkValue = rateRemarkEdit.getText().toString();
                String contactValue = rateContactEdit.getText().toString();
                String telValue = rateTelEdit.getText().toString();
                String orgValue = rateOrgEdit.getText().toString();

                Api api = new Api(callBack, mApp);
                api.quote_rate_add(rateValue,dateValue,districtKeyValue,remarkValue,contactValue,telValue,orgValue);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingLayout("正在发布...");
                // Concatenates two ints into one code; billType 1 and billAttr 2 give "12".
                // Nothing picked gives "00". A two-character code needs each value to stay a
                // single digit.
                String billTypeValue = "" + billType + billAttr;
                String rateValue = rateEdit.getText().toString();
                // Stays empty when no accepter type has been picked.
                String customTypeValue = "";
                if (customFilter != null) {
                    customTypeValue = customFilter.value;
                }
                // Null until the city picker has answered for the collect page.
                String district1ValueKeys = district1Keys;

                String remarkValue = remarkEdit.getText().toString();
                String contactValue = contactEdit.getText().toString();
                String telValue = telEdit.getText().toString();
                String orgValue = orgEdit.getText().toString();

                Api api = new Api(callBack, mApp);
                api.quote_collect_add(billTypeValue,customTypeValue,rateValue,district1ValueKeys,remarkValue,contactValue,telValue,orgValue);
            }
        });
    }

    // 初始化日期并注册筛选广播
    @Override
    public void ensureUi() {
        // The date is filled first, and setupToDay(false) matches todayButton, which linkUiVar
        // already marks as selected.
        setupToDay(false);
        initReceiver();
    }

    // 回调接收
    public void initReceiver() {
        // The null check keeps a repeated call from registering a second receiver.
        if (filterReceiver == null) {
            filterReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // 接收到广播
                    if (action.equals("broadcast.smartbarm.filter")) {
                        // Missing extras read as 0.
                        int actionValue = intent.getIntExtra("intent.melvevan.filter.action", 0);
                        int pageCode = intent.getIntExtra("intent.melvevan.filter.page", 0);

                        // Both forms' city pickers send FILTER_CITY, so the page code is what
                        // decides which form a pick belongs to.
                        if (pageCode == Preferences.REQUEST_CODE.PAGE_COLLECT_ADD) {
                            switch (actionValue) {
                                case Preferences.REQUEST_CODE.FILTER_BILL_TYPE:
                                    // 票据类型
                                    billAttr = intent.getIntExtra("intent.melvevan.filter.billattr", 0);
                                    billType = intent.getIntExtra("intent.melvevan.filter.billtype", 0);
                                    // Both extras are read before updateBillType, which shows a
                                    // label only when both are above zero.
                                    updateBillType();
                                    break;

                                case Preferences.REQUEST_CODE.FILTER_ACCEPTER_TYPE:
                                    // A missing extra sets customFilter to null. The label then
                                    // keeps its old title while the collect submit falls back to
                                    // an empty accepter value.
                                    customFilter = intent.getParcelableExtra("intent.melvevan.filter.custom.value");
                                    if (customFilter != null) {
                                        accepterTypeText.setText(customFilter.title);
                                    }
                                    break;

                                case Preferences.REQUEST_CODE.FILTER_CITY:
                                    // A missing extra yields null here, and setText then shows an
                                    // empty field.
                                    district1Keys = intent.getStringExtra("intent.melvevan.filter.citykeys");
                                    district1Values = intent.getStringExtra("intent.melvevan.filter.cityvalues");
                                    district1Text.setText(district1Values);
                                    break;
                            }
                        } else if (pageCode == Preferences.REQUEST_CODE.PAGE_RATE_ADD) {
                            // The rate form has only a city picker, so other actions tagged with
                            // this page are ignored.
                            if (actionValue == Preferences.REQUEST_CODE.FILTER_CITY) {
                                district2Keys = intent.getStringExtra("intent.melvevan.filter.citykeys");
                                district2Values = intent.getStringExtra("intent.melvevan.filter.cityvalues");
                                district2Text.setText(district2Values);
                            }
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast.smartbarm.filter");
            registerReceiver(filterReceiver, filter);
        }
    }

    // 关联UI 变量
    @Override
    public void linkUiVar() {
        // 顶部工具栏
        backButton = (ImageButton) findViewById(R.id.navbar_back);

        collectTabButton = (Button)findViewById(R.id.btnSortCollect);
        // Initial state: collect tab selected and shown, rate form hidden, and today selected to
        // match ensureUi's setupToDay(false).
        collectTabButton.setSelected(true);

        rateTabButton = (Button)findViewById(R.id.btnSortRate);

        collectLayout = (LinearLayout)findViewById(R.id.llayoutCollect);
        collectLayout.setVisibility(View.VISIBLE);

        rateLayout = (LinearLayout)findViewById(R.id.llayoutRate);
        rateLayout.setVisibility(View.GONE);

        todayButton = (Button)findViewById(R.id.btnTodayRate);
        todayButton.setSelected(true);
        tomorrowButton = (Button)findViewById(R.id.btnTomorrowRate);

        dateText = (TextView) findViewById(R.id.editDate);

        district1Text = (TextView) findViewById(R.id.editDistrict1);

        district2Text = (TextView) findViewById(R.id.editDistrict2);

        rate2Edit = (EditText) findViewById(R.id.editRate2);

        rateRemarkEdit = (EditText) findViewById(R.id.editRateRemark);

        rateContactEdit = (EditText) findViewById(R.id.editRateContact);
        rateTelEdit = (EditText) findViewById(R.id.editRateTel);
        rateOrgEdit = (EditText) findViewById(R.id.editRateOrg);

        rateSubmitButton = (Button) findViewById(R.id.btnRateSubmit);

        expectTipText = (TextView) findViewById(R.id.editExpectTip);
        billTypeText = (TextView) findViewById(R.id.editBillType);

        accepterTypeText = (TextView) findViewById(R.id.editAccepterType);
        rateEdit = (EditText) findViewById(R.id.editRate);

        remarkEdit = (EditText) findViewById(R.id.editRemark);

        contactEdit = (EditText) findViewById(R.id.editContact);
        telEdit = (EditText) findViewById(R.id.editTel);
        orgEdit = (EditText) findViewById(R.id.editOrg);

        commitButton = (Button) findViewById(R.id.btnSubmit);
    }

    // Activity 创建之后执行
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_collect_and_rate_add);
        // The order matters: bindListener uses the views found by linkUiVar, and ensureUi writes
        // to dateText, so either one run earlier throws NullPointerException.
        linkUiVar();
        bindListener();
        ensureUi();
    }

    // Activity注销的时候执行
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops filter broadcasts from reaching the fields of a destroyed screen.
        removeReceiver();
    }

    // 注销接收器
    public void removeReceiver() {
        // Skips unregistering when initReceiver never ran.
        if (filterReceiver != null) {
            unregisterReceiver(filterReceiver);
        }
    }

    // 显示今天 明天
    public void setupToDay(boolean isTomorrow) {
        selectedDate = Calendar.getInstance();
        if (isTomorrow) {
            // Calendar.add carries into month and year, so the last day of December plus one
            // becomes January 1 of the next year.
            selectedDate.add(Calendar.DAY_OF_YEAR, 1);
        }

        int mYear = selectedDate.get(Calendar.YEAR);// 获得年份
        int mMonth = selectedDate.get(Calendar.MONTH);// 获得月份
        int mDay = selectedDate.get(Calendar.DAY_OF_MONTH);// 获得日期

        // Calendar.MONTH is zero-based, hence the +1, and nothing is zero-padded: month index 2
        // and day 5 give "-3-5" after the year.
        String todayText = mYear + "-" + (mMonth + 1) + "-" + mDay;
        dateText.setText(todayText);
    }

    // 回调接收
    public CallBack callBack = new CallBack() {
        @Override
        public void onFailure(String msg) {
            // The screen stays open after a failure, so the user can correct the form and submit
            // again.
            super.onFailure(msg);
            dismissLoadingLayout();
            showAlert(msg);
        }

        @Override
        public void onSuccess(String msg) {
            Gson gson = new Gson();
            Successmsg successmsg = null;
            try {
                successmsg = gson.fromJson(msg, Successmsg.class);
                // If parsing throws or yields null, the exception is caught and only logged. The
                // screen still closes below, so any reply that reaches onSuccess ends the form.
                if (!TextUtils.isEmpty(successmsg.success_message)) {
                    showMessage(successmsg.success_message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            dismissLoadingLayout();
            finish();
        }
    };

    // 更新选项
    public void updateBillType() {
        String billTypeStr = "";
        // billAttr 2 with billType 1 sets the tip to "年利率%" and the label to "电票 银票". A value
        // outside 1 or 2 leaves its part blank, so billAttr 3 with billType 1 gives " 银票" with a
        // leading space and the tip unchanged.
        if (billAttr > 0 && billType > 0) {
            if (billAttr == 1) {
                // 纸票
                expectTipText.setText("月利率‰");
                billTypeStr = "纸票";
            } else if (billAttr == 2) {
                // 电票
                expectTipText.setText("年利率%");
                billTypeStr = "电票";
            }

            if (billType == 1) {
                billTypeStr += " 银票";
            } else if (billType == 2) {
                billTypeStr += " 商票";
            }
        }

        billTypeText.setText(billTypeStr);
    }
}
