/*
 * Displays bank search results in a pull-to-refresh list. The keyword, bank code and area code
 * arrive as Intent extras. ensureUi hands them, together with the list view and this activity, to
 * a new BankList, or shows an alert when either code is missing.
 */
package org.melvevan.huipiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.melvevan.huipiao.list.BankList;
import org.melvevan.huipiao.widget.FLActivity;

public class BankListActivity extends FLActivity {

	public ImageButton backButton;
	public PullToRefreshListView listView;

	public void onCreate(Bundle savedInstanceState) {
		TAG = getLocalClassName();
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_list);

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
	}


	public void linkUiVar(){
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		listView = (PullToRefreshListView) findViewById(R.id.listviewBank);
	}

	public void ensureUi(){
		//UI界面初始化部分
		Intent intent = getIntent();
		// Extras absent from the intent come back as null, and the check below treats null the
		// same as empty.
		String bankKeyword = intent.getStringExtra("intent.bank.keyword");
		String bankCode = intent.getStringExtra("intent.bank.code");
		String areaCode = intent.getStringExtra("intent.bank.area");

		// Both the bank and area codes are required. The keyword may be null or empty and is
		// passed through unchanged.
		if(!TextUtils.isEmpty(bankCode) && !TextUtils.isEmpty(areaCode)){
			// The BankList is not kept in a field; it is given the list view and activity
			// directly.
			new BankList(listView, mActivity, bankKeyword, bankCode, areaCode);
		}else{
			showAlert("搜索条件不足,请输入银行和城市");
		}
	}
}
