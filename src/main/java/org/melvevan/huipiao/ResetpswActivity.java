/*
 * Sends the typed username, email and phone to Api.resetpsw. On success it shows the server's
 * message, opens SigninActivity and finishes this screen; on failure it shows the explanation and
 * stays open. onCreate binds the views before attaching listeners, since the listeners use them.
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

public class ResetpswActivity extends FLActivity{

	public ImageButton backButton;
	public Button resetButton;
	public EditText usernameInput;
	public EditText emailInput;
	public EditText phoneInput;
	
	public CallBack resetCallBack = new CallBack(){

		@Override
		public void onFailure(String explain) {
			// The message is shown first, then the base CallBack failure handling runs.
			showMessage(explain);
			super.onFailure(explain);
		}

		@Override
		public void onSuccess(String result) {
			Gson gson =new Gson();
			// The result is parsed with no surrounding try block, and success_message is shown
			// whatever its value.
			Successmsg successmsg = gson.fromJson(result, Successmsg.class);
			showMessage(successmsg.success_message);
			
			Intent intent =new Intent();
			intent.setClass(mActivity, SigninActivity.class);
			startActivity(intent);
			// Finishing after starting SigninActivity removes this screen, so pressing back does
			// not return to the reset form.
			finish();
			
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = this.getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpsw);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		backButton = (ImageButton)findViewById(R.id.navbar_back);
		resetButton = (Button)findViewById(R.id.set_sub);
		usernameInput = (EditText)findViewById(R.id.username);
		phoneInput = (EditText)findViewById(R.id.phone);
		emailInput = (EditText)findViewById(R.id.email);
	}

	@Override
	public void bindListener() {
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		resetButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String username = usernameInput.getText().toString();	
				String email = emailInput.getText().toString();
				String phone = phoneInput.getText().toString();
				// No client-side checks are made: empty or whitespace-only values are sent as they
				// are, and each tap sends a new request.
				new Api(resetCallBack).resetpsw(username, email, phone);
			}		
		});
	}

	@Override
	public void ensureUi() {
		
	}

}
