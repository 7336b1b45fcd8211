/*
 * Shows ShiBorData rows fetched by Api.shibor for the app token and a date, with a header row
 * above them and a footer row below. onSuccess stores the parsed ShiBorResponse and rebuilds
 * mDataList as the string "top", then the data items, then the string "bottom". It then finishes,
 * hides loading and passes the response's date to the host TabShiborActivity. matchListItem maps
 * the two marker strings to the header and footer layouts, and the footer shows the stored
 * response's system_message. Each ShiBorData becomes a row with term, value, a direction icon and
 * BP. Tapping a data row that has a url opens WebActivityForShibor, and a failure shows a retry
 * tips layout.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalritor.api.CallBack;
import com.zalritor.widget.CActivity;
import com.zalritor.widget.MSListViewItem;
import com.zalritor.widget.MSListViewParam;
import com.zalritor.widget.MSPullListView;

import org.melvevan.huipiao.MainApplication;
import org.melvevan.huipiao.R;
import org.melvevan.huipiao.TabShiborActivity;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.ShiBorData;
import org.melvevan.huipiao.types.ShiBorResponse;
import org.melvevan.huipiao.widget.FLActivity;
import org.melvevan.huipiao.widget.WebActivityForShibor;

public class ShiborList extends MSPullListView {
    
    public MainApplication app;
    
    public OnClickListener itemClickListener;
    
    public CActivity activity;
    
    /**
     * asyncData sends this with each request. It is set by the three-argument constructor or by
     * refresh(String).
     */
    public String date = null;
    /**
     * Set in onSuccess before the rows are rebuilt, so the footer built afterwards reads this
     * response's system_message.
     */
    public ShiBorResponse shiborResponse = null;
    
    public ShiborList(PullToRefreshListView listView, Activity activity) {
        super(listView, 0, activity);
        FLActivity flActivity = (FLActivity) activity;
        this.app = flActivity.mApp;
        this.activity = flActivity;
        this.initStart();
    }
    /**
     * Same as the other constructor but sets the date before the first load. The other
     * constructor leaves it null.
     */
    public ShiborList(PullToRefreshListView listView, Activity activity, String date) {
        super(listView, 0, activity);
        FLActivity flActivity = (FLActivity) activity;
        this.app = flActivity.mApp;
        this.activity = flActivity;
        this.date=date;
        this.initStart();
    }
    
    @Override
    public void ensureUi() {
    	this.mPerpage = 10;
        super.ensureUi();
        
        this.itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	int position = (Integer) v.getTag();
            	Object obj = mDataList.get(position);
            	// Header and footer strings occupy mDataList positions like data rows, so the
            	// instanceof check skips them. A data row with a null or empty url does nothing.
            	if(obj instanceof ShiBorData){
            		ShiBorData data = (ShiBorData)obj;
            		if(!TextUtils.isEmpty(data.url)){
            			Intent intent = new Intent();
            			intent.setClass(mActivity, WebActivityForShibor.class);
            			intent.putExtra("title", "SHIBOR走势");
            			intent.putExtra("url", data.url);
            			mActivity.startActivity(intent);
            		}
            	}
            }
        };
    }

    @Override
    public MSListViewItem matchListItem(Object obj, int position) {
    	MSListViewItem item = null;
    	// Example: three data items give mDataList ["top", d1, d2, d3, "bottom"], so position 0 is
    	// the header, position 4 is the footer and positions 1 to 3 are data rows. Header and
    	// footer get a null click listener.
    	if (obj instanceof String && obj.equals("top")) {
    		item = new MSListViewItem(position, mActivity, R.layout.list_item_shibor_top, null);
    	} else if (obj instanceof ShiBorData) {
            ShiBorData data = (ShiBorData) obj;
            item = new MSListViewItem(position, this.mActivity, R.layout.list_item_shibor, this.itemClickListener);
            item.add(new MSListViewParam(R.id.term, data.term, true));
            item.add(new MSListViewParam(R.id.shibor, data.shibor, true));
            //update indicator
            boolean isDown = data.isDown();
            // isDown chooses between the down and up drawables only; no separate icon exists for
            // an unchanged value.
            if (isDown) 
            	item.add(new MSListViewParam(R.id.indicator, R.drawable.shibor_down, true));
            else 
            	item.add(new MSListViewParam(R.id.indicator, R.drawable.shibor_up, true));
            item.add(new MSListViewParam(R.id.bp, data.getBP(), true));
            
        } else if (obj instanceof String && obj.equals("bottom")) {
        	item = new MSListViewItem(position, mActivity, R.layout.list_item_shibor_bottom, null);
        	// While no response is stored, the footer gets no content param.
        	if (this.shiborResponse != null) {
        		item.add(new MSListViewParam(R.id.content, this.shiborResponse.system_message, true));
        	}
        }

        return item;
    }
    
    @Override
    public void asyncData() {
    	this.activity.showLoadingLayout("努力加载中……");
        final String token = app.getToken();
        Api api = new Api(this.responseCallback);
        api.shibor(token, date);
    }

    public CallBack responseCallback = new CallBack() {

        @Override
        public void onFailure(String message) {
            activity.dismissLoadingLayout();
            // Reset to IDLE so that a later response skips every switch case and leaves the rows
            // unchanged.
            actionType = IDLE;
            activity.showTipsLayout("无法联接服务器", "请检查您的手机网络是否可用", "重试", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    initStart();
                }
            });
        }

        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            ShiBorResponse res = null;
            try {
                res = gson.fromJson(response, ShiBorResponse.class);
                // Assigned only when fromJson returns, so a syntax error leaves the previous
                // response in place for the footer.
                shiborResponse = res;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // A parse error takes the failure path: loading is hidden, actionType is set to
                // IDLE and the retry tips appear, while the rows stay as they were.
                onFailure(Api.DATA_ERROR);
                return;
            }
            switch (actionType) {
            case INIT:
            case REFRESH:
                mLVIsList.clear();
                mDataList.clear();
                // no break;
            case GETMORE:
            	//add top item
            	mDataList.add("top");
                // If Gson returns null, for example for an empty body, only the header and footer
                // are added.
                if (res != null) {
                	mDataList.addAll(res.data);
                }
                //add bottom
            	mDataList.add("bottom");
                break;
            }
            setFinish();
            activity.dismissLoadingLayout();
            // The host must be a TabShiborActivity, or the cast throws ClassCastException. This
            // runs only for a non-null res, after the rows are rebuilt.
            if(res!=null){
            	((TabShiborActivity)mActivity).updateDate(res.date);
            }
        }
    };
    
    /**
     * Replaces the date that asyncData reads, so later loads send the new value.
     */
    public void refresh(String date) {
    	this.date = date;
        this.refreshStart();
    }
    
    public void refresh() {
        // Keeps the current date.
        this.refreshStart();
    }
}
