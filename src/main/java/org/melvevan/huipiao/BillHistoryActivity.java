/*
 * Lists past bill queries in a pull-to-refresh list built by HistoryList and lets the user clear
 * them. The clear button opens a confirmation dialog. On confirm, the flags stored under
 * "local.history" in the app preferences are cleared and the list is asked to refresh.
 */
package org.melvevan.huipiao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.melvevan.huipiao.list.HistoryList;
import org.melvevan.huipiao.utils.FlagUtils;
import org.melvevan.huipiao.widget.FLActivity;

public class BillHistoryActivity extends FLActivity {

	public ImageButton backButton;
	public TextView clearButton;
	public PullToRefreshListView historyListView;

	/**
	 * Null until ensureUi builds it. The confirm handler checks it before calling refresh.
	 */
	public HistoryList historyList = null;

	public void onCreate(Bundle savedInstanceState) {
		TAG = getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_history);

		linkUiVar();
		bindListener();
		ensureUi();
	}


	public void bindListener(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 需要询问用户是否
				AlertDialog dlg = new AlertDialog.Builder(mActivity).setTitle("清空").setMessage("确定要清空查询历史吗")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The stored history is cleared before the refresh, so the list
								// refreshes after the clear.
								FlagUtils.clearFlags("local.history", mApp.getPref());
								if(null != historyList) {
									historyList.refresh();
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							// Cancel only closes the dialog and changes nothing.
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				dlg.show();
			}
		});
	}




	public void linkUiVar(){
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		historyListView = (PullToRefreshListView)findViewById(R.id.listviewHistory);
		clearButton = (TextView)findViewById(R.id.btnClear);
	}

	public void ensureUi(){
		//UI界面初始化部分
		historyList = new HistoryList(historyListView, mActivity);
	}
	
}
