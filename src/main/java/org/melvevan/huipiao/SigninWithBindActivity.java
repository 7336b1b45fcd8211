/*
 * Links a third-party login, passed in the intent as a parcelable ThirdAppType, to an existing
 * account that the user signs into with a username and password. onCreate closes the screen when
 * the extra is absent, and only otherwise wires the views and listeners. The login button checks
 * both fields, then sends the third-party identity fields and the credentials through Api.
 * bindCallback parses the reply, stores the returned uid and token as preferences, broadcasts,
 * marks the user for refresh and closes. Failures show the error text.
 */
package org.melvevan.huipiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.ThirdAppType;
import org.melvevan.huipiao.types.UserResponse;
import org.melvevan.huipiao.widget.FLActivity;

public class SigninWithBindActivity extends FLActivity {
	private String className = "SigninWithBindActivity";

	private Button loginButton;
	private ImageButton backButton;

	private EditText usernameInput;
	private EditText passwordInput;

	private String username;
	private String password;

	/**
	 * Stays null unless onCreate finds the extra. onCreate finishes before binding listeners when
	 * it is null, so the login handler reads its fields without a check.
	 */
	private ThirdAppType thirdAppType = null;
	/**
	 * Written only by bindCallback.onSuccess and holds the last parsed bind reply.
	 */
	private UserResponse userResponse;
	
	@Override
	public void linkUiVar() {
		loginButton = (Button)findViewById(R.id.login);
		usernameInput = (EditText)findViewById(R.id.username);
		passwordInput = (EditText)findViewById(R.id.password);

		backButton = (ImageButton)findViewById(R.id.navbar_back);
	}

	@Override
	public void bindListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SigninWithBindActivity.this.finish();
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are reread on every click. The username is checked first, so with
				// both fields empty only the username message appears.
				username = usernameInput.getText().toString();
				password = passwordInput.getText().toString();
				if (TextUtils.isEmpty(username)) {
					showMessage("用户名不能为空");
					return ;
				}
				if (TextUtils.isEmpty(password)) {
					showMessage("密码不能为空");
					return;
				}
				hideSoftInput(usernameInput);
				Api api = new Api(bindCallback);
				api.login_3rd_bind(
						thirdAppType.nickname, 
						thirdAppType.logintype, 
						thirdAppType.uid, 
						thirdAppType.unionid, 
						thirdAppType.saltkey, 
						"1", 
						username, 
						password);
			}
		});
	}

	@Override
	public void ensureUi() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_with_bind);

		Intent intent = getIntent();
		if (intent.hasExtra("intent.melvevan.thirdapp.value")) {
			thirdAppType = (ThirdAppType) intent.getParcelableExtra("intent.melvevan.thirdapp.value");
		}
		if (thirdAppType == null) {
			finish();
			return;
		}
		
		// linkUiVar must run before bindListener, because the listeners are attached to the views
		// it looks up.
		linkUiVar();
		bindListener();
		ensureUi();
	}

	/**
	 * Receives the result of login_3rd_bind. Both outcomes dismiss the loading layout, and a
	 * failure leaves the screen open for another attempt.
	 */
	private CallBack bindCallback = new CallBack() {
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
			// A parse error or a missing data object is shown as a failure. The uid is read first,
			// so then no token is stored and the screen stays open.
			try {
				userResponse = gson.fromJson(response, UserResponse.class);
				mApp.setPreference("local.uid", userResponse.data.uid);
				mApp.setPreference("local.token", userResponse.access_token);

				showMessage("关联第三方账号成功");
				// These steps run only after both preferences are stored, and finish() comes last.
				sendBroadcast("broadcast.bindpush");
				mApp.needRefreshUser = true;
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(Api.DATA_ERROR);
			}
		}
	};
}
