/*
 * Loads Risk records through Api.monitorlist, passing the app token and the current keyword, and
 * shows each record as a row with its bill code and one of two status states. The page size is
 * 1000. search stores a new keyword and restarts the load with initStart, while refresh reloads
 * with the same keyword. responseCallback parses the JSON into RiskResponse and replaces or
 * extends mDataList according to the inherited actionType. Every success path then calls setFinish
 * and hides the loading layout. Tapping a row opens RiskViewActivity for that record's id.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalritor.api.CallBack;
import com.zalritor.widget.MSListViewItem;
import com.zalritor.widget.MSListViewParam;
import com.zalritor.widget.MSPullListView;

import org.melvevan.huipiao.MainApplication;
import org.melvevan.huipiao.R;
import org.melvevan.huipiao.RiskViewActivity;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.Risk;
import org.melvevan.huipiao.types.RiskResponse;
import org.melvevan.huipiao.widget.FLActivity;

public class RiskList extends MSPullListView {

    public MainApplication app;
    public OnClickListener itemClickListener;
    
    /**
     * asyncData reads this on every load, and only search changes it.
     */
    public String keyword = "";
    
    public RiskList(PullToRefreshListView listView, Activity activity) {
        super(listView, 2, activity);
        this.app = ((FLActivity) activity).mApp;
        this.initStart();
    }

    @Override
    public void ensureUi() {
    	this.mPerpage = 1000;
        super.ensureUi();
        
        this.itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The view's tag must hold the row's Integer position. That position indexes
            	// mDataList, and the Risk's id is passed as the "billid" extra.
            	int position = (Integer) v.getTag();
            	Risk data = (Risk)mDataList.get(position);
            	Intent intent = new Intent();
            	intent.putExtra("billid", data.id);
            	intent.setClass(mActivity, RiskViewActivity.class);
            	mActivity.startActivity(intent);
            }
        };
    }

    @Override
    public MSListViewItem matchListItem(Object obj, int position) {
        Risk data = (Risk) obj;
        MSListViewItem item = new MSListViewItem(position, this.mActivity, R.layout.list_item_risk, this.itemClickListener);
        item.add(new MSListViewParam(R.id.textBillCode, data.bill_code, true));
        // Status 0 is the warning case and every other value is the normal case. Both branches add
        // the same four params with their boolean flags swapped, so in each row exactly one of the
        // two dots and one of the two labels is flagged true.
        boolean isWarning = (data.status == 0 ? true : false);
        if (isWarning) {
        	item.add(new MSListViewParam(R.id.imgGreenPoint, null, false));
        	item.add(new MSListViewParam(R.id.imgRedPoint, null, true));
        	item.add(new MSListViewParam(R.id.textStatus_inRisking, "监控中", false));
        	item.add(new MSListViewParam(R.id.textStatus_isWarning, "警告", true));
        } else {
        	item.add(new MSListViewParam(R.id.imgGreenPoint, null, true));
        	item.add(new MSListViewParam(R.id.imgRedPoint, null, false));
        	item.add(new MSListViewParam(R.id.textStatus_inRisking, "监控中", true));
        	item.add(new MSListViewParam(R.id.textStatus_isWarning, "警告", false));
        }
        return item;
    }

    @Override
    public void asyncData() {
    	((FLActivity)mActivity).showLoadingLayout("努力加载……");
        final String token = app.getToken();
        // This Api is built from the callback alone, without the application object.
        Api api = new Api(this.responseCallback);
        api.monitorlist(token, keyword);
    }

    public CallBack responseCallback = new CallBack() {

        @Override
        public void onFailure(String message) {
        	// Shows the failure message, then finishes and hides the loading layout. The rows and
        	// actionType keep their values.
        	showMessage(message);
        	setFinish();
        	((FLActivity)mActivity).dismissLoadingLayout();
        }

        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            RiskResponse res = null;
            try {
                res = gson.fromJson(response, RiskResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                res = null;
            }
            switch (actionType) {
            case INIT:
            case REFRESH:
                mLVIsList.clear();
                mDataList.clear();
                // no break;
            case GETMORE:
                // res.data is checked as well, so a response with no data array after INIT or
                // REFRESH leaves the list empty instead of throwing.
                if (res != null && res.data != null) {
                    mDataList.addAll(res.data);
                }
                break;
            // Any other action type leaves the rows untouched but ends the same way as the normal
            // path, finishing and hiding the loading layout.
            default:
            	setFinish();
            	((FLActivity)mActivity).dismissLoadingLayout();
            	return;
            }
            setFinish();
        	((FLActivity)mActivity).dismissLoadingLayout();
        }
    };
    
    public void search(String keyword){
    	// Stored first so the load started by initStart sends the new keyword.
    	this.keyword = keyword;
    	this.initStart();
    }

    public void refresh() {
        this.refreshStart();
    }
}
