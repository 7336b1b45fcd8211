/*
 * Shows one collected quote item whose id arrives in the launching intent, and lets the user call
 * its contact, share it or report it. onCreate reads the id and closes the screen at once if it is
 * missing or empty; otherwise it links the views, attaches the click handlers and then requests
 * the detail through Api. detailCallBack parses the reply into collectViewType and fills the
 * views, and the call and share handlers read that same field, doing nothing while it is still
 * null. Reporting goes through a dialog and a second Api call whose result complainCallBack shows,
 * with a loading layout covering the wait.
 */
package org.melvevan.huipiao.quote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;
import com.zalritor.utils.StringUtils;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.CollectViewType;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.widget.FLActivity;

public class QuoteCollectViewActivity extends FLActivity {
    
    // UIs
    public ImageButton backButton;
    public TextView typeText;
    public TextView accepterText;
    public TextView rateText;
    public TextView cityText;
    public TextView addTimeText;
    public TextView remarkText;
    public TextView orgText;
    public TextView contactText;
    public ImageView creditImage;
    public TextView creditText;
    public ImageButton shareButton;
    public ImageButton complainButton;
    public Button submitButton;
    
    // variables
    public String itemId = null;
    /**
     * Null until detailCallBack parses a reply; the call and share handlers check it before each
     * use.
     */
    public CollectViewType collectViewType = null;
    
    // callbacks
    public CallBack detailCallBack = new CallBack() {

        @Override
        public void onFailure(String error) {
            // A failed detail request gets only the base handling, so the views stay as the layout
            // drew them.
            super.onFailure(error);
        }

        @Override
        public void onSuccess(String jsonResult) {
            Gson gson = new Gson();
            try
            {
                // An unparsable or empty reply is caught here. The views then keep whatever text
                // they had before.
                collectViewType = gson.fromJson(jsonResult, CollectViewType.class);
                
                typeText.setText(collectViewType.bill_type);
                accepterText.setText(collectViewType.accepter_type);
                // A null or empty expected rate is shown as a fixed label rather than a blank
                // field.
                if (TextUtils.isEmpty(collectViewType.rate_expect)) {
                    rateText.setText("面议");
                } else {
                    rateText.setText(collectViewType.rate_expect);
                }
                cityText.setText(collectViewType.trade_city);
                addTimeText.setText(collectViewType.publish_date);
                remarkText.setText(collectViewType.remark);
                orgText.setText(collectViewType.contact_org);
                contactText.setText(collectViewType.contact_user);
                
                // Builds a drawable name from the package, the prefix credit_rating_ and the
                // integer that StringUtils.str2int yields for the credit field, so a credit of 3
                // looks up credit_rating_3; getIdentifier returns 0 when no drawable of that name
                // exists.
                int resId = mContext.getResources().getIdentifier(mContext.getPackageName()+":drawable/credit_rating_"+StringUtils.str2int(collectViewType.credit), null, null);
                creditImage.setImageResource(resId);
                creditText.setText(collectViewType.credit);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    
    public CallBack complainCallBack = new CallBack() {
        @Override
        public void onFailure(String msg) {
            super.onFailure(msg);
            // The loading layout shown when the report was sent is removed before the error alert
            // appears.
            dismissLoadingLayout();
            showAlert(msg);
        }

        @Override
        public void onSuccess(String jsonResult) {
            Gson gson = new Gson();
            try
            {
                Successmsg result = gson.fromJson(jsonResult, Successmsg.class);
                // A reply without a success message ends with the loading layout closing and
                // nothing else shown.
                if (!TextUtils.isEmpty(result.success_message)) {
                    showMessage(result.success_message);
                }                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // Placed after the try block so the loading layout is dismissed even when the reply
            // fails to parse.
            dismissLoadingLayout();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = this.getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_collect_view);

        Intent it = this.getIntent();
        if (it.hasExtra("intent.item.id")) {
            itemId = it.getStringExtra("intent.item.id");
        }
        // Covers both a missing extra and an empty one; returning right after finish skips view
        // setup and the detail request.
        if (TextUtils.isEmpty(itemId)) {
            finish();
            return;
        }
        
        // Bind Actions
        linkUiVar();
        
        // Order matters: the listeners use the views found by linkUiVar, and ensureUi comes last
        // because its callback writes into those views.
        bindListener();
        
        ensureUi();
    }
    
    @Override
    public void linkUiVar() {
        backButton = (ImageButton) findViewById(R.id.navbar_back);
        typeText = (TextView) findViewById(R.id.textType);
        accepterText = (TextView) findViewById(R.id.textAccepter);
        cityText = (TextView) findViewById(R.id.textCity);
        addTimeText = (TextView) findViewById(R.id.textAddtime);
        remarkText = (TextView) findViewById(R.id.textRemark);
        rateText = (TextView) findViewById(R.id.textRate);
        orgText = (TextView) findViewById(R.id.textOrg);
        contactText = (TextView) findViewById(R.id.textContact);
        creditImage = (ImageView) findViewById(R.id.imgCredit);
        creditText = (TextView) findViewById(R.id.txtCredit);
        shareButton = (ImageButton) findViewById(R.id.navbar_share);
        complainButton = (ImageButton) findViewById(R.id.navbar_complain);
        submitButton = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    public void bindListener() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
            
        });
        
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // contact the seller
                if (collectViewType != null && !TextUtils.isEmpty(collectViewType.contact_tel)) {
                    // Does nothing before the detail has arrived or when the item carries no phone
                    // number.
                    call(collectViewType.contact_tel);
                }
            }
            
        });
        
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing needs the detail, its share block and non-empty words; the link is
                // appended to the words after a space and also serves as title URL and target URL.
                if (collectViewType != null && 
                        collectViewType.share != null &&
                        !TextUtils.isEmpty(collectViewType.share.words)) {
                    OnekeyShare oks = new OnekeyShare();
                    oks.setText(collectViewType.share.words+" "+collectViewType.share.link);
                    oks.setTitle("分享汇票");
                    oks.setTitleUrl(collectViewType.share.link);
                    oks.setSite("汇票助手");
                    oks.setUrl(collectViewType.share.link);
                    oks.setImageUrl("http://www.share-icon.example/apple-touch-icon.png");
                    // 启动分享GUI
                    oks.setSilent(false);
                    oks.setDialogMode();
                    oks.show(getBaseContext());
                }                
            }
            
        });
        
        complainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new dialog is built on each press, so every report starts with an empty input
                // field.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("举报此信息");
                builder.setMessage("请填写举报原因");
                
                LayoutInflater inflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogView = inflater.inflate(R.layout.dialog_text_input, null);
                builder.setView(dialogView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is pressed, so an empty reason is still
                        // submitted.
                        EditText e = (EditText) dialogView.findViewById(R.id.edittext_edit);
                        String reason = e.getText().toString();
                        showLoadingLayout("正在提交举报...");
                        // The first argument tags the report with this screen's name and itemId
                        // names the reported item; complainCallBack dismisses the loading layout
                        // on both success and failure.
                        new Api(complainCallBack, mApp).complain("quote_collect_view", itemId, reason);
                    }
                });
                // Cancel has no action of its own; the dialog closes on any button press.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
            
        });
    }

    @Override
    public void ensureUi() {
        // Runs once per onCreate, after the views and listeners are in place; detailCallBack
        // handles the reply.
        new Api(detailCallBack, mApp).quote_collect_view(itemId);
    }
    
}
