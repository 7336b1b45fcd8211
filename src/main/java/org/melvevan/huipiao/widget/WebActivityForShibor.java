/*
 * Shows a web page in a WebView, with a loading overlay and a retry screen. onCreate links the
 * views and binds the close and share buttons. ensureUi then reads the title and share flag from
 * the intent, installs the WebViewClient, and calls load. load resets three flags and loads the
 * intent url after Client.getWebUrl adds the user token. The overlay shows on the first page start
 * and hides on the first clean finish of each attempt; an error hides it and offers a retry that
 * calls load again.
 */
package org.melvevan.huipiao.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Client;

public class WebActivityForShibor extends FLActivity {
	public ImageButton backButton;
	public ImageButton closeButton;
	public ImageButton shareButton;
	public WebView webView;
	public TextView titleView;
	public boolean showShareButton = false;

	public String title;
	public String url;

	/**
	 * Every load resets these flags. Each pending flag lets its overlay change happen once per
	 * attempt, so later starts or finishes in the same attempt do nothing.
	 */
	public boolean pageStartPending = true;
	public boolean pageFinishPending = true;
	/**
	 * An error sets this false, so the finish callback after a failed load skips
	 * dismissLoadingLayout.
	 */
	public boolean loadOk = true;

	@Override
	public void ensureUi() {
		showShareButton = getIntent().getBooleanExtra("showShareButton", false);
		if (showShareButton) {
			shareButton.setVisibility(View.VISIBLE);
		}
		title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (pageStartPending) {
					pageStartPending = false;
					((FLActivity) mActivity).showLoadingLayout("努力加载……");
                    System.out.println("jin1******\n\n");
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (pageFinishPending && loadOk) {
					pageFinishPending = false;
					((FLActivity) mActivity).dismissLoadingLayout();
                    System.out.println("jin2******\n\n");
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
                System.out.println("jin3******\n\n");
				((FLActivity) mActivity).dismissLoadingLayout();
				loadOk = false;
				((FLActivity) mActivity).showTipsLayout("连接失败", "请检查您的网络是否可用", "重试",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Retry goes through load, which resets the flags so the loading
								// overlay can show again.
								WebActivityForShibor.this.load();
							}
						});
			}
		});
		// JavaScript and zoom are set before load, so the first page already gets them.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
		load();
	}

	public final void load() {
		pageStartPending = true;
		pageFinishPending = true;
		loadOk = true;
		// The url is read again from the intent on each attempt. A missing or empty url loads
		// nothing, so no callbacks fire and the overlay never appears.
		url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			// The token is fetched on each load, so a retry uses the current value.
			String user_token = mApp.getToken();
			String fullUrl = Client.getWebUrl(url,
					user_token);
			webView.loadUrl(fullUrl);
		}
	}

	@Override
	public void linkUiVar() {
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		closeButton = (ImageButton) findViewById(R.id.imgBtnClose);
		webView = (WebView) findViewById(R.id.webview);
		titleView = (TextView) findViewById(R.id.textNavbarTitle);
		shareButton = (ImageButton) findViewById(R.id.navbar_share);
	}

	@Override
	public void bindListener() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs both url and title. The title comes only from the intent in
				// ensureUi, so without a title extra the button does nothing.
				if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {

					OnekeyShare oks = new OnekeyShare();

					oks.setText(title + " " + url);
					oks.setTitle("分享");
					// 标题的超链接
					oks.setTitleUrl(url);
					oks.setSite("汇票助手");
					oks.setUrl(url);
					oks.setSilent(false);
					// 令编辑页面显示为Dialog模式
					oks.setDialogMode();
					// 启动分享GUI
					oks.show(getBaseContext());
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_shibor);
		linkUiVar();
		bindListener();
		// ensureUi and bindListener use the views found by linkUiVar, so linkUiVar must run first.
		ensureUi();
	}
}
