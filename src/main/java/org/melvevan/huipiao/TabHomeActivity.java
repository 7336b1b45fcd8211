package org.melvevan.huipiao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalritor.api.CallBack;
import com.zalritor.widget.MSGridView;
import com.zalritor.widget.MSListViewItem;
import com.zalritor.widget.MSListViewParam;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.types.IconSetting;
import org.melvevan.huipiao.types.SettingResponse;
import org.melvevan.huipiao.utils.AsyncImageUtils;
import org.melvevan.huipiao.utils.Preferences;
import org.melvevan.huipiao.widget.BannerLayout;
import org.melvevan.huipiao.widget.FLActivity;

/**
 * 主页：轮播图和首页图标，加载并缓存配置信息
 */
public class TabHomeActivity extends FLActivity {

	public BannerLayout bannerLayout;
	public GridView gridView;
	public HomeGridView homeGridView;
	public BroadcastReceiver iconReceiver;
	public boolean unreadNews = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_home);

		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		bannerLayout = (BannerLayout) findViewById(R.id.bannerLayout);
		gridView = (GridView) findViewById(R.id.gridView);
	}

	@Override
	public void bindListener() {
		iconReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getBooleanExtra("action.huipiao.icon.update.unreadnews", false)) {
					unreadNews = true;
				}
				homeGridView.initGridViewStart();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.huipiao.icon.update");
		registerReceiver(iconReceiver, filter);
	}

	@Override
	public void ensureUi() {
		// 先用缓存的配置，再从服务器刷新
		setSetting(mApp.getPreference(Preferences.LOCAL.SETTING));

		bannerLayout.update(mActivity);

		homeGridView = new HomeGridView(gridView, mActivity);
		homeGridView.initGridViewStart();

		Api api = new Api(settingCallback);
		api.settting(mApp.getToken());
	}

	public SettingResponse setSetting(String json) {
		SettingResponse setting = null;
		try {
			setting = new Gson().fromJson(json, SettingResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if (setting != null) {
			mApp.setting = setting;
		}
		return setting;
	}

	public CallBack settingCallback = new CallBack() {
		@Override
		public void onSuccess(String result) {
			SettingResponse setting = setSetting(result);
			if (setting == null) {
				return;
			}
			mApp.setPreference(Preferences.LOCAL.SETTING, result);
			// 菜单版本变化时更新首页图标
			if (!TextUtils.equals(setting.menu_version, mApp.getPreference(Preferences.LOCAL.MENU_VERSION))) {
				mApp.setPreference(Preferences.LOCAL.ICONS, new Gson().toJson(setting.menu));
				mApp.setPreference(Preferences.LOCAL.MENU_VERSION, setting.menu_version);
				homeGridView.initGridViewStart();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		bannerLayout.reload();
	}

	@Override
	public void onPause() {
		super.onPause();
		bannerLayout.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(iconReceiver);
	}

	@Override
	public void broadcastCallback() {
	}

	/**
	 * 首页图标
	 */
	public class HomeGridView extends MSGridView {

		public HomeGridView(GridView gridView, Activity activity) {
			super(gridView, activity);
		}

		@Override
		public void asyncData() {
			mDataList.clear();
			mLVIsList.clear();
			mDataList.addAll(mApp.getIcons());
			initGridViewFinish();
			actionType = IDLE;
		}

		@Override
		public MSListViewItem matchGirdItem(Object o, int position) {
			IconSetting icon = (IconSetting) o;
			MSListViewItem item = new MSListViewItem(position, mActivity, R.layout.item_grid, iconClick);
			item.add(new MSListViewParam(R.id.item_title, icon.name, true));
			return item;
		}

		@Override
		public void inGetView(View cellView, int position) {
			IconSetting icon = (IconSetting) mDataList.get(position);
			AsyncImageUtils.setImage((ImageView) cellView.findViewById(R.id.item_img), icon.ico, R.drawable.home_default);
			cellView.findViewById(R.id.item_point).setVisibility(unreadNews && isNews(icon) ? View.VISIBLE : View.INVISIBLE);
		}

		public boolean isNews(IconSetting icon) {
			return mApp.setting != null && TextUtils.equals(icon.data, mApp.setting.news_url);
		}

		public View.OnClickListener iconClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IconSetting icon = (IconSetting) mDataList.get((Integer) v.getTag());
				if (isNews(icon)) {
					unreadNews = false;
					mAdapter.notifyDataSetChanged();
				}
				Intent intent = new Intent();
				intent.setClass(mActivity, WebActivity.class);
				intent.putExtra("url", icon.data);
				intent.putExtra("title", icon.name);
				intent.putExtra("showShareButton", icon.isShare());
				mActivity.startActivity(intent);
			}
		};
	}
}
