/*
 * Shows a pull-to-refresh list for one item, whose id arrives in the intent extra
 * "intent.item.id". onCreate reads that extra and finishes the activity before any view is linked
 * when the id is missing or empty. Otherwise it links the views, binds the back button and builds
 * the list object with the id.
 */
package org.melvevan.huipiao.quote;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.list.QuoteReceiveDetailList;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteReceiveDetailListActivity extends FLActivity {

    public PullToRefreshListView receiveDetailListView;

    public String itemId = null;

    public ImageButton backButton;

    @Override
    public void bindListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void ensureUi() {

        // The list object is not stored in a field; it is built once per onCreate and is attached
        // through the view and activity it receives.
        new QuoteReceiveDetailList(
                receiveDetailListView, mActivity, itemId);
    }

    @Override
    public void linkUiVar() {
        backButton = (ImageButton) findViewById(R.id.navbar_back);

        receiveDetailListView = (PullToRefreshListView) findViewById(R.id.listviewReceiveDetail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = this.getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_receive_detail_list);

        Intent intent = getIntent();
        if (intent.hasExtra("intent.item.id")) {
            itemId = intent.getStringExtra("intent.item.id");
        }

        if (TextUtils.isEmpty(itemId)) {
            this.finish();
            // The return stops linkUiVar and ensureUi from running on an activity that is
            // finishing, which would otherwise build a list with no item id.
            return;
        }

        linkUiVar();

        bindListener();

        ensureUi();
    }

}
