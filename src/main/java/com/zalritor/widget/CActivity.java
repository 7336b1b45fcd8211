package com.zalritor.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.R;

/**
 * Base of every screen: the loading and tips overlay shown in the layout's overlay view, messages,
 * alerts and a few device helpers. Subclasses link, bind and fill their views themselves.
 */
public abstract class CActivity extends Activity {

    /** Set by subclasses before super.onCreate. */
    public String TAG = getClass().getSimpleName();
    public Activity mActivity;
    public Context mContext;
    public Application mainApp;

    private int overViewRsID;
    private int loadingLayoutRsID;
    private int tipsLayoutRsID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = getBaseContext();
        mainApp = getApplication();
    }

    public abstract void linkUiVar();

    public abstract void bindListener();

    public abstract void ensureUi();

    public void setLlayoutOverViewRsID(int viewId) {
        overViewRsID = viewId;
    }

    public void setLoadingLayoutRsID(int layoutId) {
        loadingLayoutRsID = layoutId;
    }

    public void setTipsLayoutRsID(int layoutId) {
        tipsLayoutRsID = layoutId;
    }

    /** Fills the overlay with the given layout and shows it; null when the screen has no overlay. */
    private View showOverView(int layoutId) {
        ViewGroup over = overViewRsID == 0 ? null : (ViewGroup) findViewById(overViewRsID);
        if (over == null || layoutId == 0) {
            return null;
        }
        over.removeAllViews();
        View v = LayoutInflater.from(this).inflate(layoutId, over, false);
        over.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        over.setClickable(true);
        over.setVisibility(View.VISIBLE);
        return v;
    }

    public void showLoadingLayout(String message) {
        View v = showOverView(loadingLayoutRsID);
        if (v != null) {
            ((TextView) v.findViewById(R.id.textOverViewMessage)).setText(message);
        }
    }

    public void dismissLoadingLayout() {
        ViewGroup over = overViewRsID == 0 ? null : (ViewGroup) findViewById(overViewRsID);
        if (over != null) {
            over.removeAllViews();
            over.setVisibility(View.GONE);
        }
    }

    public void showTipsLayout(String title, String message, String buttonText,
                               final View.OnClickListener onRetry) {
        View v = showOverView(tipsLayoutRsID);
        if (v == null) {
            return;
        }
        ((TextView) v.findViewById(R.id.textOverViewTitle)).setText(title);
        ((TextView) v.findViewById(R.id.textOverViewMessage)).setText(message);
        Button button = (Button) v.findViewById(R.id.btnOverView);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                dismissLoadingLayout();
                if (onRetry != null) {
                    onRetry.onClick(b);
                }
            }
        });
    }

    public void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showAlert(String message) {
        showAlert("提示", message);
    }

    public void showAlert(String title, String message) {
        // tab screens live inside the TabActivity, whose window shows the dialog
        Activity host = getParent() != null ? getParent() : this;
        if (host.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(host).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    public void hideSoftInput(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public float getMetricsDensity() {
        return getResources().getDisplayMetrics().density;
    }

    public void sendBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    /** The app's versionName, or "" when it cannot be read. */
    public String getVersion() {
        try {
            String v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }
}
