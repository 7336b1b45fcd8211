/*
 * Shows a tab that lists monitored numbers when the app reports a logged-in user, and a sign-in
 * prompt otherwise. onCreate looks up the views in linkUiVar before bindListener attaches
 * listeners, because the listeners dereference those fields. The add button posts a message to
 * handler, which opens an input dialog. Confirming a non-empty entry shows a loading layout and
 * sends monitoradd through Api with apiCallback, whose success path refreshes riskList. onResume
 * creates riskList lazily on the first logged-in resume and refreshes it on later ones, so the
 * search and callback code acts on the list only once it exists.
 */
package org.melvevan.huipiao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalritor.api.CallBack;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.list.RiskList;
import org.melvevan.huipiao.types.Successmsg;
import org.melvevan.huipiao.widget.FLActivity;

public class TabRiskActivity extends FLActivity {
    public ImageButton backButton = null;
    public TextView addButton = null;

    public Button signinButton = null;
    public ScrollView loginScrollView = null;
    public LinearLayout mainLayout = null;

    public Button cancelSearchButton = null;
    public EditText keyWordEdit = null;

    public PullToRefreshListView riskListView = null;

    /**
     * Stays null until onResume sees a logged-in user; the callback and the enter-key handler both
     * check for null before using it.
     */
    public RiskList riskList = null;

    // shows the dialog for adding a monitored number
    public Handler handler = new Handler() {
        // Ignores msg.what, so any message opens the dialog, including the 1 the add button sends.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // show a Dialog to edit
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("添加监控号码");
            // The layout is inflated with no parent, and dialogView is final so the
            // positive-button listener can read its edit text later.
            LayoutInflater inflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.dialog_edit, null);
            builder.setView(dialogView);
            // set Button Posivite
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            EditText editText = (EditText) dialogView.findViewById(R.id.edittext_edit);
                            String monitor = editText.getText().toString();
                            // An empty entry closes the dialog without showing the loading layout
                            // or calling the API.
                            if (!TextUtils.isEmpty(monitor)) {
                                showLoadingLayout("正在添加监控"); // show loading
                                String token = mApp.getToken();
                                // Each add uses a new Api; its result arrives in apiCallback, and
                                // both paths there dismiss the loading layout.
                                Api apiRiskAdd = new Api(apiCallback);
                                apiRiskAdd.monitoradd(token, monitor);
                            }
                        }
                    });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                        }
                    }).show();
        }
    };


    // listener call back
    public CallBack apiCallback = new CallBack() {
        @Override
        public void onFailure(String data) {
            super.onFailure(data);
            // The raw failure string is shown as the message before the loading layout is hidden.
            showMessage(data);
            dismissLoadingLayout();
        }

        @Override
        public void onSuccess(String data) {
            // Dismissed before parsing, so the loading layout goes away even when the parse below
            // throws.
            dismissLoadingLayout();
            Gson gson = new Gson();
            try {
                Successmsg successmsg = gson.fromJson(data, Successmsg.class);
                // Only a non-empty success_message shows a message and refreshes the list; a null
                // parse result or malformed JSON throws inside the try and is only printed.
                if (!TextUtils.isEmpty(successmsg.success_message)) {
                    showMessage(successmsg.success_message);
                    if (riskList != null) {
                        riskList.refresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void ensureUi() {
    }

    @Override
    public void bindListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // call a dialog
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
            }
        });

        // go to signin page
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(mActivity, SigninActivity.class);
                mActivity.startActivity(i);
            }
        });

        keyWordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed; with an empty keyword the key is still
                // consumed but no search runs.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (riskList != null) {
                        String keyWord = keyWordEdit.getText().toString();
                        if (keyWord.length() > 0) {
                            riskList.search(keyWord);
                            hideSoftInput(keyWordEdit);
                            cancelSearchButton.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the box, hides the cancel button again and reruns the search with an
                // empty keyword.
                keyWordEdit.setText("");
                cancelSearchButton.setVisibility(View.GONE);
                riskList.search("");
            }
        });
    }

    @Override
    public void linkUiVar() {
        backButton = (ImageButton) findViewById(R.id.navbar_back);
        addButton = (TextView) findViewById(R.id.navbar_add);

        loginScrollView = (ScrollView) findViewById(R.id.login);
        signinButton = (Button) findViewById(R.id.btnSignin);

        mainLayout = (LinearLayout)findViewById(R.id.llayoutMain);

        keyWordEdit = (EditText) findViewById(R.id.editKeyWord);
        cancelSearchButton = (Button) findViewById(R.id.btnCancelSearch);

        riskListView = (PullToRefreshListView) findViewById(R.id.listviewRisk);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TAG is assigned before super.onCreate so that it already holds the class name while the
        // base class runs.
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_risk);
        // Views must be linked before bindListener dereferences them.
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void onResume() {
        super.onResume();

        // check user is logged
        boolean bLogged = mApp.isLogged();
        // Login state is checked on every resume, so coming back from SigninActivity switches this
        // screen to the list without recreating it.
        if (bLogged) {
            // show the main page
            mainLayout.setVisibility(View.VISIBLE);
            loginScrollView.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);

            // The first logged-in resume builds the list; each later one refreshes the list that
            // already exists.
            if (riskList == null) {
                riskList = new RiskList(riskListView, mActivity);
            } else {
                riskList.refresh();
            }

        } else {
            mainLayout.setVisibility(View.GONE);
            loginScrollView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
    }
}
