/*
 * Loads a pull-to-refresh list of rate rows from the server and shows each one with its kind,
 * rate, trend icon, basis-point change and two averages. The constructor takes the app and host
 * from the activity and calls initStart. asyncData shows the loading layout and passes
 * responseCallBack and date to Api.shibor_tran. responseCallBack parses the reply with Gson, keeps
 * it in shiborData, and clears or extends mDataList according to actionType. matchListItem then
 * builds a row view for each ShiboTranType.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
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
import org.melvevan.huipiao.types.ShiBorTranResponse;
import org.melvevan.huipiao.types.ShiboTranType;
import org.melvevan.huipiao.widget.FLActivity;

public class ShiborTranList extends MSPullListView {
	/**
	 * Query date sent with every request; the constructor sets it to an empty string and this
	 * class never changes it afterward.
	 */
	public String date = null;
	public ShiBorTranResponse shiborData = null;
	public MainApplication app;
	public CActivity hostActivity;
	public View.OnClickListener itemClickListener;

	public ShiborTranList(PullToRefreshListView pullRefreshListView,
			Activity activity) {
		super(pullRefreshListView, 0, activity);
		// The activity must be an FLActivity, otherwise this cast throws ClassCastException before
		// any loading starts.
		final FLActivity fla = (FLActivity) activity;
		this.app = fla.mApp;
		this.hostActivity = fla;
		date = "";
		initStart();
	}

	@Override
	public void asyncData() {
		// The loading layout stays up until responseCallBack dismisses it, which it does on both
		// its success and failure paths.
		hostActivity.showLoadingLayout("努力加载中……");
		Api api = new Api(responseCallBack, app);
		api.shibor_tran(date);
	}

	@Override
	public void ensureUi() {
		mPerpage = 10;
		super.ensureUi();

		itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = (Integer) view.getTag();
				mDataList.get(position);
			}
		};
	}

	/**
	 * 接口回调
	 */
	public CallBack responseCallBack = new CallBack() {
		@Override
		public void onFailure(String msg) {
			hostActivity.dismissLoadingLayout();

			// Resets actionType to IDLE; the retry button starts over through initStart.
			actionType = IDLE;
			hostActivity.showTipsLayout("无法联接服务器", "请检查您的手机网络是否可用", "重试",
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							initStart();
						}
					});
		}

		@Override
		public void onSuccess(String msg) {
			ShiBorTranResponse response = null;

			Gson gson = new Gson();
			try {
				// Gson returns null for a null reply instead of throwing, so response can be null
				// here; the INIT and REFRESH cases below still clear the list.
				response = gson.fromJson(msg, ShiBorTranResponse.class);
				shiborData = response;
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				// Malformed JSON goes through onFailure, so the user gets the retry prompt and the
				// list is not touched.
				onFailure(Api.DATA_ERROR);
				return;
			}

			// Types INIT and REFRESH replace the list and GETMORE appends to it. Any other type leaves the
			// list as it is and only ends the loading state.
			switch (actionType) {
			case INIT:
				mLVIsList.clear();
				mDataList.clear();
				break;

			case REFRESH:
				mLVIsList.clear();
				mDataList.clear();
				break;

			case GETMORE:
				break;

			default:
				// 其他操作类型不填充列表数据
				setFinish();
				hostActivity.dismissLoadingLayout();
				return;
			}

			// A reply that fails to parse has returned above, and shiborData keeps its previous
			// value.
			if (response != null) {
				mDataList.addAll(response.data);
			}

			setFinish();
			hostActivity.dismissLoadingLayout();
		}
	};

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		MSListViewItem item = null;
		// Objects of any other type get no view, and the method returns null for them.
		if (obj instanceof ShiboTranType) {
			ShiboTranType data = (ShiboTranType) obj;
			item = new MSListViewItem(position, this.mActivity,
					R.layout.list_item_shibor_tran, itemClickListener);

			item.add(new MSListViewParam(R.id.txtKind, data.quote_kind, true));
			item.add(new MSListViewParam(R.id.txtRate, data.rate, true));
			// The comparison is called on the literal, so a null upOrDown takes the flat icon like
			// every value other than "up" in any letter case.
			if ("up".equalsIgnoreCase(data.upOrDown)) {
				item.add(new MSListViewParam(R.id.imgUpOrDown,
						R.drawable.cell_rise, true));
			} else {
				item.add(new MSListViewParam(R.id.imgUpOrDown,
						R.drawable.cell_flat, true));
			}
			item.add(new MSListViewParam(R.id.txtBpUpOrDown,
					(data.bp_upOrDown), true));

			item.add(new MSListViewParam(R.id.txtAverage, data.term_average,
					true));
			item.add(new MSListViewParam(R.id.txtDay, data.rate_average, true));
		}
		return item;
	}

	public void refresh() {
		// Lets code outside the list restart loading through the base class's refreshStart.
		refreshStart();
	}
}
