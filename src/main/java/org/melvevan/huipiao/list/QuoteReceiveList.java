/*
 * Shows a paged list of the entries Api.quote_discount_bid_receive returns when it is called with
 * a null id. asyncData sends that null id with the current page. listCallBack resets or extends
 * mDataList according to actionType and keeps paging while the rows loaded stay under the reported
 * total. A row tap passes the entry's discount_id to QuoteReceiveDetailListActivity.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
import org.melvevan.huipiao.quote.QuoteReceiveDetailListActivity;
import org.melvevan.huipiao.types.QuoteSendListType;
import org.melvevan.huipiao.types.QuoteSendResponse;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteReceiveList extends MSPullListView {

	public View.OnClickListener itemClickListener;

	public QuoteReceiveList(PullToRefreshListView mListView,	Activity mActivity) {
		
		super(mListView, 2, mActivity);
		
		FLActivity flActivity = (FLActivity) mActivity;
		this.app = flActivity.mApp;
		this.hostActivity = flActivity;

		this.initStart();
	}

	public void refresh() {
		this.refreshStart();
	}

	@Override
	public void asyncData() {
		hostActivity.showLoadingLayout("努力加载中……");
		Api api = new Api(this.listCallBack, this.app);
		// Passing null as the id is what sets this list apart from QuoteReceiveDetailList, which
		// calls the same Api method with a specific discount id.
		api.quote_discount_bid_receive(null, page);
	}

	@Override
	public void ensureUi() {
		this.mPerpage = 10;
		super.ensureUi();

		itemClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				QuoteSendListType entry = (QuoteSendListType) mDataList.get(position);

				Intent intent = new Intent();
				intent.setClass(mActivity, QuoteReceiveDetailListActivity.class);
				// Under the key intent.item.id, the next screen receives discount_id, not an id
				// field. The view's tag must be the Integer row index, or the cast fails.
				intent.putExtra("intent.item.id", entry.discount_id);
				mActivity.startActivity(intent);
			}
		};
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {

		QuoteSendListType entry = (QuoteSendListType) obj;

		MSListViewItem item = new MSListViewItem(position, this.mActivity, R.layout.list_item_quote_receive, itemClickListener);

		item.add(new MSListViewParam(R.id.txtAccepter, entry.accepter, true));
		item.add(new MSListViewParam(R.id.txtInfo, entry.getline1(), true));
		item.add(new MSListViewParam(R.id.txtNum, entry.getline4(), true));

		return item;
	}

	@Override
	public void inGetView(View v, int position) {
		super.inGetView(v, position);
	}

	public CActivity hostActivity;
	public MainApplication app;

	public CallBack listCallBack = new CallBack() {

		// ---------------------------------
		// 列表请求回调 -- 成功
		// ---------------------------------
		public void onSuccess(String json) {

			Gson jsonEngine = new Gson();
			QuoteSendResponse jsonRes;
			try {
				jsonRes = jsonEngine.fromJson(json, QuoteSendResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				// Unlike the other lists, a body Gson cannot parse does not call onFailure.
				// jsonRes becomes null, so an INIT or REFRESH still empties the list, nothing is
				// appended, paging stops, and the loader is dismissed with no retry tip.
				jsonRes = null;
			}

			// Cases INIT and REFRESH fall through after clearing, so a reset still appends the new page.
			// Case GETMORE appends only.
			switch (actionType) {

				case INIT:
				case REFRESH: {
					mLVIsList.clear();
					mDataList.clear();
				}

				case GETMORE: {
					if (jsonRes != null) {
						mDataList.addAll(jsonRes.data);
					}
				}
					break;
			}

			// Example: with total 25, successive pages bring the row count to 10, 20, then 25, and
			// only the third response turns paging off.
			boolean hasmore = jsonRes != null && mDataList.size() < jsonRes.total;
			setMorePage(hasmore);
			setFinish();

			hostActivity.dismissLoadingLayout();
		}

		// ---------------------------------
		// 列表请求回调 -- 失败
		// ---------------------------------
		public void onFailure(String errCode) {

			// errCode is not read. Retry calls initStart to start again from the first page.
			hostActivity.dismissLoadingLayout();

			actionType = IDLE;
			hostActivity.showTipsLayout("无法联接服务器", "请检查您的手机网络是否可用", "重试",
					new View.OnClickListener() {

						public void onClick(View v) {
							initStart();
						}
					});
		}
	};
}
