/*
 * Shows quotes in two segments: a discount list, and a collect-and-rate pane that switches between
 * a collect list and a rate list. Filter choices are made in separate filter screens that are
 * started with an action code and a page code. The results come back as a broadcast, which the
 * receiver registered in ensureUi sorts into the matching pane's fields and labels. Collect and
 * rate results rerun their search at once, while discount choices wait for the panel's submit
 * button. Each list is built lazily: the discount list in onResume when logged in and the app asks
 * for a refresh, the collect list on the first switch to its segment, and the rate list on the
 * first tap of its sort button.
 */
package org.melvevan.huipiao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.melvevan.huipiao.filter.FilterBillTypeActivity;
import org.melvevan.huipiao.filter.FilterCustomActivity;
import org.melvevan.huipiao.filter.FilterDistrictActivity;
import org.melvevan.huipiao.list.QuoteCollectList;
import org.melvevan.huipiao.list.QuoteDiscountList;
import org.melvevan.huipiao.list.QuoteRateList;
import org.melvevan.huipiao.quote.QuoteCollectAndRateAddActivity;
import org.melvevan.huipiao.quote.QuoteContactListActivity;
import org.melvevan.huipiao.quote.QuoteDiscountAddActivity;
import org.melvevan.huipiao.quote.QuotePublishedActivity;
import org.melvevan.huipiao.types.FilterType;
import org.melvevan.huipiao.utils.Preferences;
import org.melvevan.huipiao.widget.FLActivity;

/**
 * 报价
 */
public class TabQuoteViewActivity extends FLActivity {

    public ImageButton backButton, addButton;
    public Button discountSegment, collectAndRateSegment, disableSegment;
    public LinearLayout mainLayout, signinLayout;
    public Button signinButton;
    // 菜单
    public RelativeLayout menuLayout;
    public View menuMask;
    public LinearLayout discountAddLayout, collectAndRateAddLayout, publishedLayout, contactLayout;
    // 折扣
    public LinearLayout discountLayout;
    public TextView discountFilterTips;
    public Button discountFilterButton;
    public ImageButton discountFilterClear;
    public PullToRefreshListView discountListView;
    public QuoteDiscountList discountList;
    // 查询条件A
    public LinearLayout discountFilterLayout;
    public LinearLayout discountDistrictLayout;
    public LinearLayout discountBillTypeLayout;
    public LinearLayout discountEndDateLayout;
    public LinearLayout discountAmountLayout;
    public TextView discountDistrictText;
    public TextView discountBillTypeText;
    public TextView discountEndDateText;
    public TextView discountAmountText;
    public Button discountFilterCancel;
    public Button discountFilterSubmit;
    // 收票准入和评级
    public LinearLayout collectAndRateLayout;
    public Button sortCollectButton, sortRateButton;
    public LinearLayout collectLayout, rateLayout;
    public PullToRefreshListView collectListView, rateListView;
    public QuoteCollectList collectList;
    public QuoteRateList rateList;
    // 查询条件B
    public Button collectDistrictFilter, collectBillTypeFilter, collectAccepterFilter;
    public Button rateDistrictFilter;

    /**
     * Created once by initReceiver and unregistered in onDestroy through removeReceiver. The null
     * check in initReceiver keeps a second call from registering a second receiver.
     */
    public BroadcastReceiver receiver = null;

    /**
     * Bill attribute and bill type codes for the discount and collect filters, filled from the
     * broadcast, with 0 meaning not chosen. Searches join them as type then attribute into
     * bill_info, so type 1 with attribute 2 gives "12", and nothing chosen gives "00".
     */
    public int discountBillAttr = 0;
    public int discountBillType = 0;
    public int collectBillAttr = 0;
    public int collectBillType = 0;

    /**
     * The keys are what the list searches receive, and the values are only display text. Collect
     * and rate values fall back to 全国 when the broadcast carries none; discount values are shown
     * exactly as sent.
     */
    public String discountCityKeys = null;
    public String discountCityValues = null;
    public String collectCityKeys = null;
    public String collectCityValues = null;
    public String rateCityKeys;
    public String rateCityValues = null;

    /**
     * Title and value pairs returned by FilterCustomActivity. Searches use the value and the
     * labels show the title; null means nothing has been chosen yet.
     */
    public FilterType discountEndDate = null;
    public FilterType discountAmount = null;
    public FilterType collectAccepterType = null;

    /**
     * Wires every click handler. The handlers read the view fields, so this must run after
     * linkUiVar has found them.
     */
    @Override
    public void bindListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hides the discount filter panel before toggling the menu, so the menu does not open on
        // top of that panel.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discountFilterLayout.setVisibility(View.GONE);
                if(menuLayout.getVisibility() == View.GONE) {
                    menuLayout.setVisibility(View.VISIBLE);
                } else {
                    menuLayout.setVisibility(View.GONE);
                }
            }
        });
        // The mask behind the menu closes it when the user taps outside the menu items.
        menuMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
            }
        });
        // Shown only in the logged-out layout; after signing in, onResume switches this screen to
        // the main layout.
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, SigninActivity.class);
                mActivity.startActivity(intent);
            }
        });
        // Shows the discount pane and hides the collect-and-rate pane, closing both the menu and
        // the discount filter panel on the way.
        discountSegment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountSegment.setSelected(true);
                collectAndRateSegment.setSelected(false);
                menuLayout.setVisibility(View.GONE);
                discountLayout.setVisibility(View.VISIBLE);
                collectAndRateLayout.setVisibility(View.GONE);
                discountFilterLayout.setVisibility(View.GONE);
            }
        });
        collectAndRateSegment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountSegment.setSelected(false);
                collectAndRateSegment.setSelected(true);
                menuLayout.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
                collectAndRateLayout.setVisibility(View.VISIBLE);
                discountFilterLayout.setVisibility(View.GONE);
                // The collect list is built only on the first switch to this segment and reused
                // afterwards. Until it exists, collect_search does nothing, but collect filter
                // fields still store their values for later searches.
                if (collectList == null) {
                    collectList = new QuoteCollectList(collectListView, mActivity, false);
                }
            }
        });
        // Each menu item opens its own screen and then hides the menu, so the menu is already
        // closed when the user comes back.
        discountAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, QuoteDiscountAddActivity.class);
                mActivity.startActivity(intent);
                menuLayout.setVisibility(View.GONE);
            }
        });
        collectAndRateAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, QuoteCollectAndRateAddActivity.class);
                mActivity.startActivity(intent);
                menuLayout.setVisibility(View.GONE);
            }
        });
        publishedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, QuotePublishedActivity.class);
                mActivity.startActivity(intent);
                menuLayout.setVisibility(View.GONE);
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, QuoteContactListActivity.class);
                mActivity.startActivity(intent);
                menuLayout.setVisibility(View.GONE);
            }
        });
        // Reruns the discount search with all four criteria null. The stored filter fields and the
        // panel labels keep their values, so the next submit applies the same choices again.
        discountFilterClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountFilterTips.setText("");
                discountFilterClear.setVisibility(View.GONE);
                if (discountList != null) {
                    discountList.Search(null, null, null, null);
                }
            }
        });
        // Only shows the panel; the labels still hold whatever choices were received earlier.
        discountFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountFilterLayout.setVisibility(View.VISIBLE);
            }
        });
        // A tap on the panel's background, outside its rows, closes it.
        discountFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountFilterLayout.setVisibility(View.GONE);
            }
        });
        // The filter screens are told the action and page codes as extras. The receiver routes the
        // returned broadcast by the action and page extras it carries, so these codes must match
        // the branches there. The district choice here is single rather than multiple.
        discountDistrictLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterDistrictActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_CITY);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_TAB_QUOTE_DISCOUNT);
                intent.putExtra("intent.melvevan.filter.ismultiple", false);
                mActivity.startActivity(intent);
            }
        });
        discountBillTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterBillTypeActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_BILL_TYPE);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_TAB_QUOTE_DISCOUNT);
                mActivity.startActivity(intent);
            }
        });
        // The end-date options go across as a list of FilterType title and value pairs. The one
        // chosen comes back as a parcelable, and its value, for example "3" for 3个月, is what
        // submit passes as end_date.
        discountEndDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterCustomActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_ENDDAY);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_TAB_QUOTE_DISCOUNT);
                ArrayList<FilterType> list = new ArrayList<FilterType>();
                list.add(new FilterType("1个月", "1"));
                list.add(new FilterType("3个月", "3"));
                list.add(new FilterType("6个月", "6"));
                list.add(new FilterType("9个月", "9"));
                list.add(new FilterType("12个月", "12"));
                intent.putExtra("intent.melvevan.filter.customarray", list);
                mActivity.startActivity(intent);
            }
        });
        // Amount options: the chosen value, "1" or "2", is what submit passes as min_amount.
        discountAmountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterCustomActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_AMOUNT);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_TAB_QUOTE_DISCOUNT);
                ArrayList<FilterType> list = new ArrayList<FilterType>();
                list.add(new FilterType("大票", "1"));
                list.add(new FilterType("小票", "2"));
                intent.putExtra("intent.melvevan.filter.customarray", list);
                mActivity.startActivity(intent);
            }
        });
        // Uses the same bill type screen as the discount panel but is tagged with the collect
        // page. The receiver therefore stores the result in the collect fields and reruns the
        // collect search at once.
        collectBillTypeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterBillTypeActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_BILL_TYPE);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_TAB_QUOTE_COLLECT);
                mActivity.startActivity(intent);
            }
        });
        // Accepter type options with values "1" to "4". The chosen value becomes accepter_type in
        // collect_search.
        collectAccepterFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterCustomActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_ACCEPTER_TYPE);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_TAB_QUOTE_COLLECT);
                ArrayList<FilterType> list = new ArrayList<FilterType>();
                list.add(new FilterType("国股", "1"));
                list.add(new FilterType("大城商", "2"));
                list.add(new FilterType("小城商", "3"));
                list.add(new FilterType("三农和其他", "4"));
                intent.putExtra("intent.melvevan.filter.customarray", list);
                mActivity.startActivity(intent);
            }
        });
        collectDistrictFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterDistrictActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_CITY);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_TAB_QUOTE_COLLECT);
                intent.putExtra("intent.melvevan.filter.ismultiple", false);
                mActivity.startActivity(intent);
            }
        });
        // The rate pane's only filter; its result reaches rate_search through the receiver's
        // rate-page branch.
        rateDistrictFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, FilterDistrictActivity.class);
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_CITY);
                intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_TAB_QUOTE_RATE);
                intent.putExtra("intent.melvevan.filter.ismultiple", false);
                mActivity.startActivity(intent);
            }
        });
        // Cancel only hides the panel. Choices already received stay in the fields and labels, and
        // the list is not searched again.
        discountFilterCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountFilterLayout.setVisibility(View.GONE);
            }
        });
        discountFilterSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the tip from the four labels in the order district, bill type, end date,
                // amount. A space is added when both the text collected so far and the next label
                // are non-empty. With all four set, this reads like "上海 纸票 银票 3个月 大票".
                String filters = discountDistrictText.getText().toString();
                if (!TextUtils.isEmpty(filters) && !TextUtils.isEmpty(discountBillTypeText.getText())) {
                    filters += " ";
                }
                filters += discountBillTypeText.getText().toString();
                if (!TextUtils.isEmpty(filters) && !TextUtils.isEmpty(discountEndDateText.getText())) {
                    filters += " ";
                }
                filters += discountEndDateText.getText().toString();
                if (!TextUtils.isEmpty(filters) && !TextUtils.isEmpty(discountAmountText.getText())) {
                    filters += " ";
                }
                filters += discountAmountText.getText().toString();
                // Shows the clear button even when all four labels are empty and the tip is
                // therefore blank.
                discountFilterClear.setVisibility(View.VISIBLE);
                discountFilterTips.setText(filters);
                discountFilterLayout.setVisibility(View.GONE);
                // With attribute 1 and type 2 chosen, this gives "21". It is never null, even with
                // nothing chosen.
                String bill_info = "" + discountBillType + discountBillAttr;
                // End date and amount are passed as null when no choice has been received.
                String end_date = null;
                if (discountEndDate != null) {
                    end_date = discountEndDate.value;
                }
                String min_amount = null;
                if (discountAmount != null) {
                    min_amount = discountAmount.value;
                }
                // The district criterion sent is the city keys, not the display values used in the
                // tip.
                discountList.Search(discountCityKeys, bill_info, end_date, min_amount);
            }
        });
        // Switches between the collect and rate lists inside the collect-and-rate pane.
        sortCollectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortCollectButton.setSelected(true);
                sortRateButton.setSelected(false);
                collectLayout.setVisibility(View.VISIBLE);
                rateLayout.setVisibility(View.GONE);
            }
        });
        sortRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortCollectButton.setSelected(false);
                sortRateButton.setSelected(true);
                collectLayout.setVisibility(View.GONE);
                rateLayout.setVisibility(View.VISIBLE);
                // Built lazily like the collect list. rate_search does nothing until it exists,
                // though rateCityKeys still stores the chosen value.
                if (rateList == null) {
                    rateList = new QuoteRateList(rateListView, mActivity, false);
                }
            }
        });
    }

    /**
     * Runs the collect search from the stored collect fields, building bill_info the same way as
     * the discount submit. The receiver calls it after every collect-page broadcast.
     */
    public void collect_search() {
        if (collectList != null) {
            String bill_info = "" + collectBillType + collectBillAttr;
            String accepter_type = null;
            if (collectAccepterType != null) {
                accepter_type = collectAccepterType.value;
            }
            collectList.Search(collectCityKeys, bill_info, accepter_type);
        }
    }

    /**
     * Only registers the filter receiver; onCreate calls it after the views are found and the
     * listeners are bound.
     */
    @Override
    public void ensureUi() {
        initReceiver();
    }

    /**
     * Registers an anonymous receiver for the filter action. The receiver writes to this
     * activity's fields and views, so it stays registered until onDestroy removes it.
     */
    public void initReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver () {
                @Override
                public void onReceive(Context arg0, Intent intent) {
                    // Only the filter action is handled. The page extra selects which pane's
                    // fields change, and the action extra selects which field.
                    if(intent.getAction().equals("broadcast.smartbarm.filter")) {
                        // pages: 1103 discount, 1104 collect, 1105 rate
                        // actions: 1020 bill type, 1021 accepter type, 1022 district, 1024 end date, 1025 amount
                        int action = intent.getIntExtra("intent.melvevan.filter.action", 0);
                        int page = intent.getIntExtra("intent.melvevan.filter.page", 0);
                        // Discount results only update fields and labels; the discount search does
                        // not run until the submit button is tapped.
                        if (page == Preferences.REQUEST_CODE.PAGE_TAB_QUOTE_DISCOUNT) {
                            switch (action) {
                                case Preferences.REQUEST_CODE.FILTER_CITY:
                                    // Keys and values are stored exactly as sent, so either may be
                                    // null. The district label shows the values.
                                    discountCityKeys = intent.getStringExtra("intent.melvevan.filter.citykeys");
                                    discountCityValues = intent.getStringExtra("intent.melvevan.filter.cityvalues");
                                    discountDistrictText.setText(discountCityValues);
                                    break;
                                case Preferences.REQUEST_CODE.FILTER_BILL_TYPE:
                                    // Stores both codes and then rebuilds the bill type label from
                                    // them through updateBillType.
                                    discountBillAttr = intent.getIntExtra("intent.melvevan.filter.billattr", 0);
                                    discountBillType = intent.getIntExtra("intent.melvevan.filter.billtype", 0);
                                    updateBillType();
                                    break;
                                case Preferences.REQUEST_CODE.FILTER_ENDDAY:
                                    // When the extra is absent, the stored choice becomes null but
                                    // the label still shows the previous title.
                                    discountEndDate = intent.getParcelableExtra("intent.melvevan.filter.custom.value");
                                    if (discountEndDate != null) {
                                        discountEndDateText.setText(discountEndDate.title);
                                    }
                                    break;
                                case Preferences.REQUEST_CODE.FILTER_AMOUNT:
                                    discountAmount = intent.getParcelableExtra("intent.melvevan.filter.custom.value");
                                    if (discountAmount != null) {
                                        discountAmountText.setText(discountAmount.title);
                                    }
                                    break;
                            }
                        } else if (page == Preferences.REQUEST_CODE.PAGE_TAB_QUOTE_COLLECT) {
                            switch (action) {
                                case Preferences.REQUEST_CODE.FILTER_CITY:
                                    collectCityKeys = intent.getStringExtra("intent.melvevan.filter.citykeys");
                                    collectCityValues = intent.getStringExtra("intent.melvevan.filter.cityvalues");
                                    // An empty value string means no city was chosen, so the
                                    // button reads 全国.
                                    if (TextUtils.isEmpty(collectCityValues)) {
                                        collectCityValues = "全国";
                                    }
                                    collectDistrictFilter.setText(collectCityValues);
                                    break;
                                case Preferences.REQUEST_CODE.FILTER_BILL_TYPE:
                                    collectBillAttr = intent.getIntExtra("intent.melvevan.filter.billattr", 0);
                                    collectBillType = intent.getIntExtra("intent.melvevan.filter.billtype", 0);
                                    updateBillType2();
                                    break;
                                case Preferences.REQUEST_CODE.FILTER_ACCEPTER_TYPE:
                                    // An empty title is replaced on the stored object itself, so
                                    // the button goes back to its default 承兑方 text while the value
                                    // still goes to the search.
                                    collectAccepterType = intent.getParcelableExtra("intent.melvevan.filter.custom.value");
                                    if (collectAccepterType != null) {
                                        if (TextUtils.isEmpty(collectAccepterType.title)) {
                                            collectAccepterType.title = "承兑方";
                                        }
                                        collectAccepterFilter.setText(collectAccepterType.title);
                                    }
                                    break;
                            }
                            // Reruns the collect search after every collect-page broadcast,
                            // whatever its action was.
                            collect_search();
                        } else if (page == Preferences.REQUEST_CODE.PAGE_TAB_QUOTE_RATE) {
                            // Only district results are read here, but rate_search runs after
                            // every rate-page broadcast.
                            if (action == Preferences.REQUEST_CODE.FILTER_CITY) {
                                rateCityKeys = intent.getStringExtra("intent.melvevan.filter.citykeys");
                                rateCityValues = intent.getStringExtra("intent.melvevan.filter.cityvalues");
                                if (TextUtils.isEmpty(rateCityValues)) {
                                    rateCityValues = "全国";
                                }
                                rateDistrictFilter.setText(rateCityValues);
                            }
                            rate_search();
                        }
                    }
                }
            };
            // Listens only for the filter action, matching the check at the top of onReceive.
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast.smartbarm.filter");
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Looks up every view and sets the starting state: the discount segment and pane are shown,
     * while the menu, filter panel and clear button are hidden. The collect sort is selected and
     * the rate pane is hidden.
     */
    @Override
    public void linkUiVar() {
        backButton = (ImageButton) findViewById(R.id.navbar_back);
        addButton = (ImageButton) findViewById(R.id.navbar_add);
        discountSegment = (Button) findViewById(R.id.btnSegmentDiscount);
        discountSegment.setSelected(true);
        collectAndRateSegment = (Button) findViewById(R.id.btnSegmentCollectAndRate);
        collectAndRateSegment.setSelected(false);
        disableSegment = (Button) findViewById(R.id.btnSegmentDisAble);
        mainLayout = (LinearLayout) findViewById(R.id.llayoutMain);
        signinLayout = (LinearLayout) findViewById(R.id.llayoutSignin);
        signinButton = (Button) findViewById(R.id.btnSignin);
        menuLayout = (RelativeLayout) findViewById(R.id.rlayoutMenu);
        menuLayout.setVisibility(View.GONE);
        menuMask = findViewById(R.id.viewMenuMask);
        discountAddLayout = (LinearLayout) findViewById(R.id.llayoutDiscountAdd);
        collectAndRateAddLayout = (LinearLayout) findViewById(R.id.llayoutCollectAndRateAdd);
        publishedLayout = (LinearLayout) findViewById(R.id.llayoutPublished);
        contactLayout = (LinearLayout) findViewById(R.id.llayoutContact);
        discountLayout = (LinearLayout) findViewById(R.id.llayoutDiscount);
        discountLayout.setVisibility(View.VISIBLE);
        discountFilterClear = (ImageButton) findViewById(R.id.ibtnDiscountFilterClear);
        discountFilterClear.setVisibility(View.GONE);
        discountFilterTips = (TextView) findViewById(R.id.txtDiscountFilterTips);
        discountFilterTips.setText("");
        discountFilterButton = (Button) findViewById(R.id.btnDiscountFilter);
        discountListView = (PullToRefreshListView) findViewById(R.id.listviewQuoteDiscount);
        discountFilterLayout = (LinearLayout) findViewById(R.id.llayoutDiscountFilter);
        discountFilterLayout.setVisibility(View.GONE);
        discountDistrictLayout = (LinearLayout) findViewById(R.id.llayoutDiscountFilterDistrict);
        discountBillTypeLayout = (LinearLayout) findViewById(R.id.llayoutDiscountFilterBillType);
        discountEndDateLayout = (LinearLayout) findViewById(R.id.llayoutDiscountFilterEndDate);
        discountAmountLayout = (LinearLayout) findViewById(R.id.llayoutDiscountFilterAmount);
        discountDistrictText = (TextView) findViewById(R.id.txtDiscountFilterDistrict);
        discountBillTypeText = (TextView) findViewById(R.id.txtDiscountFilterBillType);
        discountEndDateText = (TextView)findViewById(R.id.txtDiscountFilterEndDate);
        discountAmountText = (TextView) findViewById(R.id.txtDiscountFilterAmount);
        discountFilterCancel = (Button) findViewById(R.id.btnDiscountFilterCancel);
        discountFilterSubmit = (Button) findViewById(R.id.btnDiscountFilterSubmit);
        collectAndRateLayout = (LinearLayout) findViewById(R.id.llayoutCollectAndRate);
        collectAndRateLayout.setVisibility(View.GONE);
        sortCollectButton = (Button) findViewById(R.id.btnSortCollect);
        sortCollectButton.setSelected(true);
        sortRateButton = (Button) findViewById(R.id.btnSortRate);
        collectLayout = (LinearLayout) findViewById(R.id.llayoutCollect);
        collectLayout.setVisibility(View.VISIBLE);
        rateLayout = (LinearLayout) findViewById(R.id.llayoutRate);
        rateLayout.setVisibility(View.GONE);
        collectListView = (PullToRefreshListView) findViewById(R.id.listviewQuoteCollect);
        rateListView = (PullToRefreshListView) findViewById(R.id.listviewQuoteRate);
        collectDistrictFilter = (Button) findViewById(R.id.btnCollectFilterDistrict);
        collectBillTypeFilter = (Button) findViewById(R.id.btnCollectFilterBillType);
        collectAccepterFilter = (Button) findViewById(R.id.btnCollectFilterAccepterType);
        rateDistrictFilter = (Button) findViewById(R.id.btnRateFilterDistrict);
    }

    /**
     * TAG is set before super.onCreate runs. The views must be linked before bindListener and
     * ensureUi, because the listeners and the receiver use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = this.getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_quote);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    /**
     * Unregisters the receiver so that no filter broadcast reaches this activity after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the filter panel open only closes the panel. Any other back press ends the
        // screen through finish(), and other keys are passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && discountFilterLayout.getVisibility() == View.VISIBLE) {
            discountFilterLayout.setVisibility(View.GONE);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void broadcastCallback() {
    }

    /**
     * Login state is checked on every resume, so coming back from SigninActivity swaps the sign-in
     * layout for the main one. When logged in, the discount list is built only if the app's
     * needRefreshQuote flag is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mApp.isLogged()) {
            mainLayout.setVisibility(View.VISIBLE);
            signinLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            disableSegment.setVisibility(View.GONE);
            if (mApp.needRefreshQuote) {
                updateInfo();
            }
        }
        else {
            mainLayout.setVisibility(View.GONE);
            signinLayout.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            disableSegment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches the rate list by the stored city keys. It does nothing before the rate list is
     * built on the first tap of the rate sort button.
     */
    public void rate_search() {
        if (rateList != null) {
            rateList.Search(rateCityKeys);
        }
    }

    /**
     * Unregisters only if initReceiver has created the receiver; the field keeps its reference
     * afterwards.
     */
    public void removeReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Builds the discount bill type label only when both codes are above 0; for example, attribute
     * 2 with type 1 gives "电票 银票". A code other than 1 or 2 adds no word, so attribute 3 with type
     * 1 gives " 银票". With either code unset the label is empty, and the submit tip then skips it.
     */
    public void updateBillType() {
        String billType = "";
        if (discountBillAttr > 0 && discountBillType > 0) {
            if (discountBillAttr == 1) {
                billType = "纸票";
            }
            else if (discountBillAttr == 2) {
                billType = "电票";
            }
            if (discountBillType == 1) {
                billType += " 银票";
            }
            else if (discountBillType == 2) {
                billType += " 商票";
            }
        }
        discountBillTypeText.setText(billType);
    }

    /**
     * Same mapping as updateBillType but for the collect button. It starts from 票据类型, so the
     * button reads 票据类型 again when either code is 0.
     */
    public void updateBillType2() {
        String billType = "票据类型";
        if (collectBillAttr > 0 && collectBillType > 0) {
            if (collectBillAttr == 1) {
                billType = "纸票";
            }
            else if (collectBillAttr == 2) {
                billType = "电票";
            }
            if (collectBillType == 1) {
                billType += " 银票";
            }
            else if (collectBillType == 2) {
                billType += " 商票";
            }
        }
        collectBillTypeFilter.setText(billType);
    }

    /**
     * Builds the discount list once and clears the app's refresh flag at that moment. Once the
     * list exists, later calls change nothing, including the flag.
     */
    public void updateInfo() {
        if (discountList == null) {
            mApp.needRefreshQuote = false;
            discountList = new QuoteDiscountList(discountListView, mActivity, false);
        }
    }
}
