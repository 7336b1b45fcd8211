/*
 * A screen that checks a mobile number by SMS code. The resend button checks the number, disables
 * itself and asks the Api for a code with purpose "valid". sendCallBack then starts the 60-second
 * countdown in msgSent, or re-enables the button straight away if the call fails or its reply
 * cannot be parsed. The submit button checks the number and a 6-character code, hides the
 * keyboard, shows a loading layout and calls captcha_check. verifyCallBack closes the screen when
 * the reply parses. onDestroy cancels any running countdown.
 */
package org.melvevan.huipiao.quote;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.utils.Validate;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteDiscountMsgVerifyActivity extends FLActivity {
    public ImageButton backButton;
    public Button resendButton, submitButton;
    public EditText mobileInput, codeInput;
    public CountDownTimer countDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TAG is set before super.onCreate, so it already holds the class name while the base
        // class's onCreate runs.
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_discount_msg_verify);
        // Views must be linked before bindListener, because every listener dereferences these
        // fields and would throw on null otherwise.
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        backButton = findViewById(R.id.navbar_back);
        resendButton = findViewById(R.id.btnResend);
        submitButton = findViewById(R.id.btnSubmit);
        mobileInput = findViewById(R.id.editMobile);
        codeInput = findViewById(R.id.editCode);
    }

    @Override
    public void ensureUi() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // countDown stays null until a send reply has parsed. Cancelling it stops onTick and
        // onFinish from touching the button after the screen is gone.
        if (countDown != null) countDown.cancel();
    }

    @Override
    public void bindListener() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileInput.getText().toString();
                // Trimming only decides whether anything was typed, so a whitespace-only entry
                // counts as empty. The untrimmed text is what gets validated and sent.
                if(mobile.trim().length() > 0) {
                    if(!Validate.isMobile(mobile)){
                        showMessage("手机号码不正确！请重新输入");
                        return;
                    }
                    // The button is disabled before the request, so repeated taps cannot fire
                    // duplicate sends. It is re-enabled by a send failure, by an unparseable
                    // reply, or when the countdown ends.
                    resendButton.setEnabled(false);
                    Api api = new Api(sendCallBack, mApp);
                    api.captcha(mobile,"valid");
                } else {
                    showMessage("请输入手机号!");
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileInput.getText().toString();
                if(mobile.trim().length() > 0) {
                    if(!Validate.isMobile(mobile)){
                        showMessage("手机号码不正确！请重新输入");
                        return;
                    }
                    String vcode = codeInput.getText().toString();
                    // Only the trimmed length is checked, and any six characters pass. vcode
                    // itself is sent as typed, so "123456 " passes with seven characters.
                    if(vcode.trim().length() != 6) {
                        showMessage("请输入6位验证码");
                        return;
                    }
                    hideSoftInput(mobileInput);
                    showLoadingLayout("正在提交验证...");
                    Api api = new Api(verifyCallBack, mApp);
                    api.captcha_check(mobile, vcode);
                } else {
                    showMessage("请输入手机号!");
                }
            }
        });
    }

    public CallBack sendCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                Successmsg dataObj = gson.fromJson(result, Successmsg.class);
                // If result is empty, Gson returns null and this line throws. The catch then
                // re-enables the button, and no countdown starts.
                if (!TextUtils.isEmpty(dataObj.success_message)) {
                    showMessage(dataObj.success_message);
                }
                // The countdown starts only after a reply has parsed.
                msgSent();
            } catch (Exception e) {
                e.printStackTrace();
                resendButton.setEnabled(true);
            }
            dismissLoadingLayout();
        }
        @Override
        public void onFailure(String errorMessage) {
            super.onFailure(errorMessage);
            dismissLoadingLayout();
            showMessage(errorMessage);
            resendButton.setEnabled(true);
        }
    };

    public CallBack verifyCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                Successmsg dataObj = gson.fromJson(result, Successmsg.class);
                if (!TextUtils.isEmpty(dataObj.success_message)) {
                    showMessage(dataObj.success_message);
                }
                // The screen closes only when the reply parses. On an exception it stays open, and
                // the loading layout below is still dismissed.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();
        }
        @Override
        public void onFailure(String errorMessage) {
            super.onFailure(errorMessage);
            dismissLoadingLayout();
            showMessage(errorMessage);
        }
    };

    /**
     * Counts 60000 ms in 1000 ms ticks, and the label shows whole seconds left. For example, 42000
     * ms remaining shows "(42)". The button stays disabled until onFinish. The timer is cancelled
     * when the screen is destroyed.
     */
    public void msgSent() {
        countDown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setText("短信已发出 (" + millisUntilFinished / 1000 + ")");
            }
            @Override
            public void onFinish() {
                resendButton.setText("再次发送");
                resendButton.setEnabled(true);
            }
        }.start();
    }

}
