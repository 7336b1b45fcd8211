/*
 * Screen for changing the signed-in user's password. onCreate reads the stored token, links the
 * views and then attaches the click handlers, in that order because the handlers use the linked
 * fields. Submit checks the three fields locally and only then sends the old and new passwords
 * through Api with the shared callBack. The back button's target depends on whether a token was
 * present.
 */
package org.melvevan.huipiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.widget.FLActivity;

/**
 * 修改密码
 */
public class UpadtePwdActivity extends FLActivity {
	public ImageButton backButton;
	public Button submitButton;

	public EditText oldPassword, newPassword, confirmPassword;

	public String token;

	/**
	 * One instance serves every submit; on success it shows the server's success_message and
	 * closes this screen.
	 */
	public CallBack callBack = new CallBack() {
		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			Successmsg msg = gson.fromJson(result, Successmsg.class);
			showMessage(msg.success_message);
			finish();
		}

		@Override
		public void onFailure(String errorMsg) {
			showMessage(errorMsg);
			// After showing the error, the base CallBack's own failure handling still runs.
			super.onFailure(errorMsg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// TAG is assigned before super.onCreate so it is already set while the base class sets up.
		TAG = getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);

		// Read once at creation; if it is null, the back button goes to SigninActivity.
		token = mApp.getToken();

		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		oldPassword = (EditText) findViewById(R.id.password);
		newPassword = (EditText) findViewById(R.id.newpsw);
		confirmPassword = (EditText) findViewById(R.id.newagain);
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		submitButton = (Button) findViewById(R.id.pwd_sub);
	}

	@Override
	public void ensureUi() {
	}

	@Override
	public void bindListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未登录时回到登录页，否则回到主界面
				if (token == null) {
					Intent intent = new Intent();
					intent.setClass(UpadtePwdActivity.this, SigninActivity.class);
					startActivity(intent);
				} else {
					gotoMainActivity();
				}
				finish();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPsw = oldPassword.getText().toString();
				String repeatPassword = confirmPassword.getText().toString();
				String newPsw = newPassword.getText().toString();
				// The first failing check shows its message and returns, so blank old and new
				// passwords report only the old one. Blank means whitespace-only, but values are
				// sent untrimmed, so "abc " and "abc" count as a mismatch.
				if (oldPsw.trim().length() == 0) {
					showMessage("原密码不能为空");
					return;
				}
				if (newPsw.trim().length() == 0) {
					showMessage("新密码不能为空");
					return;
				}
				if (repeatPassword.trim().length() == 0) {
					showMessage("确认密码不能为空");
					return;
				}
				if (!repeatPassword.equals(newPsw)) {
					showMessage("两次密码输入不一样！请重新输入");
					return;
				}
				new Api(callBack, mApp).signChangePW(oldPsw,
						newPsw);
			}
		});
	}

	public void gotoMainActivity() {
		// 转到主界面
		Intent intent = new Intent();
		intent.setClass(UpadtePwdActivity.this, MainActivity.class);
		startActivity(intent);
		mActivity.finish();
	}
}
