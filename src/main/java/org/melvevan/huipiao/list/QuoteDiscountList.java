/*
 * Loads and shows a paged list of discount quotes, fetched with an owner flag of "1" or "0" chosen
 * by the constructor and narrowed by four search values. asyncData sends the flag, the base
 * class's page and the filters to Api.quote_discount_list with listCallBack as the receiver.
 * onSuccess parses a QuoteResponse, then either replaces or extends mDataList depending on
 * actionType, and keeps paging on while fewer rows are loaded than the reported total.
 * matchListItem fills each row's texts, and inGetView adds the mode background and status colour.
 * A row tap opens QuoteDiscountViewActivity with that entry's id.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.quote.QuoteDiscountViewActivity;
import org.melvevan.huipiao.types.QuoteListType;
import org.melvevan.huipiao.types.QuoteResponse;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteDiscountList extends MSPullListView {

	/**
	 * Sent as the first argument of every list request. It is "1" when the constructor's my is
	 * true, else "0", and it stays fixed after construction.
	 */
	public String ownerFlag = null;
	public String searchDistrict;
	public String searchBillType;
	public String searchEndDate;
	public String searchAmount;
	public View.OnClickListener itemClickListener;
	
	/**
	 * The host must be an FLActivity, or the cast throws ClassCastException. app, hostActivity and
	 * ownerFlag are all assigned before initStart because asyncData reads all three.
	 */
	public QuoteDiscountList(PullToRefreshListView mListView, Activity mActivity, boolean my) {
		super(mListView, 2, mActivity);
		
		FLActivity flActivity = (FLActivity) mActivity;
		this.app = flActivity.mApp;
		this.hostActivity = flActivity;
		
		if (my) {
			this.ownerFlag = "1";
		} else {
			this.ownerFlag = "0";
		}	
		this.initStart();		
	}

	/**
	 * Replaces all four filters at once, null values included, and starts over with initStart.
	 * ownerFlag keeps its constructor value.
	 */
	public void Search(String district, String billType, String endDate, String amount) {
		this.searchDistrict = district;
		this.searchBillType = billType;
		this.searchEndDate = endDate;
		this.searchAmount = amount;
		this.initStart();
	}
	
	public void refresh() {
		this.refreshStart();
	}
	
	@Override
	public void asyncData() {
		hostActivity.showLoadingLayout("努力加载中……");
		Api api = new Api (this.listCallBack, this.app);
		// The filters go through unchanged, so a filter that was never set is sent as null.
		api.quote_discount_list(this.ownerFlag, this.page, 
				searchDistrict, searchBillType, searchEndDate, searchAmount);
	}

	@Override
	public void ensureUi() {		
		// Set before super.ensureUi so that the base setup already sees ten rows per page.
		this.mPerpage = 10;
		super.ensureUi();
		
		itemClickListener = new View.OnClickListener(){
			public void onClick(View v) {
				// The clicked view's tag must be the Integer row index. A null tag fails on
				// unboxing, and an index past the end of mDataList throws.
				int position = (Integer) v.getTag();
				QuoteListType entry = (QuoteListType) mDataList.get(position);
				
				Intent intent = new Intent();
				intent.setClass(mActivity, QuoteDiscountViewActivity.class);		
				intent.putExtra("intent.item.id", entry.id);
				mActivity.startActivity(intent);
			}		
		};
	}
	
	@Override
	public MSListViewItem matchListItem(Object obj, int position) {			
		QuoteListType entry = (QuoteListType)obj;
		
		MSListViewItem item = new MSListViewItem(position, this.mActivity, R.layout.list_item_quote_discount, itemClickListener);
        
        item.add(new MSListViewParam(R.id.txtBillAccepter, entry.accepter, true));
        item.add(new MSListViewParam(R.id.txtBillTagPaper, entry.bill_mode, true));
        item.add(new MSListViewParam(R.id.txtBillInfo, entry.getline1(), true));
        item.add(new MSListViewParam(R.id.txtBillAddress, entry.getline2(), true));
        item.add(new MSListViewParam(R.id.txtStatus, entry.trade_status_word, true));
        
        return item;
	}

	@Override
	public void inGetView(View v, int position) {		
		super.inGetView(v, position);
		QuoteListType entry = (QuoteListType)this.mDataList.get(position);
		
		TextView status = (TextView)v.findViewById(R.id.txtStatus);
		
		TextView txtBillTagPaper = (TextView)v.findViewById(R.id.txtBillTagPaper);
		// Both colours come from the entry itself and are applied after super.inGetView has done
		// its binding.
		txtBillTagPaper.setBackgroundColor(entry.getModeBg());		
		status.setTextColor(entry.getStatusColor());		
	}
	
	public CActivity hostActivity;
	public MainApplication app;

	public CallBack listCallBack = new CallBack(){
		
		// ---------------------------------
		// 列表请求回调 -- 成功
		// ---------------------------------
		public void onSuccess(String json) {
			
			Gson jsonEngine = new Gson();
			QuoteResponse jsonRes;
			try {
				jsonRes = jsonEngine.fromJson(json, QuoteResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				onFailure(Api.DATA_ERROR);
				return;
			}

			// Cases INIT and REFRESH have no break. They empty both lists and fall through into case GETMORE,
			// which appends the new page. Case GETMORE alone appends to the rows already loaded, and any
			// other actionType leaves the data untouched.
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
	
			// Example: with total 25, responses leave 10, 20, then 25 rows, and only the third
			// stops paging. A body Gson cannot parse fails like a failed request above.
			boolean hasmore = jsonRes != null && mDataList.size()<jsonRes.total;
			setMorePage(hasmore);
			setFinish();
			
			hostActivity.dismissLoadingLayout();
		}

		
		// ---------------------------------
		// 列表请求回调 -- 失败
		// ---------------------------------
		public void onFailure(String errCode) {
			
			// errCode is not read, so a parse error passed in from onSuccess shows the same
			// network tip. Setting actionType to IDLE and retrying with initStart reloads from the
			// start.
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
