/*
 * Collects registration details, checks them in the register button's click handler, and submits
 * them through Api.register with registerCallBack as the receiver. onCreate runs linkUiVar,
 * bindListener and ensureUi in that order, because listeners need the looked-up views and ensureUi
 * preselects the QQ mail option. While that option is selected, the email field takes digits only,
 * and "@qq.com" is appended before the address check. A successful response stores the returned
 * uid and token, then closes the screen. The username, email and phone fields are filled on each
 * click and are read later by gotoMainActivity.
 */
package org.melvevan.huipiao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.UserResponse;
import org.melvevan.huipiao.utils.Validate;
import org.melvevan.huipiao.widget.FLActivity;

public class RegisterActivity extends FLActivity {
	
	public String logTag = "RegisterActivity";
	//view of the activity
	public Button registerButton;
	public ImageButton backButton;
	public EditText usernameInput;
	public EditText passwordInput;
	public Button qqMailButton;
	public Button otherMailButton;
	public EditText emailInput;
	public TextView emailTips;
	public EditText phoneInput;
	public EditText confirmPasswordInput;
	
	public String username;
	public String email;
	public String phone;
	
	/**
	 * Both outcomes dismiss the loading layout. Only failure re-enables registerButton, which was
	 * disabled before submitting, so the user can retry; on success the activity finishes instead.
	 */
	public CallBack registerCallBack = new CallBack() {

		@Override
		public void onFailure(String explain) {
			super.onFailure(explain);
			dismissLoadingLayout();
			showMessage(explain);
			registerButton.setEnabled(true);
		}

		@Override
		public void onSuccess(String result) {
			dismissLoadingLayout();
			Gson gson = new Gson();
			try {
				// A malformed body or a null data object throws inside the try block. The catch
				// routes it to onFailure with Api.DATA_ERROR, which also re-enables the button.
				UserResponse userResponse = gson.fromJson(result,UserResponse.class);
				mApp.setPreference("local.uid", userResponse.data.uid);
				mApp.setPreference("local.token", userResponse.access_token);
				// The uid is kept in two places: in mApp's preferences, and in the private
				// "userinfo" file through a synchronous commit.
				getSharedPreferences("userinfo", MODE_PRIVATE).edit().putString("uid", userResponse.data.uid).commit();
				if(!TextUtils.isEmpty(userResponse.success_message)){
					showMessage(userResponse.success_message);
				}
				// The broadcast is sent only after the uid and token have been stored.
				sendBroadcast("broadcast.bindpush");
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(Api.DATA_ERROR);
			}

			
		}
	};

	@Override
	public void linkUiVar() {
		registerButton = (Button)findViewById(R.id.register_sub);
		backButton = (ImageButton)findViewById(R.id.navbar_back);
		usernameInput = (EditText)findViewById(R.id.username);
		passwordInput = (EditText)findViewById(R.id.password);
		qqMailButton = (Button)findViewById(R.id.btnQQMail);
		otherMailButton = (Button)findViewById(R.id.btnOtherMail);
		emailInput = (EditText)findViewById(R.id.email);
		emailTips  = (TextView)findViewById(R.id.emailTips);
		phoneInput = (EditText)findViewById(R.id.phone);
		confirmPasswordInput = (EditText)findViewById(R.id.again);
		
		
		
	}

	@Override
	public void bindListener() {
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		qqMailButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The selected state set here is what the register handler checks to choose the QQ
				// branch.
				qqMailButton.setSelected(true);
				otherMailButton.setSelected(false);
				emailTips.setVisibility(View.VISIBLE);
				emailInput.setHint("请输入QQ邮箱");
			}
			
		});
		otherMailButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				qqMailButton.setSelected(false);
				otherMailButton.setSelected(true);
				emailTips.setVisibility(View.GONE);
				emailInput.setHint("请输入常用邮箱");
			}
			
		});
		registerButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// These values are kept in fields rather than locals so that gotoMainActivity can
				// pass them on.
				username = usernameInput.getText().toString();
				String password = passwordInput.getText().toString();
				email = emailInput.getText().toString();
				phone = phoneInput.getText().toString();
				String againPassword = confirmPasswordInput.getText().toString();
				
				
				// The checks run in a fixed order. The first failure shows its message and nothing
				// is sent; the request goes out only when every check passes.
				if(username.trim().length() == 0){
					showMessage("用户名不能为空");
				}else if(email.trim().length() == 0){
                        showMessage("邮箱不能为空");
				}else if(qqMailButton.isSelected()){
					if(!Validate.isNumber(email)){
						showMessage("QQ邮箱格式为全数字！请重新输入");
						return;
					}
					email = email+"@qq.com";
					
					if(!Validate.isEmail(email)){
						showMessage("邮箱格式不正确！请重新输入");
					}else if(phone.trim().length() > 0 && !Validate.isMobile(phone)){
						showMessage("手机号码不正确！请重新输入");
					}else if(password.trim().length() == 0){
						showMessage("密码不能为空");
					}else if(againPassword.trim().length() == 0){
						showMessage("确认密码不能为空");
					}else if(!againPassword.equals(password)){
						showMessage("两次密码输入不一样！请重新输入");
					}else{
						showLoadingLayout("正在提交注册……");
						// The button is disabled so that repeated taps cannot send duplicate
						// registrations while the request is pending.
						registerButton.setEnabled(false);
						new Api(registerCallBack).register(username, email, password, phone);
					}
				}else {
					// The other-mail branch repeats the same chain without the digit check or the
					// suffix, so the email is validated exactly as typed.
					if(!Validate.isEmail(email)){
						showMessage("邮箱格式不正确！请重新输入");
					}else if(phone.trim().length() > 0 && !Validate.isMobile(phone)){
						showMessage("手机号码不正确！请重新输入");
					}else if(password.trim().length() == 0){
						showMessage("密码不能为空");
					}else if(againPassword.trim().length() == 0){
						showMessage("确认密码不能为空");
					}else if(!againPassword.equals(password)){
						showMessage("两次密码输入不一样！请重新输入");
					}else{
						showLoadingLayout("正在提交注册……");
						registerButton.setEnabled(false);
						new Api(registerCallBack).register(username, email, password, phone);
					}
				}
			}
			
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// TAG is assigned before super.onCreate runs.
		TAG = this.getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	/**
	 * 跳转到回票首页
	 */
	public void gotoMainActivity() {
		// Saves the last entered username to "userinfo", then starts MainActivity with the
		// username, email and phone under the keys "username", "email" and "tel".
		SharedPreferences prefs = this.getSharedPreferences("userinfo", MODE_PRIVATE);
//		保存用户信息到本地
		prefs.edit().putString("username", username).commit();

		Intent intent = new Intent();
		Bundle account = new Bundle();
		account.putString("username", username);
		account.putString("email", email);
		account.putString("tel", phone);
		intent.putExtras(account);

		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		
		mActivity.finish();
	}

	@Override
	public void ensureUi() {
		// Only the button selection is set here. The email tip's visibility and the hint stay as
		// the layout defines them until one of the mail buttons is tapped.
		this.qqMailButton.setSelected(true);
		this.otherMailButton.setSelected(false);
	}

}
