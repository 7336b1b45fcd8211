/*
 * Account screen hosted by a parent MainActivity. When logged in, it loads the user's profile with
 * the stored token and fills the name, contact, expiry, level, credit, promo and binding views;
 * otherwise it shows the sign-in panel. Taps open recharge, company and cancellation web pages
 * from mApp.setting, copy the promo code or share link, or bind QQ or Wechat: authorizePlatform
 * reuses or requests authorization, sendBindMessage posts code 2 to platformMessageCallback, which
 * calls third_bind, and thirdBindCallback flips the bind views. mApp.needRefreshUser is set before
 * leaving for web pages, so onResume reloads the profile on return.
 */
package org.melvevan.huipiao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mob.tools.utils.UIHandler;
import com.zalritor.api.CallBack;

import java.util.HashMap;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.quote.QuoteDiscountMsgVerifyActivity;
import org.melvevan.huipiao.types.SettingResponse;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.types.UserDataResponse;
import org.melvevan.huipiao.types.UserResponse;
import org.melvevan.huipiao.widget.FLActivity;

/**
 * Uses mApp, mContext, mActivity and the showMessage, showAlert and loading-layout helpers
 * inherited through FLActivity.
 */
public class UserManageActivity extends FLActivity {
	
	public String logTag = "UserManageActivity";
	
    public ImageButton backButton;
    
    public TextView usernameView;
    public  TextView emailView;
    public  TextView vipView;
    public  TextView deadlineView;
    public  TextView phoneView;
    public  Button signoutButton;
    public  Button logoffButton;
    public  Button signinButton;
    public  LinearLayout updatePwdLayout;
    
    public ScrollView mainScroll;
    public ScrollView loginScroll;
    
	public  Button rechargeButton;
	public  Button telValidButton;
	
	public TextView weixinUnbindView, weixinBindView;
	public TextView qqUnbindView, qqBindView;
	
	public  TextView levelView, creditView, promoView, orgView;
	public ImageView creditImageView;
	
	public LinearLayout copyPromoLayout, copyShareLayout;
	
	/**
	 * Stays null until userInfoCallback parses a profile, so the copy handlers do nothing when
	 * tapped before the first load finishes.
	 */
	public UserDataResponse userData = null;

	/**
	 * Copied from mApp.setting in ensureUi and sent with every third_bind request; while it is
	 * empty, the QQ and Wechat bind taps stop at an alert.
	 */
	public String salt = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = getLocalClassName();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manage);
		
		// Order matters: bindListener and ensureUi both dereference the view fields, which stay
		// null until linkUiVar assigns them.
		linkUiVar();
		bindListener();
		ensureUi();
	}
	
	@Override
	public void ensureUi() {
		// A null mApp.setting throws here and is caught, leaving salt null rather than crashing
		// the screen.
		try {
			salt = mApp.setting.salt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The cancellation button appears only when the server settings supply a logout_url.
		if (mApp.setting != null && !TextUtils.isEmpty(mApp.setting.logout_url)) {
			logoffButton.setVisibility(View.VISIBLE);	
		} else {
			logoffButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void bindListener() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getParent()).setHome();
			}			
		});
		
		telValidButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent =  new Intent(mContext, QuoteDiscountMsgVerifyActivity.class);
				startActivity(intent);
			}
		});
		
		// Ignored until userData is loaded and has a non-empty promo code; the share-link handler
		// below follows the same rule.
		copyPromoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userData != null && !TextUtils.isEmpty(userData.promocode)){
					copyText(userData.promocode);
				}
			}
		});
		
		copyShareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userData != null && !TextUtils.isEmpty(userData.share_url)){
					copyText(userData.share_url);
				}
			}
		});
		
		updatePwdLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, UpadtePwdActivity.class);
				mActivity.startActivity(intent);
			}
		});
		
		signoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
		//注销
		logoffButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are read at tap time, so a null setting or an empty logout_url makes
				// the tap do nothing even if the button is visible.
				SettingResponse _setting = mApp.setting;
				if (_setting == null) return;
				
				if (!TextUtils.isEmpty(_setting.logout_url)) {
					Intent intent =  new Intent();
					intent.setClass(mActivity, WebActivity.class);
					intent.putExtra("url", mApp.setting.logout_url);
					intent.putExtra("title", "注销账号");
					
					mActivity.startActivity(intent);
				}
			}
		});
		signinButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, SigninActivity.class);
				mActivity.startActivity(intent);
			}
		});
		
		OnClickListener rechargeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingResponse _setting = mApp.setting;
				if (_setting == null) return;
				
				String pay_web_url = _setting.pay_web_url;
				if (TextUtils.isEmpty(pay_web_url)) return;
				
				// Clearing has_calc_permission and flagging a refresh makes onResume reload the
				// profile after the payment page closes, so a new balance or expiry shows.
				mApp.has_calc_permission = 0;
				mApp.needRefreshUser = true;
				
				Intent intent =  new Intent();
				intent.setClass(mActivity, WebActivity.class);
				intent.putExtra("url", pay_web_url);
				intent.putExtra("title", "账户充值");
				
				mActivity.startActivity(intent);
			}
		};
		
		// The VIP label and the recharge button share one listener, so both open the same payment
		// page.
		vipView.setOnClickListener(rechargeListener);
		rechargeButton.setOnClickListener(rechargeListener);
		
		qqUnbindView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Without the salt no bind request can be built, so the user is asked to restart
				// instead of starting authorization.
				if (TextUtils.isEmpty(salt)) {
					showAlert("缺少正确设置, 请重启APP再尝试");
					return;
				}
				
				// ShareSDK is initialised before any platform is created or looked up.
				ShareSDK.initSDK(mContext);
				Platform p = new QQ(mContext);
				
				authorizePlatform(p);
			}
		});
		
		weixinUnbindView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				if (TextUtils.isEmpty(salt)) {
					showAlert("缺少正确设置, 请重启APP再尝试");
					return;
				}
				
				ShareSDK.initSDK(mContext);
				// getPlatform can return null, in which case authorizePlatform returns at once and
				// the tap has no effect.
				Platform p = ShareSDK.getPlatform("Wechat");
				
				authorizePlatform(p);
			}
		});
		
		orgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				SettingResponse _setting = mApp.setting;
				if (_setting == null) return;
				
				String corp_info_url = _setting.corp_info_url;
				if (TextUtils.isEmpty(corp_info_url)) return;
				
				// Flags a refresh so changes made on the company page show in orgView after
				// returning.
				mApp.needRefreshUser = true;
				
				Intent intent =  new Intent();
				intent.setClass(mActivity, WebActivity.class);
				intent.putExtra("url", corp_info_url);
				intent.putExtra("title", "我的企业");
				
				mActivity.startActivity(intent);
			}
		});
	}
	
	public void copyText(String txt) {
		ClipboardManager cmb = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(txt);
		
		// The confirmation toast appears only when the clipboard reads back a non-null value after
		// the write.
		if (cmb.getText()!= null) {
			showMessage("推广信息已复制到剪切板");
		}
	}
	
	@Override
	public void linkUiVar() {
		backButton = (ImageButton)findViewById(R.id.navbar_back);
		
        vipView = (TextView)findViewById(R.id.btnVIP);
		usernameView = (TextView)findViewById(R.id.username);
		emailView = (TextView)findViewById(R.id.email);
		phoneView = (TextView)findViewById(R.id.phone);
		updatePwdLayout = (LinearLayout)findViewById(R.id.updatePWD);
		deadlineView = (TextView)findViewById(R.id.deadline);
		signoutButton = (Button)findViewById(R.id.btnSignout);
		logoffButton = (Button)findViewById(R.id.btnLogoff);
		signinButton = (Button)findViewById(R.id.btnSignin);
		mainScroll = (ScrollView)findViewById(R.id.main);
		loginScroll = (ScrollView)findViewById(R.id.login);
		rechargeButton = (Button)findViewById(R.id.btnRecharge);
		telValidButton = (Button)findViewById(R.id.btnTelValid);
		
		weixinUnbindView = (TextView)findViewById(R.id.weixinUnBind);
		weixinBindView = (TextView)findViewById(R.id.weixinBind);
		qqUnbindView = (TextView)findViewById(R.id.qqUnBind);
		qqBindView = (TextView)findViewById(R.id.qqBind);
		
		levelView = (TextView)findViewById(R.id.textLevel);
		creditView = (TextView)findViewById(R.id.txtCredit);
		promoView = (TextView)findViewById(R.id.txtPromo);
		orgView = (TextView)findViewById(R.id.textOrg);
		
		creditImageView = (ImageView)findViewById(R.id.imgCredit);
		copyPromoLayout = (LinearLayout)findViewById(R.id.copyPromoCode);
		copyShareLayout = (LinearLayout)findViewById(R.id.copyShareUrl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with no repeat, switches the parent to its home tab and
		// consumes the event; every other key returns false and super.onKeyDown is never called.
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
			((MainActivity)getParent()).setHome();
			return true;
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads only when something has flagged a refresh; updateInfo clears the flag again.
		if (mApp.needRefreshUser) {
			updateInfo();
		}
	}
	
	public void showLoginView()
	{
		mainScroll.setVisibility(View.GONE);
		loginScroll.setVisibility(View.VISIBLE);
	}
	
	public void showUserInfoView()
	{
		mainScroll.setVisibility(View.VISIBLE);
		loginScroll.setVisibility(View.GONE);
	}
	
	public final void authorizePlatform(Platform p) {
		// A platform the SDK could not provide is ignored.
		if (p == null) return;
			
		// If this device already holds an authorization with a user id, the bind is sent straight
		// away without another login prompt; message 1 is posted first but handled as a no-op.
		if (p.isValid()){			
			String userId = p.getDb().getUserId();
			

			if (!TextUtils.isEmpty(userId)){
				UIHandler.sendEmptyMessage(1, platformMessageCallback);
				sendBindMessage(p, null);
				
				return;
			}
		}
		
		// Otherwise authorization runs, and authListener reports the outcome.
		p.setPlatformActionListener(authListener);
		p.authorize();
	}
	
	public PlatformActionListener authListener = new PlatformActionListener() {
		 public void onComplete(Platform plat, int action, HashMap<String,Object> res) {

			// Only a finished authorization starts a bind; the bind message carries the Platform,
			// and the user id, name and unionid are read from its local store in case 2.
			if (action == Platform.ACTION_AUTHORIZING) {
				UIHandler.sendEmptyMessage(5, platformMessageCallback);
				
				sendBindMessage(plat, res);
				
			}
			System.out.println(res);
		 }

		 public void onError(Platform plat, int action, Throwable t) {
			 if (action == Platform.ACTION_AUTHORIZING) {
				 UIHandler.sendEmptyMessage(4, platformMessageCallback);
			 }
			 t.printStackTrace();
		 }

		 public void onCancel(Platform plat, int action) {
			 if (action == Platform.ACTION_AUTHORIZING) {
				 UIHandler.sendEmptyMessage(3, platformMessageCallback);
			 }
		 }
		};
		
		public final void sendBindMessage(Platform p, HashMap<String,Object> res) 
		{
			// Code 2 is the only code platformMessageCallback acts on; obj must be a Platform,
			// because case 2 casts it.
			Message msg = new Message();
			msg.what = 2;
			msg.obj = p;
			UIHandler.sendMessage(msg, platformMessageCallback);
		}
		
		public Handler.Callback platformMessageCallback = new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				
				
				// Codes 1, 3, 4 and 5 fall through to break without any UI change; false is
				// returned in every case.
				switch(msg.what) {
					case 1: // 用户在当前设备已授权
					break;
					case 2: // 绑定第三方帐号
					{
						Platform plat = (Platform) msg.obj;
						String userId = plat.getDb().getUserId();
						String userName = plat.getDb().getUserName();
						String unionId = plat.getDb().get("unionid");
						
						
						showLoadingLayout("正在绑定帐号...");
						
						// The lower-cased platform name goes both into the request and into the
						// Api extra, which thirdBindCallback reads back to choose which views to
						// flip.
						String plat_name = plat.getDb().getPlatformNname();
						Api api = new Api(thirdBindCallback, mApp);
						api.setExtra(plat_name.toLowerCase());
						api.third_bind(userName, plat_name.toLowerCase(), userId, unionId, salt);
						
					}
					
					break;
					case 3: // 用户取消授权
					break;
					case 4: // 用户授权失败
					break;
					case 5: // 用户授权完成
					break;
				}
				return false;
			}
		};
		
		public CallBack thirdBindCallback = new CallBack(){
			
			@Override
			public void onSuccess(String content) {
				
				Gson gson = new Gson();
				try{
					Successmsg res = gson.fromJson(content, Successmsg.class);
					// If fromJson yields null, for example on empty content, this throws and the
					// generic catch below absorbs it.
					if (!TextUtils.isEmpty(res.success_message)){
						showMessage(res.success_message);
					}
					
					String type = (String) getExtra();
					
					// Only an extra of "qq" flips the QQ views; any other platform name, such as
					// "wechat", flips the Wechat views.
					if ("qq".equalsIgnoreCase(type)) {
						qqBindView.setVisibility(View.VISIBLE);
						qqUnbindView.setVisibility(View.GONE);
					} else {
						weixinBindView.setVisibility(View.VISIBLE);
						weixinUnbindView.setVisibility(View.GONE);
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Placed outside the try so the loading overlay is dismissed even when parsing
				// fails.
				dismissLoadingLayout();
				
			}
			@Override
			public void onFailure(String content) {
				super.onFailure(content);
				dismissLoadingLayout();
				
				showAlert(content);
			}
		};
	
	public CallBack userInfoCallback = new CallBack(){
		@Override
		public void onFailure(String content) {
			showMessage(content);
			
			
			// error comes from the CallBack base; any positive value clears the stored token and
			// uid and switches to the sign-in panel, while zero or less only shows the message.
			if (error > 0) {
				mApp.setPreference("local.token", null);
				mApp.setPreference("local.uid", null);
				
				showLoginView();
			}
			super.onFailure(content);
		}
		
		@Override
		public void onSuccess(String content) {
			Gson gson = new Gson();
			
			try{
				UserResponse userRes = gson.fromJson(content, UserResponse.class);
				
				// fromJson returns null for empty content, leaving every view unchanged.
				if (userRes!=null) {
					userData = userRes.data;
					if (userData != null) {
						String username = userRes.data.username;
						String email = userRes.data.email;
						String tel = userRes.data.tel;
						
						
						usernameView.setText(username);
						emailView.setText(email);
						phoneView.setText(tel);
						deadlineView.setText(userRes.data.expire);
						
						// The phone-verification button is shown only while the number is not yet
						// valid.
						if (userData.isTelValid()) {
							telValidButton.setVisibility(View.GONE);
						} else {
							telValidButton.setVisibility(View.VISIBLE);
						}
						
						
						if (userData.qq_bind) {
							qqBindView.setVisibility(View.VISIBLE);
							qqUnbindView.setVisibility(View.GONE);
						} else {
							qqBindView.setVisibility(View.GONE);
							qqUnbindView.setVisibility(View.VISIBLE);
						}
						
						if (userData.wx_bind) {
							weixinBindView.setVisibility(View.VISIBLE);
							weixinUnbindView.setVisibility(View.GONE);
						} else {
							weixinBindView.setVisibility(View.GONE);
							weixinUnbindView.setVisibility(View.VISIBLE);
						}
						
						levelView.setText(userData.level);
						orgView.setText(userData.org);
						creditView.setText(userData.credit);
						promoView.setText(userData.promocode);
						
						
						ApplicationInfo appInfo = mContext.getApplicationInfo();
						String credit_img = userData.getCreditImg();
						
						// The credit badge is looked up by resource name; getIdentifier returns 0
						// when no drawable has the name from getCreditImg.
						int drawableID = mContext.getResources().getIdentifier(credit_img,   
								 "drawable",appInfo.packageName);  
						
						creditImageView.setImageResource(drawableID);
						
					}
					
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			
			
		}
	};
	
	public void updateInfo()
	{
		// The flag is cleared before the request, so a failed load is not retried on the next
		// resume unless something sets the flag again.
		mApp.needRefreshUser = false;
		
		// The info panel is shown at once and keeps its earlier values until userInfoCallback
		// fills in the new ones.
		if (mApp.isLogged()) {
			showUserInfoView();
			
			String token = mApp.getToken();
			
			Api api = new Api(userInfoCallback);
			api.user(token);
		} else {
			showLoginView();
		}
	}

	@Override
	public void broadcastCallback() {
		
		
	}
	
	public final void showLogoutDialog()
	{
		new AlertDialog.Builder(mActivity).setTitle("退出登录").setMessage("是否退出当前用户")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 解除推送绑定
				Intent pushIntent = new Intent();
				// The broadcast is limited to this app's package, and the token is read here,
				// before mApp.logout() runs.
				pushIntent.setAction("broadcast.unbindpush");
				pushIntent.setPackage(getPackageName());
				pushIntent.putExtra("intent.token", mApp.getToken());
				
				sendBroadcast(pushIntent);
				
				mApp.logout();
				
				//清除所有授权
				ShareSDK.initSDK(mContext);
				// Removing each platform's stored account means a later bind tap goes through
				// authorize() rather than the isValid shortcut.
				Platform[] pArray = ShareSDK.getPlatformList();
				for (Platform p : pArray){
					p.removeAccount();
				}
				
				// updateInfo checks mApp.isLogged() again and switches to the sign-in panel.
				updateInfo();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		}).create().show();
	}
}
