/*
 * Loads and shows a single unpaged list of rate quotes, fetched with an owner flag of "1" or "0"
 * and optionally narrowed by district. asyncData calls Api.quote_rate_list with only the flag and
 * district. listCallBack replaces or extends mDataList according to actionType and always turns
 * further paging off. Tapping a row stores its index in selectedPosition and redraws the adapter,
 * and inGetView then expands only that row's extra section. Each row also carries a copy button
 * that puts the quote's text on the clipboard.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;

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
import org.melvevan.huipiao.types.RateListType;
import org.melvevan.huipiao.types.RateResponse;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteRateList  extends MSPullListView {

	public String ownerFlag = null;
	public String searchDistrict = null;	
	
	/**
	 * The host must be an FLActivity, or the cast throws ClassCastException.
	 */
	public QuoteRateList(PullToRefreshListView mListView, Activity mActivity, boolean my) {
		super(mListView, 1, mActivity);
		
		FLActivity flActivity = (FLActivity) mActivity;
		this.app = flActivity.mApp;
		this.hostActivity = flActivity;

		// my=true sends owner flag "1", otherwise "0". It is set before initStart so the first load
		// carries it.
		if (my) {
			this.ownerFlag = "1";
		} else {
			this.ownerFlag = "0";
		}
		this.initStart();		
	}

	/**
	 * Only the district changes; ownerFlag keeps the value the constructor gave it. The list then
	 * reloads from the start.
	 */
	public void Search(String district) {		
		this.searchDistrict = district;		
		this.initStart();
	}
	
	public void refresh() {
		this.refreshStart();
	}
	
	@Override
	public void asyncData() {
		hostActivity.showLoadingLayout("努力加载中……");
		Api api = new Api (this.listCallBack, this.app);
		// No page number is sent, so each request asks for the whole result for the flag and
		// district. The ten-row mPerpage set in ensureUi never reaches the request.
		api.quote_rate_list(this.ownerFlag, this.searchDistrict);
	}
	
	public View.OnClickListener itemClickListener;
	/**
	 * Index of the one expanded row. The value -1 matches no position, so all rows start
	 * collapsed.
	 */
	public int selectedPosition = -1;
	
	@Override
	public void ensureUi() {		
		this.mPerpage = 10;
		super.ensureUi();	
		
		itemClickListener = new View.OnClickListener(){
			public void onClick(View v) {
				// Tapping the expanded row again keeps it selected; only a tap on another row
				// moves the expansion. notifyDataSetChanged makes the adapter redraw its rows, and
				// inGetView compares each row against the new selectedPosition.
				int position = (Integer) v.getTag();
				selectedPosition = position;
				mAdapter.notifyDataSetChanged();
			}		
		};
	}
	
	@Override
	public MSListViewItem matchListItem(Object obj, int position) {			
		
		RateListType line = (RateListType)obj;
		MSListViewItem item = new MSListViewItem(position, this.mActivity, R.layout.list_item_quote_rate, itemClickListener);
        
        item.add(new MSListViewParam(R.id.txtOrg, line.contact_org, true));
        item.add(new MSListViewParam(R.id.txtState, line.paper_state, true));
        item.add(new MSListViewParam(R.id.txtDate, line.date, true));
        item.add(new MSListViewParam(R.id.txtCity, line.trade_city, true));
        
        // Fields are joined with +, so a null field shows up as the text null.
        String msgPaperState = "国股：" + line.paper_state;
        item.add(new MSListViewParam(R.id.txtPaperState, msgPaperState, true));      
        item.add(new MSListViewParam(R.id.txtRemark, line.remark, true));        
        
        String msgLine3 = "信息发布：" + line.publish_date + " " + line.contact_user + " " + line.contact_tel;
        item.add(new MSListViewParam(R.id.txtContact, msgLine3, true));
        
        // Captured as a final local when the row is bound, so the button copies the text of the
        // row it was built for. That text is paper state, remark, the contact line and the
        // organisation, one per line.
        final String copyText = line.paper_state + "\n" + line.remark + 
        		"\n" + msgLine3 + "\n" + line.contact_org;
        MSListViewParam txtCopy = new MSListViewParam(R.id.txtCopy, "复制", true);
        txtCopy.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ClipboardManager clipBoard = (ClipboardManager) mContext.
 	      		    getSystemService(Context.CLIPBOARD_SERVICE);
  	           	    clipBoard.setText(copyText);
				// The message appears only when the clipboard reads back non-null text after
				// setText.
				if (clipBoard.getText() != null) {
					showMessage("信息已复制到剪切板");
				}
			}        	
        });
        item.add(txtCopy);
        
        return item;
	}

	@Override
	public void inGetView(View v, int position) {		
		super.inGetView(v, position);		
		boolean showExInfo = (selectedPosition == position);
		
		// the extended info part is shown only for the selected row
		LinearLayout exInfoLayout = (LinearLayout) (v.findViewById(R.id.llayoutExInfo));
		if(showExInfo){
							
			exInfoLayout.setVisibility(View.VISIBLE);
		}else{			    
			exInfoLayout.setVisibility(View.GONE);
		}			
	}
	
	public CActivity hostActivity;	
	public MainApplication app;
	
	public CallBack listCallBack = new CallBack(){
		
		// ---------------------------------
		// 列表请求回调 -- 成功
		// ---------------------------------
		public void onSuccess(String json) {
			
			Gson jsonEngine = new Gson();
			RateResponse jsonRes;
			try {
				jsonRes = jsonEngine.fromJson(json, RateResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				onFailure(Api.DATA_ERROR);
				return;
			}

			// Cases INIT and REFRESH empty both lists and fall through into case GETMORE's append. Case GETMORE
			// returns, so the lines after the switch run only for other actionType values.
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
					
					//won't get more page
					setMorePage(false);
					setFinish();
					
					hostActivity.dismissLoadingLayout();
					return;
				}
			}			
			// For an actionType outside the three cases, the data is left as it was. Paging is
			// still switched off and the loader dismissed.
			setMorePage(false);
			setFinish();
			
			hostActivity.dismissLoadingLayout();
		}

		
		// ---------------------------------
		// 列表请求回调 -- 失败
		// ---------------------------------
		public void onFailure(String errCode) {
			
			// errCode is unused, so a parse error from onSuccess shows the same network message.
			// The retry button restarts the list with initStart.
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
