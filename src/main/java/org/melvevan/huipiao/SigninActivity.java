/*
 * Runs a sign-in screen with two routes: a username and password login, and QQ or WeChat login
 * through ShareSDK. Both routes end in the shared loginCallback. On success it stores tel, email
 * and uid in the private "userinfo" preferences, stores uid and token as app preferences, and may
 * open phone verification before finishing. When the server answers with need_choose equal to 1, a
 * dialog lets the user bind an existing account or create a new one, using the thirdAppType
 * captured while handling the platform result. onCreate must run linkUiVar before bindListener and
 * ensureUi, because listeners and stored values need the views and preferences.
 */
package org.melvevan.huipiao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.Gson;
import com.mob.tools.utils.UIHandler;
import com.zalritor.api.CallBack;
import com.zalritor.utils.MD5;

import java.util.HashMap;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.quote.QuoteDiscountMsgVerifyActivity;
import org.melvevan.huipiao.types.ThirdAppType;
import org.melvevan.huipiao.types.UserResponse;
import org.melvevan.huipiao.widget.FLActivity;

public class SigninActivity extends FLActivity {
	public EditText usernameInput, passwordInput;
	public CheckBox rememberCheckBox, agreedCheckBox;
	@SuppressWarnings("unused")
	public String salt = null, username, password, email, accessToken, tel;
	public SharedPreferences preferences;
	public TextView forgetPasswordText, agreementText;
	public ImageButton backButton;
	public Button loginButton, registerButton, qqButton, weixinButton;
	@SuppressWarnings("unused")
	public ThirdAppType thirdAppType = null;

	public UserResponse userResponse;
	/**
	 * Shared by the password login and by both third_login calls (flag "0" on first attempt, "1"
	 * when creating a new account), so every route ends here.
	 */
	public CallBack loginCallback = new CallBack() {
		public void onFailure(String errorMsg) {
			super.onFailure(errorMsg);
			dismissLoadingLayout();
			showMessage(errorMsg);
		}

		public void onSuccess(String content) {
			dismissLoadingLayout();
			Gson gson = new Gson();
			// A parse error or a missing data object lands in the catch block, which reports
			// Api.DATA_ERROR through onFailure; onFailure also dismisses the loading layout again.
			try {
				userResponse = gson.fromJson(content, UserResponse.class);
				if (userResponse.need_choose == 1) {
					if (TextUtils.isEmpty(userResponse.system_message)) {
						// Supplies a default prompt when the server sends none, because the text
						// becomes the dialog title.
						userResponse.system_message = "关联已有账户可以下次直接一键登录";
					}
					showThirdDialog(userResponse.system_message);
				} else {
					tel = userResponse.data.tel;
					email = userResponse.data.email;
					accessToken = userResponse.access_token;
					// Each value is committed on its own; uid is written both to "userinfo" and to
					// the app preference "local.uid", next to the token under "local.token".
					preferences.edit().putString("tel", tel).commit();
					preferences.edit().putString("email", email).commit();
					preferences.edit().putString("uid", userResponse.data.uid)
							.commit();
					mApp.setPreference("local.uid", userResponse.data.uid);
					mApp.setPreference("local.token", userResponse.access_token);
					if (!TextUtils.isEmpty(userResponse.system_message)) {
						showMessage(userResponse.system_message);
					}
					// Any tel_valid other than "1" in any case, including null, opens
					// verification; the activity still finishes below, so verification appears
					// over the screen beneath this one.
					if (!"1".equalsIgnoreCase(userResponse.data.tel_valid)) {
						Intent intent = new Intent(mContext,
								QuoteDiscountMsgVerifyActivity.class);
						startActivity(intent);
					}
					sendBroadcast("broadcast.bindpush");
					// Set before finish so the flag is already on mApp when the previous screen
					// regains focus.
					mApp.needRefreshUser = true;
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(Api.DATA_ERROR);
			}
		}
	};

	public String logTag = "LoginActivity";

	public void bindListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		qqButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The salt check comes before the agreement check, so a missing setting is
				// reported even if the box is unchecked.
				if (TextUtils.isEmpty(salt)) {
					showAlert("缺少正确设置, 请重启APP再尝试");
					return;
				}
				if (!checkAgreed()) {
					return;
				}
				showLoadingLayout("正在登录, 请稍候...");
				// The SDK is initialised on every click, before the platform object is created or
				// looked up.
				ShareSDK.initSDK(mContext);
				Platform qq = new QQ(mContext);
				startPlatformLogin(qq);
			}
		});
		weixinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TextUtils.isEmpty(salt)) {
					showAlert("缺少正确设置, 请重启APP再尝试");
					return;
				}
				if (!checkAgreed()) {
					return;
				}
				showLoadingLayout("正在登录, 请稍候...");
				ShareSDK.initSDK(mContext);
				// WeChat is fetched by name from ShareSDK, while QQ is constructed directly.
				Platform weixin = ShareSDK
						.getPlatform("Wechat");
				startPlatformLogin(weixin);
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				username = usernameInput.getText().toString();
				password = passwordInput.getText().toString();
				// Validation order is username, password, then agreement; the first failure shows
				// its message and stops the click.
				if (TextUtils.isEmpty(username)) {
					showMessage("用户名不能为空");
					return;
				}
				if (TextUtils.isEmpty(password)) {
					showMessage("密码不能为空");
					return;
				}
				if (!checkAgreed()) {
					return;
				}
				// The encoded password is stored only when "remember" is checked, but the username
				// is always stored and is restored into the input in onCreate.
				if (rememberCheckBox.isChecked()) {
					preferences.edit().putString("password", MD5.MD5Encode(password))
							.commit();
				}
				preferences.edit().putString("username", username).commit();

				hideSoftInput(usernameInput);
				// The field is overwritten with the encoded form, so the plain text is not kept
				// after this point.
				password = MD5.MD5Encode(password);
				new Api(loginCallback)
						.login(username, password);
				return;
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SigninActivity.this, SignupActivity.class);
				startActivity(intent);
				// Finishing here means leaving sign-up does not return to this screen.
				finish();
			}
		});
		forgetPasswordText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the setting or the URL is missing, the tap does nothing.
				if (mApp.setting != null) {
					if (!TextUtils.isEmpty(mApp.setting.forgot_password_url)) {
						Intent intent = new Intent();
						intent.setClass(mActivity, WebActivity.class);
						intent.putExtra("url",
								mApp.setting.forgot_password_url);
						intent.putExtra("title", "忘记密码");
						mActivity.startActivity(intent);
					}
				}
			}
		});
		rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reads the checkbox itself rather than isChecked; both give the same state. Only
				// the ISCHECK flag is written; this class reads back only "username".
				if (rememberCheckBox.isChecked()) {
					System.out.println("记住密码已选中");
					preferences.edit().putBoolean("ISCHECK", true).commit();

				} else {
					System.out.println("记住密码没有选中");
					preferences.edit().putBoolean("ISCHECK", false).commit();
				}
			}
		});
		agreementText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mApp.setting != null) {
					if (!TextUtils.isEmpty(mApp.setting.agreement_web_url)) {
						Intent intent = new Intent();
						intent.setClass(mActivity, WebActivity.class);
						intent.putExtra("url",
								mApp.setting.agreement_web_url);
						intent.putExtra("title", "用户协议");
						mActivity.startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Clears the loading layout and shows the message unless it is null or empty.
	 */
	public void cancellogin(String string) {
		dismissLoadingLayout();
		if (!TextUtils.isEmpty(string)) {
			showMessage(string);
		}
	}

	/**
	 * Shows an alert and returns false when the agreement box is unchecked; callers return at once
	 * on false.
	 */
	public boolean checkAgreed() {
		if (!agreedCheckBox.isChecked()) {
			showAlert("请先勾选登录相关的服务选项");
			return false;
		} else {
			return true;
		}
	}

	public void broadcastCallback() {

	}

	public void ensureUi() {
		try {
			// A null mApp.setting throws here and is caught, leaving salt null.
			salt = mApp.setting.salt; // 加密盐
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes username, email and tel as extras to MainActivity and closes this screen.
	 */
	public void gotoMainActivity() {
		Intent intent = new Intent();
		Bundle args = new Bundle();
		args.putString("username", username);
		args.putString("email", email);
		args.putString("tel", tel);
		intent.putExtras(args);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		mActivity.finish();
	}

	public void linkUiVar() {
		// The same "userinfo" file backs the username, password, ISCHECK, tel, email and uid
		// entries.
		preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		loginButton = (Button) findViewById(R.id.login);
		registerButton = (Button) findViewById(R.id.register);

		usernameInput = (EditText) findViewById(R.id.username);
		passwordInput = (EditText) findViewById(R.id.password);
		forgetPasswordText = (TextView) findViewById(R.id.forget);
		rememberCheckBox = (CheckBox) findViewById(R.id.remember);
		agreementText = (TextView) findViewById(R.id.txtAgreement);
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		qqButton = (Button) findViewById(R.id.btnQQ);
		weixinButton = (Button) findViewById(R.id.btnWeixin);
		agreedCheckBox = (CheckBox) findViewById(R.id.agreed);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// TAG is set before super.onCreate so it is already in place while the base class runs its
		// own onCreate.
		this.TAG = this.getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		linkUiVar();
		bindListener();
		ensureUi();
		usernameInput.setText(preferences.getString("username", ""));
	}

	@Override
	public void onResume() {
		// 结束加载
		super.onResume();
		// Clears a loading layout still shown after the user comes back from an external
		// authorization screen.
		dismissLoadingLayout();
	}

	@SuppressWarnings("deprecation")
	public void showThirdDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(msg);
		builder.setPositiveButton("关联已有账户",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (thirdAppType != null) {
							Intent intent = new Intent();
							intent.setClass(SigninActivity.this,
									SigninWithBindActivity.class);
							intent.putExtra("intent.melvevan.thirdapp.value",
									thirdAppType);
							startActivity(intent);
							finish();
						}
					}
				});
		builder.setNeutralButton("创建全新账户",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (thirdAppType != null) {
							new Api(loginCallback, mApp)
									.third_login(thirdAppType.nickname,
											thirdAppType.logintype,
											thirdAppType.uid,
											thirdAppType.unionid, salt, "1");
						}
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * A platform already authorized with a stored user id skips authorize and goes straight to the
	 * handler; otherwise the listener is attached first so the authorize result reaches it. A null
	 * platform does nothing and leaves the loading layout shown.
	 */
	public final void startPlatformLogin(Platform plat) {
		if (plat != null) {
			if (plat.isValid()) {
				String userId = plat.getDb().getUserId();
				if (!TextUtils.isEmpty(userId)) {
					sendPlatformMessage(plat, null);
					return;
				}
			}
			plat.setPlatformActionListener(platformListener);
			plat.authorize();
		}
	}

	public final void sendPlatformMessage(Platform plat,
			HashMap<String, Object> hashMap) {
		// Posts what=2 with the platform as obj; handler case 2 reads everything it needs from the
		// platform's database.
		Message msg = new Message();
		msg.what = 2;
		msg.obj = plat;
		UIHandler.sendMessage(msg, handlerCallback);
	}

	public PlatformActionListener platformListener = new PlatformActionListener() {
		@Override
		public void onCancel(Platform platform,
				int action) {
			// Only a cancelled authorization produces the "user cancelled" message (what=3); the
			// loading layout is dismissed for any action.
			if (action == Platform.ACTION_AUTHORIZING) {
				UIHandler.sendEmptyMessage(3, handlerCallback);
			}
			dismissLoadingLayout();
		}

		@Override
		public void onComplete(Platform platform,
				int action, HashMap<String, Object> res) {
			// what=5 is ignored by the handler; the real work starts with the what=2 message sent
			// right after.
			if (action == Platform.ACTION_AUTHORIZING) {
				UIHandler.sendEmptyMessage(5, handlerCallback);
				sendPlatformMessage(platform, res);
			}

		}

		@Override
		public void onError(Platform platform,
				int action, Throwable t) {
			// A failed authorization maps to what=4, the verification-failed message.
			if (action == Platform.ACTION_AUTHORIZING) {
				// 关闭加载
				UIHandler.sendEmptyMessage(4, handlerCallback);
			}
			t.printStackTrace();
			dismissLoadingLayout();
		}
	};

	public Handler.Callback handlerCallback = new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Codes: 1 user not found, 2 start the server login, 3 cancelled, 4 verification
			// failed, 5 and others nothing; returning false lets any other handling go on.
			switch (msg.what) {
			case 1: // 取消登录
				// 关闭加载
				cancellogin("未找到对应用户");
				break;
			case 2:
				Platform platform = (Platform) msg.obj;
				String eachUserId = platform.getDb().getUserId();
				String unionid = platform.getDb().get("unionid");
				String eachName = platform.getDb().getUserName();
				// The platform name is lowercased for logintype, for example "Wechat" becomes
				// "wechat", both in thirdAppType and in the request.
				String logintype = platform.getDb().getPlatformNname();
				thirdAppType = new ThirdAppType(eachName, eachUserId, unionid,
						logintype.toLowerCase(), salt);
				new Api(loginCallback, mApp).third_login(
						eachName, logintype.toLowerCase(), eachUserId, unionid, salt, "0");
				break;
			case 3:
				// 关闭加载
				cancellogin("用户取消登录");
				break;
			case 4: // 验证登录
				// 关闭加载
				cancellogin("用户验证失败");
				break;
			case 5:
				break;
			default:
				break;
			}
			return false;
		}
	};
}
