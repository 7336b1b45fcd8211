/*
 * Shows, page by page, the entries Api.quote_discount_bid_receive returns for the discountId given
 * to the constructor. asyncData requests that id and the current page. listCallBack parses the
 * reply, then resets or extends mDataList according to actionType, and keeps paging while fewer
 * rows are loaded than the reported total. Each row shows contact, date, organisation, a credit
 * icon and value, rate and remark. It also has a button that places a call to the entry's number.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalritor.api.CallBack;
import com.zalritor.utils.MsStringUtils;
import com.zalritor.widget.CActivity;
import com.zalritor.widget.MSListViewItem;
import com.zalritor.widget.MSListViewParam;
import com.zalritor.widget.MSPullListView;

import org.melvevan.huipiao.MainApplication;
import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.QuoteReceiveDetailResponse;
import org.melvevan.huipiao.types.QuoteReceiveDetailType;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteReceiveDetailList extends MSPullListView {
	
	public View.OnClickListener itemClickListener;
	public String discountId = null;
	
	/**
	 * discountId is stored before initStart because asyncData sends it with every page request.
	 * The host must be an FLActivity, or the cast throws.
	 */
	public QuoteReceiveDetailList(PullToRefreshListView mListView, Activity mActivity, String discountId) {
		super(mListView, 2, mActivity);
		
		FLActivity flActivity = (FLActivity) mActivity;
		this.app = flActivity.mApp;
		this.hostActivity = flActivity;
		this.discountId = discountId;
		
		this.initStart();		
	}

	@Override
	public void asyncData() {
		hostActivity.showLoadingLayout("努力加载中……");
		Api api = new Api (this.listCallBack, this.app);
		// page is the base class's current page. The id stays the same for every page of this
		// list.
		api.quote_discount_bid_receive(discountId, page);
	}

	@Override
	public void ensureUi() {
		// Ten rows per page, set before super.ensureUi so that the base setup uses it.
		this.mPerpage = 10;
		super.ensureUi();
		
		itemClickListener = new View.OnClickListener(){
			// The row listener has an empty body, so tapping a row changes nothing. Calls go
			// through the phone button instead.
			public void onClick(View v) {
			}		
		};
	}
	
	@Override
	public MSListViewItem matchListItem(Object obj, int position) {			
		
		QuoteReceiveDetailType entry = (QuoteReceiveDetailType)obj;
		
		MSListViewItem item = new MSListViewItem(position, this.mActivity, R.layout.list_item_quote_receive_detail, itemClickListener);
        
        item.add(new MSListViewParam(R.id.txtContact, entry.contact_user + " " + entry.contact_tel, true));
        item.add(new MSListViewParam(R.id.txtAddDate, entry.publish_date, true));
        item.add(new MSListViewParam(R.id.txtOrg, entry.contact_org, true));
        
        int drw_credit;
        // The credit string is turned into an int once to pick the icon, while txtCredit still
        // shows the raw string.
        int credit = MsStringUtils.str2int(entry.credit);
        // Values 0, 1, 2, 3 and 5 each get their own drawable. 4 and any other number, for example
        // 7 or -1, fall through to the rating-4 drawable.
        switch(credit){
        case 1:
        	drw_credit = R.drawable.credit_rating_1;
        	break;
        case 2:
        	drw_credit = R.drawable.credit_rating_2;
        	break;
        case 3:
        	drw_credit = R.drawable.credit_rating_3;
        	break;
        case 5:
        	drw_credit = R.drawable.credit_rating_5;
        	break;
    	case 0:
    		drw_credit = R.drawable.credit_rating_0;
    		break;
        case 4:
        default:
        	drw_credit = R.drawable.credit_rating_4;
        	break;
        }
        item.add(new MSListViewParam(R.id.imgCredit, drw_credit, true));
        item.add(new MSListViewParam(R.id.txtCredit, entry.credit, true));
        item.add(new MSListViewParam(R.id.txtRate, entry.rate, true));
        
        item.add(new MSListViewParam(R.id.txtRemark, entry.remark, true));
        
        // Copied into a final local so each row's button keeps its own number. A null or empty
        // number skips the call.
        final String telephone = entry.contact_tel;
        MSListViewParam btnTel = new MSListViewParam(R.id.btnTel, "电话联系", true);
        btnTel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (!TextUtils.isEmpty(telephone)) {
					((FLActivity)mActivity).call(telephone);
				}
			}        	
        });        
        item.add(btnTel);
        
        return item;
	}

	@Override
	public void inGetView(View v, int position) {		
		super.inGetView(v, position);
	}
	
	public void refresh() {
		this.refreshStart();
	}
	
	public CActivity hostActivity;
	public MainApplication app;

	public CallBack listCallBack = new CallBack(){
		
		// ---------------------------------
		// 列表请求回调 -- 成功
		// ---------------------------------
		public void onSuccess(String json) {
			
			Gson jsonEngine = new Gson();
			QuoteReceiveDetailResponse jsonRes;
			try {
				jsonRes = jsonEngine.fromJson(json, QuoteReceiveDetailResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				onFailure(Api.DATA_ERROR);
				return;
			}

			// Cases INIT and REFRESH have no break. They empty both lists and fall through into case GETMORE's
			// append, while case GETMORE alone adds to the rows already loaded.
			switch(actionType){			
			
				case INIT:
				case REFRESH:
				{
					mLVIsList.clear();
					mDataList.clear();
				}
	
				case GETMORE:
				{
					if (jsonRes != null) {
						mDataList.addAll(jsonRes.data);
					}
				}
				break;
			}
	
			// Example: with total 12, the first response leaves 10 rows and keeps paging. The
			// second leaves 12 and stops. An unparsable body fails like a failed request above.
			boolean hasmore = jsonRes != null && mDataList.size()<jsonRes.total;
			setMorePage(hasmore);
			setFinish();
			
			hostActivity.dismissLoadingLayout();
		}

		
		// ---------------------------------
		// 列表请求回调 -- 失败
		// ---------------------------------
		public void onFailure(String errCode) {
			
			// errCode is not read, so a parse failure from onSuccess shows this same network tip.
			// Retry restarts with initStart from the first page.
			hostActivity.dismissLoadingLayout();
			
			actionType = IDLE;
			hostActivity.showTipsLayout("无法联接服务器", "请检查您的手机网络是否可用", "重试", new View.OnClickListener(){

				public void onClick(View v) {					
					initStart();
				}				
			});			
		}		
	};
}
