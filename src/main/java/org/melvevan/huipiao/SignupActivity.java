/*
 * Registers a new account by mobile number, SMS code and password. The send-code button validates
 * the number, disables itself and asks for a "register" captcha. captchaCallback then either
 * starts msgSent's 60-second countdown, which re-enables the button at the end, or re-enables the
 * button at once on failure. Submit checks, in order, the number, a 6-character code, a non-blank
 * password and the agreement checkbox, then calls signup. signupCallback stores the returned uid
 * and token preferences and closes the screen. Tapping the agreement text opens the agreement URL
 * from mApp.setting in WebActivity when one is set.
 */
package org.melvevan.huipiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.types.SettingResponse;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.types.UserResponse;
import org.melvevan.huipiao.utils.Validate;
import org.melvevan.huipiao.widget.FLActivity;

public class SignupActivity extends FLActivity {
	private String className = "SignupActivity";

	private Button sendCodeButton;
	private Button submitButton;
	private ImageButton backButton;
	private EditText mobileInput;
	private EditText codeInput;
	private EditText passwordInput;
	private EditText promoInput;
	private CheckBox agreedCheckBox;
	private TextView agreementText;

	@Override
	public void linkUiVar() {
		backButton = (ImageButton)findViewById(R.id.navbar_back);
		mobileInput = (EditText)findViewById(R.id.editMobile);
		codeInput = (EditText)findViewById(R.id.editCode);
		passwordInput = (EditText)findViewById(R.id.editPassword);
		promoInput = (EditText)findViewById(R.id.editPromo);
		sendCodeButton = (Button)findViewById(R.id.btnCode);
		submitButton = (Button)findViewById(R.id.btnSubmit);
		agreementText = (TextView)findViewById(R.id.txtAgreement);
		agreedCheckBox = (CheckBox)findViewById(R.id.agreed);
	}

	@Override
	public void bindListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignupActivity.this.finish();
			}
		});
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobileNum = mobileInput.getText().toString();
				// Whitespace-only input counts as empty. The untrimmed text is what
				// Validate.isMobile checks and what the request sends.
				if (mobileNum.trim().length() > 0) {
					if (!Validate.isMobile(mobileNum)) {
						showMessage("手机号码不正确！请重新输入");
						return;
					}
					// Disabled before the request so repeated taps can't ask for more codes. The
					// button comes back only through captchaCallback's failure paths or msgSent's
					// onFinish.
					sendCodeButton.setEnabled(false);
					new Api(captchaCallback, mApp).captcha(mobileNum, "register");
				} else {
					showMessage("请输入手机号!");
				}
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobileNum = mobileInput.getText().toString();
				if (mobileNum.trim().length() > 0) {
					if (!Validate.isMobile(mobileNum)) {
						showMessage("手机号码不正确！请重新输入");
						return;
					}
					String code_string = codeInput.getText().toString();
					// Only the trimmed length must equal 6, but the untrimmed code_string is what
					// gets sent.
					if (code_string.trim().length() != 6) {
						showMessage("请输入6位验证码");
					} else {
						String password_string = passwordInput.getText().toString();
						// The only password rule checked here is that it is not blank after
						// trimming.
						if (password_string.trim().length() == 0) {
							showMessage("请使用20位以下字母数字作为密码");
						} else {
							// The agreement is checked after every field check passes, so its
							// alert appears only when the form is otherwise valid.
							if (!checkAgreed()) {
								return;
							}
							String promo_string = promoInput.getText().toString();
							hideSoftInput(mobileInput);
							showLoadingLayout("正在提交注册...");
							new Api(signupCallback, mApp).signup(code_string, promo_string, password_string, mobileNum);
						}
					}
				} else {
					showMessage("请输入手机号!");
				}
			}
		});
		agreementText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When there are no settings or the agreement URL is empty, the tap does nothing.
				SettingResponse response = mApp.setting;
				if (response != null) {
					if (!TextUtils.isEmpty(response.agreement_web_url)) {
						Intent intent = new Intent();
						intent.setClass(mActivity, WebActivity.class);
						intent.putExtra("url", mApp.setting.agreement_web_url);
						intent.putExtra("title", "用户协议");
						mActivity.startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * Gates submission: returns whether the box is ticked, and shows an alert when it is not.
	 */
	public boolean checkAgreed() {
		if (!agreedCheckBox.isChecked()) {
			showAlert("请先勾选注册相关的服务选项");
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void ensureUi() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		linkUiVar();
		bindListener();
		ensureUi();
	}

	/**
	 * Handles the captcha request. Every outcome dismisses the loading layout, and every path
	 * except a successful send re-enables the send button.
	 */
	private CallBack captchaCallback = new CallBack() {
		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			dismissLoadingLayout();
			showMessage(error);
			sendCodeButton.setEnabled(true);
		}
		@Override
		public void onSuccess(String response) {
			// A parse exception skips the countdown and re-enables the button right away. On
			// success the server message is shown only when present, and the countdown starts.
			Gson gson = new Gson();
			try {
				Successmsg success = gson.fromJson(response, Successmsg.class);
				if (!TextUtils.isEmpty(success.success_message)) {
					showMessage(success.success_message);
				}
				msgSent();
			} catch (Exception e) {
				e.printStackTrace();
				sendCodeButton.setEnabled(true);
			}
			dismissLoadingLayout();
		}
	};
	/**
	 * Handles signup. A parse failure, including a missing data object, goes through onFailure
	 * with Api.DATA_ERROR and keeps the screen open.
	 */
	private CallBack signupCallback = new CallBack() {
		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			dismissLoadingLayout();
			showMessage(error);
		}
		@Override
		public void onSuccess(String response) {
			dismissLoadingLayout();
			Gson gson = new Gson();
			try {
				UserResponse user = gson.fromJson(response, UserResponse.class);
				mApp.setPreference("local.uid", user.data.uid);
				mApp.setPreference("local.token", user.access_token);
				// system_message is optional, and an empty one shows nothing.
				if (!TextUtils.isEmpty(user.system_message)) {
					showMessage(user.system_message);
				}
				sendBroadcast("broadcast.bindpush");
				mApp.needRefreshUser = true;
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(Api.DATA_ERROR);
			}
		}
	};
	/**
	 * Counts down 60000 ms in 1000 ms ticks while the button stays disabled. The label shows whole
	 * seconds by integer division, so 59400 ms left reads 59. onFinish restores the label and
	 * re-enables the button.
	 */
	public void msgSent() {
		new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				sendCodeButton.setText("短信已发出 (" + millisUntilFinished / 1000 + ")");
			}
			public void onFinish() {
				sendCodeButton.setText("再次发送");
				sendCodeButton.setEnabled(true);
			}
		}.start();
	}
}
