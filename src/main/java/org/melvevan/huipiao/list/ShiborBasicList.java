/*
 * Loads rows through Api.shibor_basic ten per page. Each ShiboBasicType row shows its
 * organisation, quote type, term, latest value, and buy and sell point pairs. asyncData sends the
 * date together with the orgname, quotetype and term filters, which start null and change only
 * through search. responseCallback keeps the parsed response in shiborData, then replaces or
 * extends mDataList according to the inherited actionType. A JSON parse error goes to onFailure,
 * which shows a retry tips layout.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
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
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.ShiBorBasicResponse;
import org.melvevan.huipiao.types.ShiboBasicType;
import org.melvevan.huipiao.widget.FLActivity;

public class ShiborBasicList extends MSPullListView {

	public MainApplication app;

	public OnClickListener itemClickListener;

	public CActivity activity;

	public String date = null;
	public ShiBorBasicResponse shiborData = null;
	/**
	 * Null until search sets them; asyncData sends whatever they hold.
	 */
	public String orgname = null, quotetype = null, term = null;

	public ShiborBasicList(PullToRefreshListView listView, Activity activity) {
		super(listView, 0, activity);
		FLActivity flActivity = (FLActivity) activity;
		this.app = flActivity.mApp;
		this.activity = flActivity;
		// Starts as an empty string and nothing here changes it, so every request sends "" as the
		// date.
		this.date = "";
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
				mDataList.get(position);
			}
		};
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		MSListViewItem item = null;
		// Any other object type gets no item, so null is returned.
		if (obj instanceof ShiboBasicType) {
			ShiboBasicType data = (ShiboBasicType) obj;
			item = new MSListViewItem(position,
					mActivity, R.layout.list_item_shibor_basic,
					itemClickListener);
			item.add(new MSListViewParam(R.id.txtOrg, data.orgName, true));
			item.add(new MSListViewParam(R.id.txtType, data.quoteType, true));
			item.add(new MSListViewParam(R.id.txtTerm, data.term, true));
			item.add(new MSListViewParam(R.id.txtLatest, data.latestShibor,
					true));
			// Each side joins its two values with a slash, so the values "5" and "2.8" show as
			// "5/2.8".
			item.add(new MSListViewParam(R.id.txtBuyPoint, data.buy_addPoint
					+ "/" + data.buy_referValue, true));
			item.add(new MSListViewParam(R.id.txtSellPoint,
					data.sell_addpoint + "/" + data.sell_referValue, true));
		}

		return item;
	}

	@Override
	public void asyncData() {
		this.activity.showLoadingLayout("努力加载中……");
		Api api = new Api(this.responseCallback, this.app);
		api.shibor_basic(date, orgname, quotetype, term);
	}

	public CallBack responseCallback = new CallBack() {

		@Override
		public void onFailure(String message) {
			activity.dismissLoadingLayout();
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
			ShiBorBasicResponse res = null;
			try {
				res = gson.fromJson(response, ShiBorBasicResponse.class);
				// Stored as soon as parsing succeeds, before the switch, so shiborData holds the
				// latest parsed response even when the action type skips the list update.
				shiborData = res;
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				// A parse error takes the failure path, which hides loading, resets actionType to
				// IDLE and offers a retry. The message passed in is never shown, because onFailure
				// uses fixed texts.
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
				if (res != null) {
					mDataList.addAll(res.data);
				}
				break;
			// Other action types, such as IDLE after a failure, keep the rows but still finish and
			// hide loading.
			default:
				setFinish();
				activity.dismissLoadingLayout();
				return;
			}
			setFinish();
			activity.dismissLoadingLayout();
		}
	};

	public void refresh() {
		this.refreshStart();
	}

	/**
	 * All three filters are set together, so a null argument makes the next request send null for
	 * that filter.
	 */
	public void search(String orgname, String quotetype, String term) {
		this.orgname = orgname;
		this.quotetype = quotetype;
		this.term = term;
		this.refreshStart();
	}
}
