/*
 * Shows the about screen with the app version and four rows: agreement page, AboutWeixinActivity,
 * an email to the support address, and a share dialog. onCreate links the views, binds the
 * listeners, then ensureUi shows the version and asks Api for share settings. settingCallBack
 * parses the answer into setting and copies its android_share_url into shareUrl. Until a parse
 * succeeds, tapping the agreement or share row does nothing.
 */
package org.melvevan.huipiao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalritor.api.CallBack;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.types.SettingResponse;
import org.melvevan.huipiao.utils.Preferences;
import org.melvevan.huipiao.widget.FLActivity;

public class AboutActivity extends FLActivity {
	/**
	 * Null until settingCallBack parses a response. The agreement row's listener reads it on each
	 * tap.
	 */
	public SettingResponse setting;
	public String activityName = "AboutActivity";
	public String shareUrl = null;

	public ImageButton backButton;
	public TextView versionText;
	public LinearLayout weixinLayout;
	public LinearLayout emailLayout;
	public LinearLayout shareLayout;
	public LinearLayout declareLayout;
	/**
	 * linkUiVar must run first, because bindListener and ensureUi both dereference the view fields
	 * it fills.
	 */
	public void onCreate(Bundle savedInstanceState) {

		TAG = getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);

		linkUiVar();
		bindListener();
		ensureUi();
	}
	
	public final void initDefaults(){
		//UI数据部分
	}

	public void bindListener(){
		declareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before the settings arrive, or after they failed to load, is ignored.
				if(setting == null) {
					return;
				}
				String url = setting.agreement_web_url;
				// A missing or empty agreement_web_url also leaves the tap without effect.
				if(!TextUtils.isEmpty(url)) {
					Intent intent = new Intent();
					intent.setClass(mActivity, WebActivity.class);
					intent.putExtra("url",url);
					String title = "协议政策";
					intent.putExtra("title", title);
					mActivity.startActivity(intent);
				}
			}
		});
		weixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, AboutWeixinActivity.class);
				mActivity.startActivity(intent);
			}
		});
		emailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recipient address comes from the us_email string resource, not from the
				// server settings.
				String email = mContext.getString(R.string.us_email);
				sendmail(email);
			}
		});
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// shareUrl is filled only by a successful settings response; until then there is
				// nothing to share.
				if (TextUtils.isEmpty(shareUrl)) {
					return;
				}
				OnekeyShare oks = new OnekeyShare();
				String huipiaoTitle = "汇票助手";
				// shareUrl is appended to the message text as well as set as the title URL and
				// page URL below, so the link appears in the text itself.
				String shareText = "风险挂失票据查询、央行最新大额行号查询、票据贴现计算器、最新shibor数据尽在“"+ "汇票助手" +"”。 "+shareUrl;
				oks.setText(shareText);
				oks.setTitle(huipiaoTitle);
				oks.setTitleUrl(shareUrl);
				oks.setSite(huipiaoTitle);
				oks.setUrl(shareUrl);
				oks.setImageUrl("http://www.app-share.example/apple-touch-icon.png");
				oks.setSilent(false);
				oks.setDialogMode();
				oks.show(getBaseContext());
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	public void linkUiVar(){
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		versionText = (TextView)findViewById(R.id.textVersion);
		weixinLayout = (LinearLayout)findViewById(R.id.layoutWeixin);
		emailLayout = (LinearLayout)findViewById(R.id.layoutEmail);
		shareLayout = (LinearLayout)findViewById(R.id.layoutShare);
		declareLayout = (LinearLayout)findViewById(R.id.layoutDeclare);
	}

	public void ensureUi(){
		initDefaults();
		//UI界面初始化部分
		String version  = this.getVersion();
		versionText.setText("软件版本：v" + version);

		// The uid is sent with the token so the settings request can be tied to the stored
		// session.
		SharedPreferences sp = mApp.getPref();
		// uid falls back to an empty string when no session uid is stored.
		String uid = sp.getString(Preferences.LOCAL.UID, "");
		// settingCallBack is a field initialized at construction, so it already exists here. The
		// answer arrives later through it.
		Api api = new Api(settingCallBack);
		api.sharesettting(mApp.getToken(), uid);
	}

	public CallBack settingCallBack = new CallBack() {
		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
			showMessage(strMsg);
		}

		@Override
		public void onSuccess(String string) {
			Gson gson = new Gson();
			try{
				// A body that fails to parse leaves setting unchanged, which is null on first
				// load, so the agreement and share rows stay inactive.
				setting = gson.fromJson(string,SettingResponse.class);
				shareUrl = setting.android_share_url;
			}catch(JsonSyntaxException e){
				e.printStackTrace();
				// A malformed body is reported through this callback's own onFailure, so the user
				// sees DATA_ERROR just as for a network failure.
				onFailure(Api.DATA_ERROR);
			}
		}

	};
}
