/*
 * Shows a fixed web page in a WebView inside a MainActivity parent: onCreate finds the views,
 * binds the back handler and then loads the URL. Both the on-screen back button and the hardware
 * back key call the parent's setHome instead of finishing this activity.
 */
package org.melvevan.huipiao;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.melvevan.huipiao.widget.FLActivity;

public class TabDiscountWebActivity extends FLActivity {
    public WebView webView;
    public ImageButton backButton;

    private final static String discountWebUrl = "http://www.webapp.example/corp/discount.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_discount_web);

        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void ensureUi() {
        // JavaScript is enabled and zoom allowed, but the on-screen zoom controls are hidden;
        // loading starts right after these settings apply.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadUrl(discountWebUrl);
    }

    @Override
    public void linkUiVar() {
        backButton = (ImageButton) findViewById(R.id.navbar_back);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void bindListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity parentActivity = (MainActivity) TabDiscountWebActivity.this.getParent();
                parentActivity.setHome();
            }
        });
    }

    /**
     * Handle "Back button" event
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press for the parent; the WebView's page history is not used for
        // back navigation, and other keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MainActivity parentActivity = (MainActivity) TabDiscountWebActivity.this.getParent();
            parentActivity.setHome();
            return true;
        }

        return false;
    }

    @Override
    public void broadcastCallback() {

    }
}
