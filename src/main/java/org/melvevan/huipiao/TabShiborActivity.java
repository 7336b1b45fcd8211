/*
 * Shows three switchable panels, each backed by a pull-to-refresh list, with day navigation for
 * the first panel and three filters for the third. onCreate runs linkUiVar, bindListener and then
 * ensureUi. ensureUi builds the first list and registers the filter receiver. The other two lists
 * are built on the first tap of their tab. The before and after buttons and the date picker share
 * the date, year, month and day fields and call shiborList.refresh with a yyyy-MM-dd string. The
 * filter buttons open FilterCustomActivity with options taken from shiborBasicList. The choice
 * comes back as a broadcast, which stores it in orgname, quotetype or term and reruns
 * shiborBasicList.search; onDestroy unregisters that receiver.
 */
package org.melvevan.huipiao;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.melvevan.huipiao.filter.FilterCustomActivity;
import org.melvevan.huipiao.list.ShiborBasicList;
import org.melvevan.huipiao.list.ShiborList;
import org.melvevan.huipiao.list.ShiborTranList;
import org.melvevan.huipiao.types.FilterType;
import org.melvevan.huipiao.types.ShiBorBasicResponse;
import org.melvevan.huipiao.utils.Preferences;
import org.melvevan.huipiao.widget.FLActivity;

public class TabShiborActivity extends FLActivity {
    public ImageButton backButton;

    /**
     * Each tab button is paired with the content layout of the same number; the click handlers
     * keep exactly one button selected and one layout visible.
     */
    public Button sortShibor1Button;
    public LinearLayout content1Layout;

    public Button sortShibor2Button;
    public LinearLayout content2Layout;

    public Button sortShibor3Button;
    public LinearLayout content3Layout;

    public Button beforeButton;
    public Button afterButton;
    public TextView dateText;

    /**
     * One list view per panel, in the same order as the tab buttons.
     */
    public PullToRefreshListView shiborListView = null;
    public PullToRefreshListView shiborTranListView = null;
    public PullToRefreshListView shiborBasicListView = null;
    /**
     * Only shiborList is created at startup, in ensureUi; the other two remain null until their
     * tab is first tapped.
     */
    public ShiborList shiborList = null;
    public ShiborTranList shiborTranList = null;
    public ShiborBasicList shiborBasicList = null;

    public Button orgFilterButton;
    public Button quoteTypeFilterButton;
    public Button termFilterButton;

    /**
     * date stays null until the first step or pick. year, month and day hold the last shown day,
     * with month 0-based as Calendar.MONTH uses it.
     */
    public String date = null;
    public int year = 0;
    public int month = 0;
    public int day = 0;

    /**
     * Created and registered at most once, in initReceiver.
     */
    public BroadcastReceiver filterReceiver = null;

    /**
     * The current filter values, null until chosen; all three are passed together on every search.
     */
    public String orgname = null;
    public String quotetype = null;
    public String term = null;

    @Override
    public void ensureUi() {
        // Runs after bindListener, so shiborList is still null while the listeners are bound; the
        // date handlers check for null before refreshing.
        shiborList = new ShiborList(shiborListView, mActivity);
        initReceiver();
    }

    @Override
    public void linkUiVar() {
        backButton = (ImageButton) findViewById(R.id.navbar_back);

        sortShibor1Button = (Button) findViewById(R.id.btnSortShibor1);
        // Sets the starting state: tab 1 is selected with its content visible, and the other two
        // are deselected and hidden.
        sortShibor1Button.setSelected(true);

        content1Layout = (LinearLayout) findViewById(R.id.llayoutContent1);
        content1Layout.setVisibility(View.VISIBLE);

        sortShibor2Button = (Button) findViewById(R.id.btnSortShibor2);
        sortShibor2Button.setSelected(false);

        content2Layout = (LinearLayout) findViewById(R.id.llayoutContent2);
        content2Layout.setVisibility(View.GONE);

        sortShibor3Button = (Button) findViewById(R.id.btnSortShibor3);
        sortShibor3Button.setSelected(false);

        content3Layout = (LinearLayout) findViewById(R.id.llayoutContent3);
        content3Layout.setVisibility(View.GONE);

        beforeButton = (Button) findViewById(R.id.btnBefore);
        afterButton = (Button) findViewById(R.id.btnAfter);

        dateText = (TextView) findViewById(R.id.textDate);

        shiborListView = (PullToRefreshListView) findViewById(R.id.listviewShibor);

        shiborTranListView = (PullToRefreshListView) findViewById(R.id.listviewShiborTran);

        shiborBasicListView = (PullToRefreshListView) findViewById(R.id.listviewShiborBasic);

        orgFilterButton = (Button) findViewById(R.id.btnShiborFilterOrg);

        quoteTypeFilterButton = (Button) findViewById(R.id.btnShiborFilterQuoteType);

        termFilterButton = (Button) findViewById(R.id.btnShiborFilterTerm);

    }

    @Override
    public void bindListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // change shibor button
        sortShibor1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static getters return this activity's own fields, so this is equivalent to
                // setting the fields directly.
                getSortShibor1Button(TabShiborActivity.this).setSelected(true);
                getSortShibor2Button(TabShiborActivity.this).setSelected(false);
                getSortShibor3Button(TabShiborActivity.this).setSelected(false);

                getContent1Layout(TabShiborActivity.this).setVisibility(View.VISIBLE);
                getContent2Layout(TabShiborActivity.this).setVisibility(View.GONE);
                getContent3Layout(TabShiborActivity.this).setVisibility(View.GONE);
            }
        });

        sortShibor2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSortShibor1Button(TabShiborActivity.this).setSelected(false);
                getSortShibor2Button(TabShiborActivity.this).setSelected(true);
                getSortShibor3Button(TabShiborActivity.this).setSelected(false);
                getContent1Layout(TabShiborActivity.this).setVisibility(View.GONE);
                getContent2Layout(TabShiborActivity.this).setVisibility(View.VISIBLE);
                getContent3Layout(TabShiborActivity.this).setVisibility(View.GONE);

                // Building the list on first tap defers its creation until the panel is actually
                // shown.
                if (shiborTranList == null) {
                    shiborTranList = new ShiborTranList(shiborTranListView, mActivity);
                }
            }
        });

        sortShibor3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSortShibor1Button(TabShiborActivity.this).setSelected(false);
                getSortShibor2Button(TabShiborActivity.this).setSelected(false);
                getSortShibor3Button(TabShiborActivity.this).setSelected(true);
                getContent1Layout(TabShiborActivity.this).setVisibility(View.GONE);
                getContent2Layout(TabShiborActivity.this).setVisibility(View.GONE);
                getContent3Layout(TabShiborActivity.this).setVisibility(View.VISIBLE);

                if (shiborBasicList == null) {
                    shiborBasicList = new ShiborBasicList(shiborBasicListView, mActivity);
                }
            }
        });

        // before button
        beforeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // With no date yet, stepping starts from today; otherwise it starts from the
                // stored year, month and day.
                if (TextUtils.isEmpty(date)) {
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                // set date format
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                // before a day
                calendar.add(Calendar.DAY_OF_MONTH, -1);

                // The fields are read back after add so that rollover is captured: stepping back
                // from day 1 of month 0 yields month 11 of the previous year, day 31.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                // get new date

                date = dateFormat.format(calendar.getTime());

                if (shiborList != null) {
                    // The label shows the new date with a querying suffix before the list is asked
                    // to refresh for that date.
                    updateDate(date + " 查询中...");
                    shiborList.refresh(date);
                }
            }
        });

        // after button
        afterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                if (TextUtils.isEmpty(date)) {
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                // set date format
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                // next day
                calendar.add(Calendar.DAY_OF_MONTH, 1);

                // The same read-back handles forward rollover: stepping ahead from day 31 of month
                // 11 yields day 1 of month 0 in the next year.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                // get new date

                date = dateFormat.format(calendar.getTime());

                if (shiborList != null) {
                    updateDate(date + " 查询中...");
                    shiborList.refresh(date);
                }
            }
        });

        // show a date dialog
        final Calendar calendar = Calendar.getInstance();
        // This calendar and format are created once, when listeners are bound, and shared by every
        // dialog opening, so the calendar keeps the last picked day.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a date, the fields are seeded from the shared calendar, which still
                // holds the time at bind until the first pick.
                if (TextUtils.isEmpty(date)) {
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                // DatePickerDialog takes a 0-based month, matching the value stored from
                // Calendar.MONTH.
                new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedyear,
                                          int selectedmonth, int selectedday) {
                        calendar.set(Calendar.YEAR, selectedyear);
                        calendar.set(Calendar.MONTH, selectedmonth);
                        calendar.set(Calendar.DAY_OF_MONTH, selectedday);

                        // Storing the pick in the fields makes later before and after steps start
                        // from the chosen day.
                        year = selectedyear;
                        month = selectedmonth;
                        day = selectedday;

                        // get new date
                        date = dateFormat.format(calendar.getTime());

                        if (shiborList != null) {
                            updateDate(date + " 查询中...");
                            shiborList.refresh(date);
                        }
                    }

                }, year, month, day).show();
            }
        });


        // filter listener
        orgFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes 1, 2 and 3 select the organisation, quote-type and term options in
                // gotoFilter.
                gotoFilter(1);
            }
        });

        quoteTypeFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFilter(2);
            }
        });

        termFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFilter(3);
            }
        });
    }

    // open the custom filter page: 1 = organisation, 2 = quote type, 3 = term
    public void gotoFilter(int which) {
        ShiBorBasicResponse.SirBorBasicFilter filter = null;
        // Requires shiborBasicList, which is built on the first tap of tab 3, and opens nothing
        // while its shiborData has not arrived.
        if (shiborBasicList.shiborData == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(mActivity, FilterCustomActivity.class);
        // The page extra marks this screen; the receiver ignores filter broadcasts that carry any
        // other page code.
        intent.putExtra("intent.melvevan.filter.page", Preferences.REQUEST_CODE.PAGE_SHIBOR_BASIC);
        ArrayList<FilterType> arrayList = new ArrayList<FilterType>();
        // If the filter or the selected option list is null, no action extra is put and the filter
        // page is opened with an empty list.
        if (which == 1) {
            filter = shiborBasicList.shiborData.filter;
            if (filter != null && filter.orgname != null) {
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_ORG);
                arrayList.addAll(shiborBasicList.shiborData.filter.orgname);
            }
        } else if (which == 2) {
            filter = shiborBasicList.shiborData.filter;
            if (filter != null && filter.quotetype != null) {
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_QUOTE_TYPE);
                arrayList.addAll(shiborBasicList.shiborData.filter.quotetype);
            }
        } else if (which == 3) {
            filter = shiborBasicList.shiborData.filter;
            if (filter != null && filter.term != null) {
                intent.putExtra("intent.melvevan.filter.action", Preferences.REQUEST_CODE.FILTER_TERM);
                arrayList.addAll(shiborBasicList.shiborData.filter.term);
            }
        }
        // The list is passed as a parcelable extra, since FilterType is read back with
        // getParcelableExtra in the receiver.
        intent.putExtra("intent.melvevan.filter.customarray", arrayList);
        mActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TAG is set before super.onCreate, as in the other tab screens.
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_tab_shibor);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    public void initReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (filterReceiver == null) {
            filterReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("broadcast.smartbarm.filter")) {
                        FilterType filterType = null;
                        int filterAction = intent.getIntExtra("intent.melvevan.filter.action", 0);
                        int page = intent.getIntExtra("intent.melvevan.filter.page", 0);
                        // Broadcasts carrying the same action but a different page code leave the
                        // filters and list unchanged.
                        if (page == Preferences.REQUEST_CODE.PAGE_SHIBOR_BASIC) {
                            switch (filterAction) {
                                case Preferences.REQUEST_CODE.FILTER_ORG:
                                    filterType = intent.getParcelableExtra("intent.melvevan.filter.custom.value");
                                    if (filterType != null) {
                                        orgname = filterType.value;
                                        // A blank title gets the default label for that filter
                                        // before toString, so the button text always carries a
                                        // label.
                                        if (TextUtils.isEmpty(filterType.title)) {
                                            filterType.title = "机构名称";
                                        }
                                        orgFilterButton.setText(filterType.toString());
                                    }
                                    break;
                                case Preferences.REQUEST_CODE.FILTER_QUOTE_TYPE:
                                    filterType = intent.getParcelableExtra("intent.melvevan.filter.custom.value");
                                    if (filterType != null) {
                                        quotetype = filterType.value;
                                        if (TextUtils.isEmpty(filterType.title)) {
                                            filterType.title = "报价类型";
                                        }
                                        quoteTypeFilterButton.setText(filterType.toString());
                                    }
                                    break;
                                case Preferences.REQUEST_CODE.FILTER_TERM:
                                    filterType = intent.getParcelableExtra("intent.melvevan.filter.custom.value");
                                    if (filterType != null) {
                                        term = filterType.value;
                                        if (TextUtils.isEmpty(filterType.title)) {
                                            filterType.title = "期限";
                                        }
                                        termFilterButton.setText(filterType.toString());
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // refresh shibor
                            if (shiborBasicList != null) {
                                // The search always passes all three stored values, so changing
                                // one filter keeps the other two; it also runs when the action
                                // code matches no case.
                                shiborBasicList.search(orgname, quotetype, term);
                            }
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("broadcast.smartbarm.filter");
            // The receiver stays registered until onDestroy calls removeReceiver.
            registerReceiver(filterReceiver, intentFilter);
        }
    }

    public void removeReceiver() {
        // Unregisters only if initReceiver has created the receiver.
        if (filterReceiver != null) {
            unregisterReceiver(filterReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeReceiver();
    }

    /**
     * The static accessors simply return the given activity's fields and are used by the tab click
     * handlers.
     */
    public static Button getSortShibor1Button(TabShiborActivity activity) {
        return activity.sortShibor1Button;
    }

    public static Button getSortShibor2Button(TabShiborActivity activity) {
        return activity.sortShibor2Button;
    }

    public static Button getSortShibor3Button(TabShiborActivity activity) {
        return activity.sortShibor3Button;
    }

    public static LinearLayout getContent1Layout(TabShiborActivity activity) {
        return activity.content1Layout;
    }

    public static LinearLayout getContent2Layout(TabShiborActivity activity) {
        return activity.content2Layout;
    }

    public static LinearLayout getContent3Layout(TabShiborActivity activity) {
        return activity.content3Layout;
    }

    /**
     * Writes only the label; callers append a querying suffix to the date before passing it in.
     */
    public void updateDate(String text) {
        dateText.setText(text);
    }
}
