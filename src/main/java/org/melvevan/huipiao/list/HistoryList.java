/*
 * Lists the bill ids stored in the app preferences under "local.history" and opens the bill result
 * screen for a tapped id. asyncData reads the stored ids through FlagUtils without any request,
 * with the loading overlay shown around the read. matchListItem shows each id as a single-line
 * row. The row tag gives the click listener its index into mDataList.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalritor.widget.MSListViewItem;
import com.zalritor.widget.MSListViewParam;
import com.zalritor.widget.MSPullListView;

import java.util.ArrayList;

import org.melvevan.huipiao.BillResultActivity;
import org.melvevan.huipiao.MainApplication;
import org.melvevan.huipiao.R;
import org.melvevan.huipiao.utils.FlagUtils;
import org.melvevan.huipiao.widget.FLActivity;

public class HistoryList extends MSPullListView {

	public MainApplication app;
	public View.OnClickListener clickListener;

	public HistoryList(PullToRefreshListView pulllistview, Activity activity) {
		super(pulllistview, 0, activity);
		// The host must be an FLActivity, which supplies the application object and the loading
		// overlay.
		this.app = ((FLActivity) activity).mApp;
		initStart();
	}

	@Override
	public void asyncData() {
		((FLActivity) mActivity).showLoadingLayout("努力加载……");
		ArrayList<String> h = FlagUtils.getFlags("local.history", app.getPref());
		// Action types INIT and REFRESH clear the rows and GETMORE keeps them. Any other value only ends loading.
		// When the stored history is null, the list stays as it is.
		switch (actionType) {
		case INIT:
		case REFRESH:
			mLVIsList.clear();
			mDataList.clear();
			break;
		case GETMORE:
			break;
		default:
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
			return;
		}
		if (h != null) {
			mDataList.addAll(h);
		}
		setFinish();
		((FLActivity) mActivity).dismissLoadingLayout();
	}

	@Override
	public void ensureUi() {
		// A page size of 1000 keeps the history on one page.
		mPerpage = 1000;
		super.ensureUi();
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				// The tag is the row index, and every entry added to mDataList is a String id, so
				// this cast holds.
				String billid = (String) mDataList.get(index);
				
				Intent intent = new Intent();
				intent.setClass(mActivity, BillResultActivity.class);
							
				// The tapped id goes to BillResultActivity under the "billid" extra.
				intent.putExtra("billid", billid);				
				mActivity.startActivity(intent);
			}
		};
	}

	@Override
	public MSListViewItem matchListItem(Object object, int position) {
			String billid = (String) object;
			MSListViewItem item = new MSListViewItem(position, mActivity,
							R.layout.list_item_history_single, clickListener);
			item.add(new MSListViewParam(R.id.history_info,billid, true));
		return item;
	}

	// public methods
	public void refresh() {
		refreshStart();
	}
}
