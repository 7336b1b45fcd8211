/*
 * Shows a web page in the Tencent SDK WebView and links it to native sharing. onCreate binds the
 * views and listeners, stores the launching Intent, then calls ensureUi, which sets up the WebView
 * and calls load; load adds the app token to the URL through Client.getWebUrl. Page script calls
 * androidShare on the "androidObj" bridge to store the share fields, and a Handler message then
 * shows the share button. Tapping that button opens a OnekeyShare dialog with an extra entry that
 * sends a WeChat mini-program message. The WebViewClient sends custom-scheme links back into the
 * WebView, loads http(s) in place and passes other schemes to the system.
 */
package org.melvevan.huipiao.keepclass;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zalritor.utils.ImageUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Client;
import org.melvevan.huipiao.widget.FLActivity;
import org.melvevan.huipiao.widget.MyWebView;

public class WebActivity extends FLActivity {
	public String title;

	/**
	 * 加载控件
	 */
	public ImageButton btnBack;
	public MyWebView webview;
	public TextView textNavbarTitle;
	public TextView textview_close;
	public ImageButton navbar_share;
	public ImageButton navbar_close;
	public RelativeLayout container;
	/**
	 * Pending file-chooser callbacks, one for each callback style. onActivityResult fills them and
	 * then nulls them, so a second chooser opened before a result replaces the first callback.
	 */
	public ValueCallback<Uri> uploadFile;
    public ValueCallback<Uri[]> uploadFiles;


	@Override
	public void linkUiVar() {
		btnBack = (ImageButton) findViewById(R.id.navbar_back);
		webview = (MyWebView) findViewById(R.id.webview);
		textNavbarTitle = (TextView) findViewById(R.id.textNavbarTitle);
		textview_close = (TextView) findViewById(R.id.textview_close);
		navbar_share = (ImageButton) findViewById(R.id.navbar_share);
		navbar_close = (ImageButton) findViewById(R.id.navbar_close);
		container = (RelativeLayout) findViewById(R.id.container);
	}

	@Override
	public void bindListener() {
		// Steps back through the web history before closing the activity, the same as onKeyDown
		// does for the hardware back key.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webview != null && webview.canGoBack()) {
					webview.goBack();
				} else {
					mActivity.finish();
				}
			}
		});

		textview_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		navbar_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mActivity.finish();
			}
		});

		navbar_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// share_link and share_title are only set by androidShare, so the button does
				// nothing until the page has supplied share data.
				if (!TextUtils.isEmpty(share_link)
						&& !TextUtils.isEmpty(share_title)) {
					OnekeyShare oks = new OnekeyShare();
					oks.setText(share_desc);
					oks.setTitle(share_title);
					oks.setTitleUrl(share_link);
					oks.setSite("汇票助手");
					oks.setUrl(share_link);
					oks.setSilent(false);
					oks.setImageUrl(share_imgUrl);
					oks.setDialogMode();
					final Bitmap logo = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.ic_launcher);

					// The cover image downloads on a background thread because getbitmap blocks on
					// the network. If the mini-program entry is tapped before the download ends,
					// remotebmp is still null and the launcher logo is used instead.
					if (!TextUtils.isEmpty(share_imgUrl)) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								remotebmp = getbitmap(share_imgUrl);
							}
						});
						thread.start();
					}

					oks.setCustomerLogo(logo, "分享小程序", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
							miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始ID
							miniProgramObj.webpageUrl = share_link; // 兼容低版本的网页链接
							miniProgramObj.path = share_path; // 小程序页面路径;
							WXMediaMessage msg = new WXMediaMessage(
									miniProgramObj);
							msg.title = share_title; // 小程序消息title
							if (remotebmp == null) {
								remotebmp = logo;
							}
							// The thumbnail is scaled to 120x120 before it is encoded to bytes for
							// the message cover.
							msg.thumbData = ImageUtils.bmpToByteArray(
									Bitmap.createScaledBitmap(remotebmp, 120,
											120, true), true);// 小程序消息封面图片
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// The transaction id is the type plus the current milliseconds, e.g.
							// "webpage123456".
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession; // 会话
							api.sendReq(req);
						}
					});
					oks.show(getBaseContext());
				}
			}
		});
	}

	/**
	 * 业务变量
	 */
	public String url;
	/**
	 * load resets all three flags. pageStartPending lets the loading layout show only on the first
	 * onPageStarted of a load, since redirects fire it again. loadOk turns false on a main-frame
	 * error, which stops onPageFinished from showing the WebView again.
	 */
	public boolean pageStartPending = true;
	public boolean pageFinishPending = true;
	public boolean loadOk = true;

	public String share_title;
	public String share_desc;
	public String share_link;
	public String share_imgUrl;
	public String share_path;
	public boolean showShareButton = false;
	public Intent intent = null;
	public IWXAPI api;
	/**
	 * Volatile because the download thread writes it and the UI thread reads it.
	 */
	public volatile Bitmap remotebmp;

	@Override
	public void ensureUi() {
		// Runs from both onCreate and onNewIntent, so it reconfigures the WebView and reloads from
		// whichever Intent is current. The intent field must be assigned before this runs.
		api = WXAPIFactory.createWXAPI(mActivity,
				"YOUR_WX_APP_ID");
		showShareButton = intent.getBooleanExtra("showShareButton", false);
		title = intent.getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			textNavbarTitle.setText(title);
		}

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// The page's own title replaces the title passed in through the Intent.
				WebActivity.this.title = title;
				textNavbarTitle.setText(WebActivity.this.title);

			}

			// Every overload stores a single-Uri callback and opens the same chooser.
			@Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadFile=valueCallback;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadFile=valueCallback;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                uploadFile=valueCallback;
                openFileChooseProcess();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                // Returning true takes ownership of filePathCallback, so it must receive a value
                // later; onActivityResult supplies it.
                return true;
            }

            private void openFileChooseProcess() {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                // Request code 0 is the one onActivityResult matches.
                WebActivity.this.startActivityForResult(Intent.createChooser(i, "请上传图片"), 0);
            }
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissionsCallback callback) {
				// The dialog can't be cancelled, so the callback is always invoked. Its last
				// argument, false, means the choice is not retained.
				new AlertDialog.Builder(mActivity).setMessage(origin + " 请求获取您的位置")
						.setPositiveButton("允许", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						}).setCancelable(false).show();
			}
		};
		webview.setWebChromeClient(wvcc);
		// Lets page script call androidObj.androidShare(...).
		webview.addJavascriptInterface(getHtmlObject(),
				"androidObj");
		// 设置地理位置信任相关
		webview.getSettings().setGeolocationEnabled(true);
		webview.getSettings().setGeolocationDatabasePath(
				mContext.getFilesDir().getPath());

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview,
					String url2) {
				String url3 = url2.toLowerCase();
				if (url3.startsWith("scheme.example")) {
					url3 = url2.replaceFirst("(?i)scheme\\.example://", "");
					if (!TextUtils.isEmpty(url3)) {
						String newUrl = Client.getWebUrl(url3, mApp.getToken());
						WebActivity.this.webview.loadUrl(newUrl);
					}
					return true;
				} else if (url3.startsWith("http")
						|| url3.startsWith("https")) {
					// The "http" prefix already covers https. Returning false lets the WebView
					// load the link itself.
					url = url2;
					return false;
				} else {
					// Any other scheme goes to an outside app. If no app handles it, the error is
					// only logged, and returning true stops the WebView from trying to load it.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url2));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
			}

			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				super.onPageFinished(arg0, arg1);
				// After an error, loadOk stays false, so a late finish can't reveal the hidden
				// WebView over the retry tip.
				if (pageFinishPending && loadOk) {
					pageFinishPending = false;
					((FLActivity) mActivity).dismissLoadingLayout();
					webview.setVisibility(View.VISIBLE);
					System.out.println("jin2******\n\n");
				}
			}

			@Override
			public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
				super.onPageStarted(arg0, arg1, arg2);
				if (pageStartPending) {
					pageStartPending = false;
					((FLActivity) mActivity)
							.showLoadingLayout("努力加载……");
					System.out.println("jin1******\n\n");
				}
			}

			@Override
			public void onReceivedError(WebView arg0, int arg1, String arg2,
					String arg3) {
				super.onReceivedError(arg0, arg1, arg2, arg3);
				// Older error callback: it hides the page and offers a retry that runs load.
				webview.setVisibility(View.INVISIBLE);
				System.out.println("jin3******\n\n");
				((FLActivity) mActivity).dismissLoadingLayout();
				loadOk = false;
				((FLActivity) mActivity).showTipsLayout(
						"连接失败",
						"请检查您的网络是否可用",
						"重试",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								load();
							}
						});
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Errors on sub-resources are ignored, so a failed image or script doesn't blank
				// the whole page.
				if (!request.isForMainFrame()) {
					return;
				}
			   super.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
				webview.setVisibility(View.INVISIBLE);
				System.out.println("jin4******\n\n");
				((FLActivity) mActivity).dismissLoadingLayout();
				loadOk = false;
				((FLActivity) mActivity).showTipsLayout(
						"连接失败",
						"请检查您的网络是否可用",
						"重试",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								load();
							}
						});
			}
		});
		load();
	}

	private void load() {
		pageStartPending = true;
		pageFinishPending = true;
		loadOk = true;
		// The URL is read again from the Intent, so a retry reloads the starting page, not the
		// last page the user visited.
		url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			String token = mApp.getToken();
			String newUrl = Client.getWebUrl(url, token);
			webview.loadUrl(newUrl);
		}
	}

	public Object getHtmlObject() {
		return new Object() {

			@JavascriptInterface  //sdk17版本以上加上注解
			public void androidShare(String title, String desc, String url, String imgUrl, String path) {
				try {

					// All four values must be non-empty to replace the stored ones; otherwise the
					// earlier share data stays in place.
					if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)
							&& !TextUtils.isEmpty(url)
							&& !TextUtils.isEmpty(imgUrl)) {
						share_title = title;
						share_desc = desc;
						share_link = url;
						share_imgUrl = imgUrl;
					}
					if (!TextUtils.isEmpty(path)) {
						// "detail/detail" becomes "pages/detail/detail"; an empty path falls back
						// to "pages/index/index".
						share_path = "pages/" + path;
					} else {
						share_path = "pages/index/index";
					}

					if (!TextUtils.isEmpty(share_link)
							&& !TextUtils.isEmpty(share_title)) {
						// Bridge methods don't run on the UI thread, so the button's visibility is
						// changed through mHandler.
						mHandler.sendEmptyMessage(1);
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			}


		};
	}


	private String buildTransaction(final String type) {
		// A null type gives only the milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Created on the UI thread with the activity, so handleMessage runs there. Only message 1
	 * (show the share button) does anything.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				navbar_share.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Returns null on any failure, including running out of memory while decoding. It blocks on
	 * the network, so it must run off the UI thread.
	 */
	public static Bitmap getbitmap(String imageUrl) {
		Bitmap bitmap = null;
		try {
			// 使用HttpURLConnection接收下载的图片
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl)
					.openConnection();
			conn.setDoInput(true); // 设置可以输入,下载图片
			conn.connect(); // 连接网络
			InputStream is = conn.getInputStream(); // 得到网络返回的输入流
			Bitmap decoded = BitmapFactory.decodeStream(is); // 将输入流转为bitmap
			is.close();
			bitmap = decoded;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Views must be found before listeners use them, and intent must be set before ensureUi
		// reads it.
		linkUiVar();
		bindListener();
		intent = getIntent();
		ensureUi();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.intent = intent;
		ensureUi();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the WebView from its container before destroying it. It is then nulled, which is
		// why the back handlers check for null.
		webview.setVisibility(View.GONE);
		container.removeView(webview);
		webview.destroy();
		webview = null;
	}

	/** 按键 监听 @{ */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring a repeat count of 0 means holding the back key steps back only one page. Other
		// keys return false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (webview != null && webview.canGoBack()) {
				webview.goBack();
			} else {
				mActivity.finish();
			}
			return true;
		} else {
			return false;
		}

	}

	/** 按键 监听 @} */

	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // A result is only delivered for RESULT_OK with request code 0. The multi-file
	        // callback gets a one-element array, which holds null if no data came back. Result
	        // codes other than OK or cancelled leave both callbacks pending.
	        if (resultCode == RESULT_OK) {
	            if (requestCode == 0) {
	                if (null != uploadFile) {
	                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
	                    uploadFile.onReceiveValue(result);
	                    uploadFile = null;
	                }

	                if (null != uploadFiles) {
	                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
	                    uploadFiles.onReceiveValue(new Uri[]{result});
	                    uploadFiles = null;
	                }
	            }
	        } else if (resultCode == RESULT_CANCELED) {
	            // On cancel, null is delivered so the page is freed to open the chooser again.
	            if (null != uploadFile) {
	                uploadFile.onReceiveValue(null);
	                uploadFile = null;
	            }

	            if (null != uploadFiles) {
	                uploadFiles.onReceiveValue(null);
	                uploadFiles = null;
	            }
	        }
	    }

}
