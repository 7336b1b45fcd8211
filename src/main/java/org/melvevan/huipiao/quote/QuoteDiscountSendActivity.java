/*
 * A screen for placing a bid on a discount quote. The quote arrives either as a parcelable extra
 * or as an id extra, and the screen closes if it has neither. With only an id, ensureUi fetches
 * the quote, viewCallBack stores it under that id, and setupData fills the read-only views. Submit
 * sends the four inputs keyed on quoteView.id, and bidCallBack closes the screen on any success
 * reply.
 */
package org.melvevan.huipiao.quote;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;
import com.zalritor.utils.MsStringUtils;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.QuoteViewType;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteDiscountSendActivity extends FLActivity {
    public ImageButton backButton;
    public TextView billTypeView, accepterTypeView, amountView, endDateView, leftDayView, expectTipView;
    public EditText remarkInput, orgInput, contactInput, expectInput;
    public Button submitButton;

    public QuoteViewType quoteView = null;
    public String discountId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_discount_send);
        Intent ix = getIntent();
        // If both extras are present, the parcelable wins and ensureUi makes no fetch.
        if(ix.hasExtra("intent.item.quote.discount"))  quoteView = ix.getParcelableExtra("intent.item.quote.discount");
        if(ix.hasExtra("intent.item.quote.discount.id"))  discountId = ix.getStringExtra("intent.item.quote.discount.id");
        // An empty id string counts as missing.
        if(quoteView == null && TextUtils.isEmpty(discountId)) {
            finish();
            // Returning here skips linkUiVar, so no listener is bound to a screen that is closing.
            return;
        }
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        backButton = findViewById(R.id.navbar_back);
        billTypeView = findViewById(R.id.editBillType);
        accepterTypeView = findViewById(R.id.editAccepterType);
        amountView = findViewById(R.id.editAmount);
        endDateView = findViewById(R.id.editEndDate);
        leftDayView = findViewById(R.id.editLeftDay);
        expectTipView = findViewById(R.id.editExpectTip);
        remarkInput = findViewById(R.id.editRemark);
        orgInput = findViewById(R.id.editOrg);
        contactInput = findViewById(R.id.editContact);
        expectInput = findViewById(R.id.editExpect);
        submitButton = findViewById(R.id.btnSubmit);
    }

    @Override
    public void ensureUi() {
        if(quoteView == null) {
            Api api = new Api(viewCallBack, mApp);
            api.quote_discount_view(discountId);
        } else {
            setupData();
        }
    }

    @Override
    public void bindListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bid is keyed on quoteView.id, so a tap before the quote has arrived does
                // nothing. The four inputs are sent exactly as typed.
                if (quoteView == null) {
                    return;
                }
                showLoadingLayout("正在报价...");
                Api api = new Api(bidCallBack, mApp);
                api.quote_discount_bid_add(quoteView.id, expectInput.getText().toString(), remarkInput.getText().toString(), contactInput.getText().toString(), orgInput.getText().toString());
            }
        });
    }

    public void setupData() {
        billTypeView.setText(quoteView.bill_mode);
        accepterTypeView.setText(quoteView.accepter);
        amountView.setText(quoteView.bill_amount + "万元");
        endDateView.setText(quoteView.end_date);
        // A positive day count shows the days left; zero or below shows the expired label instead.
        if(MsStringUtils.str2int(quoteView.left_day) > 0)
            leftDayView.setText(" (余" + quoteView.left_day + "天过期)");
        else
            leftDayView.setText(" (己过期)");

        // When bill_attr is 1, the expectation is entered as a monthly per-mille rate. Any other
        // value keeps the layout's default hint and unit.
        if(MsStringUtils.str2int(quoteView.bill_attr) == 1) {
            expectInput.setHint("月利率(‰)");
            expectTipView.setText("‰");
        }
    }

    public CallBack viewCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                quoteView = gson.fromJson(result, QuoteViewType.class);
                // The id is replaced with the requested discountId, so the later bid keys on it.
                // If Gson returned null for an empty reply, this line throws, quoteView stays
                // null, and the screen closes below.
                quoteView.id = discountId;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(quoteView == null) {
                finish();
            } else {
                setupData();
            }
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String errorMessage) {
            super.onFailure(errorMessage);
            dismissLoadingLayout();
            // After a failed fetch the screen stays open with empty fields. quoteView is still
            // null, so submit does nothing.
            showAlert(errorMessage);
        }
    };

    public CallBack bidCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                Successmsg dataObj = gson.fromJson(result, Successmsg.class);
                if (!TextUtils.isEmpty(dataObj.success_message)) {
                    showMessage(dataObj.success_message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();
            // The screen closes after any success reply, even one that fails to parse.
            finish();
        }

        @Override
        public void onFailure(String errorMessage) {
            super.onFailure(errorMessage);
            dismissLoadingLayout();
            showAlert(errorMessage);
        }
    };

}
