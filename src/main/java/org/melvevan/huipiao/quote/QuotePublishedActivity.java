/*
 * Switches among three pull-to-refresh lists by means of three selector buttons. Each list object
 * is built the first time its tab is chosen and is then kept for later switches. onCreate inflates
 * the layout, then calls linkUiVar, bindListener and ensureUi in that order, because the listeners
 * and updateInfo use the view fields that linkUiVar fills. updateInfo is the only method that
 * changes button selection and list visibility, so the two always stay in step; ensureUi opens on
 * the first tab.
 */
package org.melvevan.huipiao.quote;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.list.QuoteCollectList;
import org.melvevan.huipiao.list.QuoteDiscountList;
import org.melvevan.huipiao.list.QuoteRateList;
import org.melvevan.huipiao.widget.FLActivity;

// 已发布的报价列表，分三个标签页显示
public class QuotePublishedActivity extends FLActivity {

    /**
     * Each view is handed to one list object, and only the view for the selected tab is VISIBLE at
     * any time.
     */
    public PullToRefreshListView discountListView, collectListView, rateListView;

    public Button sortDiscountButton, sortCollectButton, sortRateButton;

    /**
     * Together with collectList and rateList, stays null until its tab is first selected;
     * updateInfo then creates it once and reuses it, so switching back to a tab does not rebuild
     * its list.
     */
    public QuoteDiscountList discountList;

    public QuoteCollectList collectList;

    public QuoteRateList rateList;

    public ImageButton backButton;

    @Override
    public void bindListener() {
        // The three sort buttons pass codes 1, 2 and 3 to updateInfo for the discount, collect and
        // rate tabs; the back button simply finishes the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        sortDiscountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateInfo(1);
            }
        });

        sortCollectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateInfo(2);
            }
        });

        sortRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateInfo(3);
            }
        });

    }

    @Override
    public void ensureUi() {
        // Starting on tab 1 also creates discountList, so the first list is populated before the
        // user taps anything.
        updateInfo(1);
    }

    @Override
    public void linkUiVar() {
        backButton = (ImageButton) findViewById(R.id.navbar_back);

        sortDiscountButton = (Button) findViewById(R.id.btnSortDiscount);
        sortCollectButton = (Button) findViewById(R.id.btnSortCollect);
        sortRateButton = (Button) findViewById(R.id.btnSortRate);

        discountListView = (PullToRefreshListView) findViewById(R.id.listview1);
        collectListView = (PullToRefreshListView) findViewById(R.id.listview2);
        rateListView = (PullToRefreshListView) findViewById(R.id.listview3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = this.getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_published);

        // Must run before bindListener and ensureUi; both dereference the button and list fields,
        // which are null until this call assigns them.
        linkUiVar();

        bindListener();

        ensureUi();
    }

    /**
     * Accepts 1 to 3; any other value matches no branch and leaves selection, visibility and list
     * objects as they were. For example, updateInfo(2) selects only the collect button, creates
     * collectList if it is still null, shows listview2 and hides listview1 and listview3.
     */
    public void updateInfo(int sortType) {
        // 正在切换哪个 Tab
        if (sortType == 1) {
            sortDiscountButton.setSelected(true);
            sortCollectButton.setSelected(false);
            sortRateButton.setSelected(false);
        } else if (sortType == 2) {
            sortDiscountButton.setSelected(false);
            sortCollectButton.setSelected(true);
            sortRateButton.setSelected(false);
        } else if (sortType == 3) {
            sortDiscountButton.setSelected(false);
            sortCollectButton.setSelected(false);
            sortRateButton.setSelected(true);
        }

        if (sortType == 1) {
            // 第一次初始化
            if (discountList == null) {

                discountList = new QuoteDiscountList(discountListView,
                        mActivity, true);
            }

            // GONE rather than INVISIBLE takes the hidden lists out of layout, so the visible list
            // gets the full area.
            discountListView.setVisibility(View.VISIBLE);
            collectListView.setVisibility(View.GONE);
            rateListView.setVisibility(View.GONE);
        } else if (sortType == 2) {
            // 第一次初始化
            if (collectList == null) {
                collectList = new QuoteCollectList(collectListView, mActivity,
                        true);
            }

            discountListView.setVisibility(View.GONE);
            collectListView.setVisibility(View.VISIBLE);
            rateListView.setVisibility(View.GONE);
        } else if (sortType == 3) {
            // 第一次初始化
            if (rateList == null) {
                rateList = new QuoteRateList(rateListView, mActivity, true);
            }

            discountListView.setVisibility(View.GONE);
            collectListView.setVisibility(View.GONE);
            rateListView.setVisibility(View.VISIBLE);
        }
    }

}
