/*
 * Loads records through Api.quote_discount_bid_send into a pull-to-refresh list, ten per page, and
 * builds one row for each QuoteSendListType. asyncData shows the loading layout and sends the
 * request. responseCallback parses the JSON, replaces or extends mDataList according to the
 * inherited actionType, decides whether more pages exist and hides the loading layout. A failure
 * shows a tips layout whose button starts over through initStart. matchListItem fills each row's
 * texts and its btnResend label, and inGetView then greys that button for traded records.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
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
import org.melvevan.huipiao.quote.QuoteDiscountSendActivity;
import org.melvevan.huipiao.types.QuoteSendListType;
import org.melvevan.huipiao.types.QuoteSendResponse;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteSendList extends MSPullListView {

	public MainApplication app;

	public OnClickListener itemClickListener;

	public CActivity activity;

	/**
	 * The activity must be an FLActivity, because it is cast to one to reach mApp; any other
	 * Activity throws ClassCastException here. initStart runs last so that app and activity are
	 * already set when asyncData reads them.
	 */
	public QuoteSendList(PullToRefreshListView listView, Activity activity) {
		super(listView, 2, activity);
		FLActivity flActivity = (FLActivity) activity;
		this.app = flActivity.mApp;
		this.activity = flActivity;
		this.initStart();
	}

	@Override
	public void ensureUi() {
		// Assigned before super.ensureUi(), so the page size is already 10 when the base setup
		// runs.
		this.mPerpage = 10;
		super.ensureUi();

		this.itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		QuoteSendListType quoteSend = (QuoteSendListType) obj;
		MSListViewItem item = new MSListViewItem(position, this.mActivity,
				R.layout.list_item_quote_send, this.itemClickListener);
		item.add(new MSListViewParam(R.id.txtAccepter, quoteSend.accepter, true));
		item.add(new MSListViewParam(R.id.txtInfo, quoteSend.getline1(), true));
		item.add(new MSListViewParam(R.id.txtRemark, quoteSend.getline2(), true));
		item.add(new MSListViewParam(R.id.txtBidNum, quoteSend.getline3(), true));
		// A traded record gets a plain label with no listener. Any other record gets a label whose
		// listener opens QuoteDiscountSendActivity and passes the record's discount_id under the
		// key "intent.item.quote.discount.id".
		if (quoteSend.isTraded() == true) {
			item.add(new MSListViewParam(R.id.btnResend, "己交易", true));
		} else {
			MSListViewParam param = new MSListViewParam(R.id.btnResend, "重新报价", true);
			// Copied into a final local so the anonymous listener captures this row's id.
			final String discountId = quoteSend.discount_id;
			param.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, QuoteDiscountSendActivity.class);
					intent.putExtra("intent.item.quote.discount.id", discountId);
					mActivity.startActivity(intent);
				}
			});
			item.add(param);
		}

		return item;
	}

	@Override
	public void asyncData() {
		this.activity.showLoadingLayout("努力加载中……");
		Api api = new Api(this.responseCallback, this.app);
		// Every argument is passed as null, so this list sets no filters of its own.
		api.quote_discount_bid_send(null, null, null, null);
	}

	@Override
	public void inGetView(View convertView, int position) {
		super.inGetView(convertView, position);
		QuoteSendListType quoteSend = (QuoteSendListType) this.mDataList.get(position);
		TextView resend = (TextView) convertView.findViewById(R.id.btnResend);
		// Only traded rows get a background colour here; other rows get no background call.
		if (quoteSend.isTraded() == true) {
			resend.setBackgroundColor(Color.rgb(177, 177, 177));
		}
	}

	public CallBack responseCallback = new CallBack() {

		@Override
		public void onFailure(String message) {
			activity.dismissLoadingLayout();
			// Reset to IDLE so that a response arriving later matches none of the switch cases and
			// leaves the rows unchanged.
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
			QuoteSendResponse res = null;
			try {
				res = gson.fromJson(response, QuoteSendResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				res = null;
			}
			// If parsing failed, res is null. Cases INIT and REFRESH still clear the list, so the rows end
			// up empty.
			switch (actionType) {
			case INIT:
			case REFRESH:
				// mLVIsList is cleared together with mDataList, so both start empty before the
				// fall-through appends the new page.
				mLVIsList.clear();
				mDataList.clear();
				// no break;
			case GETMORE:
				if (res != null) {
					mDataList.addAll(res.data);
				}
				break;
			}
			// Example: with total 25, mDataList holds 20 items after the second page; 20 < 25, so
			// more pages stay enabled. After the third page it holds 25 and paging stops. A null
			// res also turns paging off.
			setMorePage(res == null || mDataList.size() >= res.total ? false : true);
			setFinish();
			activity.dismissLoadingLayout();
		}
	};

	public void refresh() {
		this.refreshStart();
	}
}
