/*
 * Hosts the app's four main tabs and acts as the app-wide receiver for login, phone-check and
 * push-binding broadcasts. onCreate builds the tabs, registers the receiver, starts push when a
 * user is logged in and opens any deep link. The receiver turns each action into an Api call, a
 * preference reset or a new activity, and onDestroy unregisters it. Deep links arriving later come
 * in through onNewIntent and take the same path.
 */
package org.melvevan.huipiao;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.zalritor.widget.MSKeyboardLayout;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.api.Client;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.quote.QuoteDiscountMsgVerifyActivity;
import org.melvevan.huipiao.utils.TableOperate;

/**
 * 主界面，承载各个Tab页面
 */
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {

	public TabHost tabHost;
	public TabWidget tabWidget;
	public FrameLayout tabContent;
	public MSKeyboardLayout keyboardLayout;
	public BroadcastReceiver receiver;

	public Activity mActivity;

	public MainApplication mainApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mActivity = MainActivity.this;

		// tabHost is only set here, so a second initialisation of the same instance throws.
		if (tabHost == null) {
			tabHost = getTabHost();
		} else {
			throw new IllegalStateException("Trying to intialize already initializd TabHost");
		}

		tabWidget = tabHost.getTabWidget();
		mainApp = (MainApplication) getApplication();

		addTabs();

		keyboardLayout = (MSKeyboardLayout) findViewById(R.id.tabhost_content);
		tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);

		initBroadcast();

		if (mainApp.isLogged()) {
			initPush();
		}

		// Covers the link the activity was launched with. Links delivered to an existing instance
		// arrive through onNewIntent.
		handleUrlIntent(getIntent());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleUrlIntent(intent);
	}

	public final void handleUrlIntent(Intent intent) {
		if (intent.getData() != null) {
			String url = intent.getDataString().replace("huipiaozhushou.com://", "");
			// only the app's own web pages: the page gets the session token
			Uri uri = Uri.parse(url);
			// Both the scheme and the host of Client.BASE_URL must match. Any other link is
			// dropped without feedback.
			if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
					&& TextUtils.equals(uri.getHost(), Uri.parse(Client.BASE_URL).getHost())) {
				Intent it = new Intent();
				it.setClass(mActivity, WebActivity.class);
				it.putExtra("url", url);
				it.putExtra("showShareButton", false);
				mActivity.startActivity(it);
			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		System.out.println("onTabChanged");
	}

	/**
	 * 增加TabHost子页面
	 */
	public final void addTabs() {
		// The tags "home", "bill", "discount" and "user" are the keys selectTabHost uses. setHome
		// depends on "home".
		TableOperate.addTab(tabHost, "主页", R.drawable.tab_selector_home, "home", new Intent(this, TabHomeActivity.class));
		TableOperate.addTab(tabHost, "风险查询", R.drawable.tab_selector_bill, "bill", new Intent(this, TabBillActivity.class));
		TableOperate.addTab(tabHost, "贴现计算", R.drawable.tab_selector_calculator, "discount", new Intent(this, TabDiscountActivity.class));
		TableOperate.addTab(tabHost, "我的", R.drawable.tab_selector_user, "user", new Intent(this, UserManageActivity.class));

		// Build.VERSION.SDK is a string parsed to a number here. Only API levels below DONUT clear
		// the content padding.
		final Integer androidVersion = new Integer(Build.VERSION.SDK);
		if (androidVersion < Build.VERSION_CODES.DONUT) {
			FrameLayout tabViewPort = (FrameLayout) findViewById(android.R.id.tabcontent);
			tabViewPort.setPadding(0, 0, 0, 0);
		}
	}

	public void selectTabHost(String tag) {
		tabHost.setCurrentTabByTag(tag);
	}

	public void setHome() {
		selectTabHost("home");
	}

	public void initBroadcast() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A bind result is dropped when no user is logged in. Otherwise the ids from the
				// extras are sent to the server with the current token.
				if (intent.getAction().equals("broadcast.onbindpush")) {
					if (false == mainApp.isLogged())
						return;
					// 绑定push完成事件
					String s_user_id = intent.getStringExtra("intent.push.user_id");
					String s_channel_id = intent.getStringExtra("intent.push.channel_id");
					String s_device_token = intent.getStringExtra("intent.push.device_token");
					String s_mi_reg_id = intent.getStringExtra("intent.push.mi_reg_id");
					String token = mainApp.getToken();
					Api api = new Api(null);
					api.bind_push(token, s_user_id, s_channel_id, s_device_token, s_mi_reg_id);
				}
				else if (intent.getAction().equals("broadcast.bindpush")) {
					// 绑定push
					initPush();
				}
				else if (intent.getAction().equals("broadcast.unbindpush")) {
					// 解绑定push
					String token = intent.getStringExtra("intent.token");
					// Push is paused locally before the server is told to unbind, using the token
					// carried in the broadcast.
					stopPush();
					Api api = new Api(null);
					api.unbind_push(token);
				}
				else if (intent.getAction().equals("action.relogin")) {
					// The token, uid and calculation permission are cleared before any screen
					// changes, so pages closing on the finish broadcast see a logged-out state.
					mainApp.setPreference("local.token", null);
					mainApp.setPreference("local.uid", null);
					mainApp.has_calc_permission = 0;
					/**清除SharedPreferences存储的用户数据**/

					SharedPreferences share = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
					share.edit().remove("AUTO_ISCHECK").commit();
					share.edit().remove("ISCHECK").commit();
					share.edit().remove("password").commit();

					//关闭所有页面，跳转登陆页面
					Intent it_finish = new Intent();
					// This broadcast closes the other pages before the sign-in screen opens.
					it_finish.setAction("action.huipiao.finish");
					MainActivity.this.sendBroadcast(it_finish);
					Intent it = new Intent();
					it.setClass(mActivity, SigninActivity.class);
					mActivity.startActivity(it);
				}
				else if (intent.getAction().equals("action.need_mobile_valid")) {
					//需要验证手机
					Intent it = new Intent();
					it.setClass(mActivity, QuoteDiscountMsgVerifyActivity.class);
					mActivity.startActivity(it);
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("action.relogin");
		filter.addAction("action.need_mobile_valid");
		filter.addAction("broadcast.onbindpush");
		filter.addAction("broadcast.bindpush");
		filter.addAction("broadcast.unbindpush");
		// the app's own signature permission: only its own broadcasts arrive
		registerReceiver(receiver, filter, Manifest.permission.MIPUSH_RECEIVE, null);
	}

	public void initPush() {
		mainApp.initialMiPush();
	}

	public void stopPush() {
		MiPushClient.pausePush(this.mActivity.getBaseContext(), null);

	}
}
