/*
 * Shows two pull-to-refresh lists of quotes, one for sent and one for received, on a single screen
 * with two buttons acting as tabs. Only one list is visible at a time, and the button over it is
 * marked selected. The send list is filled as soon as the screen is created, while the receive
 * list is built on the first switch to it and kept in receiveList so later switches reuse it.
 */
package org.melvevan.huipiao.quote;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.list.QuoteReceiveList;
import org.melvevan.huipiao.list.QuoteSendList;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteContactListActivity extends FLActivity {

    // UIs
    public ImageButton backButton;
    public Button sortSendButton;
    public Button sortReceiveButton;
    public PullToRefreshListView sendListView;
    public PullToRefreshListView receiveListView;
    
    // variables
    public QuoteReceiveList receiveList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = this.getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_contact_list);
        
        // Bind Actions
        linkUiVar();
        
        bindListener();
        
        ensureUi();
    }
    
    @Override
    public void linkUiVar() {
        backButton = (ImageButton) findViewById(R.id.navbar_back);
        sortSendButton = (Button) findViewById(R.id.btnSortSend);
        // The starting state matches a press of the send button: send selected and its list shown,
        // receive list hidden.
        sortSendButton.setSelected(true);
        sortReceiveButton = (Button) findViewById(R.id.btnSortReceive);
        sendListView = (PullToRefreshListView) findViewById(R.id.listview1);
        sendListView.setVisibility(View.VISIBLE);
        receiveListView = (PullToRefreshListView) findViewById(R.id.listview2);
        receiveListView.setVisibility(View.GONE);
    }

    @Override
    public void bindListener() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
            
        });
        
        sortSendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons and both lists are set on every press, so selection and visibility
                // stay paired whatever the previous state was.
                getSortSendButton(QuoteContactListActivity.this).setSelected(true);
                getSortReceiveButton(QuoteContactListActivity.this).setSelected(false);
                getSendListView(QuoteContactListActivity.this).setVisibility(View.VISIBLE);
                getReceiveListView(QuoteContactListActivity.this).setVisibility(View.GONE);                
            }
            
        });
        sortReceiveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getSortSendButton(QuoteContactListActivity.this).setSelected(false);
                getSortReceiveButton(QuoteContactListActivity.this).setSelected(true);
                getSendListView(QuoteContactListActivity.this).setVisibility(View.GONE);
                getReceiveListView(QuoteContactListActivity.this).setVisibility(View.VISIBLE); 
                
                // the receive list is created lazily on first selection
                if (receiveList == null) {
                    // Storing the instance in receiveList makes the null check fail on later
                    // presses, so no second list is built over the same view.
                    receiveList = new QuoteReceiveList(getReceiveListView(QuoteContactListActivity.this), mActivity);
                }
            }
            
        });
    }

    @Override
    public void ensureUi() {
        // The send list object is not stored; one is built over sendListView per onCreate.
        new QuoteSendList(sendListView, mActivity);
    }
    
    /**
     * These static getters return the activity's fields; the click handlers reach the buttons and
     * lists through them.
     */
    public static Button getSortSendButton(QuoteContactListActivity activity) {
        return activity.sortSendButton;
    }
    
    public static Button getSortReceiveButton(QuoteContactListActivity activity) {
        return activity.sortReceiveButton;
    }
    
    public static PullToRefreshListView getSendListView(QuoteContactListActivity activity) {
        return activity.sendListView;
    }
    
    public static PullToRefreshListView getReceiveListView(QuoteContactListActivity activity) {
        return activity.receiveListView;
    }
    
}
