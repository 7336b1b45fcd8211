/*
 * Pages through collected quotes from the server, ten rows per page, and opens a detail screen for
 * a tapped row. asyncData sends the owner flag, the current page and the three search fields. The
 * shared callback parses a CollectResponse, adds its rows and uses r.total to decide whether more
 * pages remain. Search stores new search fields and starts over from the first load. A failed
 * request shows a retry tip that restarts loading the same way.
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
import org.melvevan.huipiao.quote.QuoteCollectViewActivity;
import org.melvevan.huipiao.types.CollectListType;
import org.melvevan.huipiao.types.CollectResponse;
import org.melvevan.huipiao.widget.FLActivity;

/**
 * Paged list of collected quotes. ownerFlag is "1" when my is true and "0" otherwise, and
 * it is sent with the page and search fields.
 */
public class QuoteCollectList extends MSPullListView {

	public MainApplication app;
	public View.OnClickListener clickListener;
	public String ownerFlag = null;
	/**
	 * The search fields start as null and are sent that way until Search sets them.
	 */
	public String searchDistrict;
	public String searchBillType;
	public String searchAccepterType;

	public CActivity activity;

	public QuoteCollectList(PullToRefreshListView pulllistview,
			Activity activity, boolean my) {
		super(pulllistview, 2, activity);
		FLActivity flActivity = (FLActivity) activity;
		this.app = flActivity.mApp;
		// The host is kept as a CActivity so the callback can show and dismiss the loading and tip
		// layouts.
		this.activity = flActivity;
		if (my)
			ownerFlag = "1";
		else
			ownerFlag = "0";

		initStart();
	}

	/**
	 * Static getter for the host activity kept by the list.
	 */
	public static CActivity getHostActivity(QuoteCollectList list) {
		return list.activity;
	}

	public void Search(String district, String billType, String accepterType) {
		this.searchDistrict = district;
		this.searchBillType = billType;
		this.searchAccepterType = accepterType;
		initStart();
	}

	@Override
	public void asyncData() {
		activity.showLoadingLayout("努力加载中……");
		new Api(callback, app).quote_collect_list(ownerFlag, page,
				searchDistrict, searchBillType, searchAccepterType);
	}

	public CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String result) {
			CollectResponse r = null;
			Gson gson = new Gson();
			try {
				r = gson.fromJson(result,
						CollectResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Cases INIT and REFRESH fall through into GETMORE, so a refresh clears the rows and then adds the
			// response the same way load more does.
			switch (actionType) {
			case INIT:
			case REFRESH:
				mLVIsList.clear();
				mDataList.clear();
			case GETMORE:
				if (r != null)
					mDataList.addAll(r.data);
				break;
			default:
				break;
			}
			
			// More pages stay on while the rows held are fewer than r.total. With a total of 25
			// and pages of 10, loads end at 10, 20 and 25 rows, and only the last turns paging
			// off. A reply that failed to parse turns it off too.
			if (r == null || mDataList.size() >= r.total) {
				setMorePage(false);
			} else
				setMorePage(true);
			setFinish();
			activity.dismissLoadingLayout();
		}

		@Override
		public void onFailure(String errorInfo) {
			activity.dismissLoadingLayout();
			// actionType is reset to IDLE before the retry tip is shown. Retry starts over through
			// initStart().
			actionType = IDLE;
			activity.showTipsLayout("无法联接服务器", "请检查您的手机网络是否可用", "重试",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							initStart();
						}
					});
		}
	};

	@Override
	public void ensureUi() {
		mPerpage = 10;
		super.ensureUi();
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				// The tag is the row index into mDataList, whose entries are CollectListType
				// items.
				CollectListType t = (CollectListType) mDataList.get(index);
				Intent intent = new Intent();
				intent.setClass(mActivity, QuoteCollectViewActivity.class);
				// The detail screen receives only the item id, under the "intent.item.id" extra.
				intent.putExtra("intent.item.id", t.id);
				mActivity.startActivity(intent);
			}
		};
	}

	@Override
	public MSListViewItem matchListItem(Object object, int position) {
		CollectListType t = (CollectListType) object;
		MSListViewItem item = new MSListViewItem(position, mActivity,
				R.layout.list_item_quote_collect, clickListener);

		item.add(new MSListViewParam(R.id.txtlContactOrg, t.contact_org, true));
		// The info line joins expected rate, publish date and trade city with single spaces.
		item.add(new MSListViewParam(R.id.txtInfo, t.rate_expect + " "
				+ t.publish_date + " " + t.trade_city, true));
		return item;
	}

	// public methods
	public void refresh() {
		refreshStart();
	}
}
