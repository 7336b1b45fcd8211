/*
 * Looks up bank branch numbers for the bank, area and keyword given at construction and shows them
 * as a list. asyncData sends one bankno request with the app token. The shared callback parses the
 * reply into BankNoResponse, stores the row count in itemCount and fills mDataList. matchListItem
 * then gives each entry a row layout chosen by its position against itemCount, and shows an
 * "empty" marker row when nothing matched. The loading overlay is shown before the request and
 * dismissed on each callback path.
 */
package org.melvevan.huipiao.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalritor.api.CallBack;
import com.zalritor.widget.MSListViewItem;
import com.zalritor.widget.MSListViewParam;
import com.zalritor.widget.MSPullListView;

import org.melvevan.huipiao.MainApplication;
import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.BankNoResponse;
import org.melvevan.huipiao.types.BankNoType;
import org.melvevan.huipiao.widget.FLActivity;

/**
 * Bank branch number list filtered by bank, city and keyword. All results arrive in a single
 * request, and each row can copy its info or dial its phone number.
 */
public class BankList extends MSPullListView {
	public MainApplication app;

	public String keyword = null;
	public String bankCode = null;
	public String areaCode = null;
	/**
	 * Number of result rows in the last parsed reply, -1 before any reply; matchListItem compares
	 * positions with it to find the last row.
	 */
	public int itemCount = -1;

	public BankList(PullToRefreshListView pulllistview, Activity activity,
			String keyword, String bankCode, String areaCode) {
		super(pulllistview, 0, activity);
		this.app = ((FLActivity) activity).mApp;
		this.keyword = keyword;
		this.bankCode = bankCode;
		this.areaCode = areaCode;
		// Comes after the field assignments, so a load started here already has the bank, area and
		// keyword.
		initStart();
	}

	@Override
	public void asyncData() {
		
		((FLActivity) mActivity).showLoadingLayout("努力加载……");
		String token = app.getToken();
		// The request carries no page number, and ensureUi sets a page size of 1000, so all
		// results come back at once.
		new Api(callback).bankno(token, bankCode, areaCode, keyword);
	}

	public CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String result) {
			BankNoResponse r = null;
			Gson gson = new Gson();
			try {
				r = gson.fromJson(result, BankNoResponse.class);
				itemCount = r.data.size();
				if (r != null && !TextUtils.isEmpty(r.getSystem_message())) {
					showMessage(r.getSystem_message());
				}
			} catch (Exception e) {
				// An unparsable or data-less reply fails like a failed request.
				e.printStackTrace();
				onFailure(Api.DATA_ERROR);
				return;
			}
			// Action types INIT and REFRESH replace the rows and GETMORE appends to them. Any other value only
			// ends loading and keeps the current data.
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
			if (r != null) {
				mDataList.addAll(r.data);
			}
			// ensure list can not have no item
			if (mDataList.size() == 0) {
				// A plain "empty" string stands for no results, and matchListItem draws it with
				// the empty layout and its message.
				mDataList.add("empty");
			}
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();

		}

		@Override
		public void onFailure(String errorInfo) {
			showMessage(errorInfo);
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}
	};

	@Override
	public void ensureUi() {
		// Set before super.ensureUi() so the base setup already sees the page size.
		mPerpage = 1000;
		super.ensureUi();
	}

	@Override
	public MSListViewItem matchListItem(Object object, int position) {
			MSListViewItem item = null;
			if (object instanceof String && object.equals("empty")) {
				item = new MSListViewItem(position, mActivity,
						R.layout.list_item_empty, null);
				item.add(new MSListViewParam(R.id.content, "没有查询到相关联行号信息", true));
			} else if (object instanceof BankNoType) {
				final BankNoType bankno = (BankNoType) object;
				// The row shape comes from position and itemCount: with itemCount 1, row 0 is
				// single; with itemCount 3, row 0 is top, row 2 is bottom and row 1 uses the plain
				// layout.
				if (object instanceof BankNoType && position == 0 && position + 1 == itemCount) {
					item = new MSListViewItem(position, mActivity,
							R.layout.list_item_bank_single, null);
				}
				else if (object instanceof BankNoType && position == 0) {
					item = new MSListViewItem(position, mActivity,
							R.layout.list_item_bank_top, null);
				}
				else if (object instanceof BankNoType && position + 1 == itemCount) {
					item = new MSListViewItem(position, mActivity,
							R.layout.list_item_bank_bottom, null);
				}
				else if (object instanceof BankNoType){
							item = new MSListViewItem(position, mActivity,
							R.layout.list_item_bank, null);
						}
				MSListViewParam param1 = new MSListViewParam(R.id.bank_info,
						bankno.getInfo(), true);
				param1.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Copies the info line with the phone number on a second line, and shows
						// the toast only when the clipboard then holds text.
						String bankInfo = bankno.getInfo() + "\n电话："+ bankno.tel;
						ClipboardManager cmb = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(bankInfo);					
						if (cmb.getText() != null)
							showMessage("信息已复制到剪切板");	
					}
				});

				item.add(param1);
				MSListViewParam param2 = new MSListViewParam(R.id.bank_phone,
						bankno.tel, true);
				// The phone number is underlined, and tapping it passes the number to the host
				// activity's call method.
				param2.setTextViewPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				
				param2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FLActivity) mActivity).call(bankno.tel);
					}
				});
				item.add(param2);
				
			}			
		return item;
	}

	// public methods
	public void refresh() {
		refreshStart();
	}
}
