/*
 * Runs the launch sequence: it checks the server for a newer app version, optionally downloads and
 * installs it, and otherwise either shows a four-page guide or goes straight to MainActivity.
 * onCreate calls ensureUi, which posts message 2 to versionHandler; Api.GetNewVersion then reports
 * to versionCallBack, which compares versions and either shows an update dialog or calls next().
 * Choosing update starts downloadRunnable on a worker thread. That thread writes the shared fields
 * progress, apkPath and the size texts and posts codes 0 to 3 to downloadHandler, which updates
 * the progress bar, installs the APK or falls back to next() on the UI thread.
 */
package org.melvevan.huipiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;
import com.zalritor.widget.PagerIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.api.Client;
import org.melvevan.huipiao.types.Version;
import org.melvevan.huipiao.widget.FLActivity;

public class LoadingActivity extends FLActivity {
	public Version version; // 版本信息
	public ViewPagerAdapter viewPagerAdapter;// viewPager适配器对象
	public ViewPager viewPager;// viewPager对象
	public PagerIndicator pagerIndicator;// PagerIndicator对象
	/**
	 * Decided in next(): false when the stored guide version equals the running version, and then
	 * MainActivity opens at once.
	 */
	public boolean showGuide = true;// 是否显示引导页

	public RelativeLayout progressLayout;// 进度条布局
	public ProgressBar progressBar;// 进度条对象
	public int progress;// 下载进度
	public String downloadedSizeText;// 已经下载的文件大小
	public String totalSizeText;// 总下载文件大小
	/**
	 * Set from the response's content length. The loop itself uses the local copy lengthOfFile.
	 */
	public int totalBytes; // 需下载服务器文件的大小
	public String updateDir = ""; // 更新文件存储目录
	public String apkPath = ""; // 下载的文件
	public String tmpPath = ""; // 临时文件
	public Thread downloadThread;// 下载线程
	/**
	 * Read by the download loop after each written chunk. When true, the loop stops after that
	 * chunk and leaves the partial .tmp file in place.
	 */
	public boolean downloadCancelled = false;// 终止下载
	public String currentVersion;// 当前版本号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		linkUiVar();
		bindListener();
		ensureUi();
	}

	/**
	 * 连接界面变量
	 */
	public void linkUiVar() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerIndicator = (PagerIndicator) findViewById(R.id.pagerIndicator);
		pagerIndicator.update(mActivity);
		progressLayout = (RelativeLayout) findViewById(R.id.rlayoutProgressBar);
		progressBar = (ProgressBar) findViewById(R.id.mProgress);
	}

	public void bindListener() {

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				pagerIndicator.setPagerIndex(page);
			}

			@Override
			public void onPageScrolled(int page, float distance, int offset) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * 初始化界面
	 */
	public void ensureUi() {
		// currentVersion is the right-hand side of compareVersion in versionCallBack, so it must
		// be set before the version request below is sent.
		currentVersion = getVersion();
		Client.APPVERSION = getVersion();
		Client.DEVICEID = mApp.getImei();
		Client.MAINAPP = (MainApplication) getApplication();
		// Any message code other than 1 makes versionHandler request the newest version, so this
		// starts the update check.
		versionHandler.sendEmptyMessage(2);
	}

	/**
	 * 进入下一个界面
	 */
	public void next() {
		// The guide is shown once per app version: the preference holds the version recorded by
		// the last page's button, so upgrading brings the guide back.
		String v = mApp.getPreference("local.guide.show.version");
		if (v != null && v.equals(getVersion())) {
			showGuide = false;
			viewPager.setVisibility(View.GONE);
			pagerIndicator.setVisibility(View.GONE);
		} else {
			showGuide = true;
			viewPager.setVisibility(View.VISIBLE);
			pagerIndicator.setVisibility(View.VISIBLE);
		}

		// Both flags are set before either branch, so MainActivity sees them whether or not the
		// guide is shown.
		mApp.needRefreshUser = true;
		mApp.needRefreshQuote = true;


		if (showGuide == false) {
			gotoMainActivity();
		} else {
			viewPagerAdapter = new ViewPagerAdapter(mActivity, mContext);
			viewPager.setAdapter(viewPagerAdapter);
			// The indicator's dot count comes from the adapter, which is always 4.
			pagerIndicator.setPagerCount(viewPagerAdapter.getCount());
		}

	}

	/**
	 * ViewPager适配器
	 *
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		public ArrayList mDataList;
		public Context mContext;
		public Activity mActivity;
		public LayoutInflater mInflater;

		public ViewPagerAdapter(Activity activity, Context ctx) {
			mActivity = activity;
			mContext = ctx;
			mInflater = mActivity.getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// This placeholder view is always replaced, because getCount limits positions to 0 to
			// 3.
			View layout = new View(mContext);
			switch (position) {
			case 0:
				layout = mInflater.inflate(R.layout.pager_item_loading1, null);
				break;

			case 1:
				layout = mInflater.inflate(R.layout.pager_item_loading2, null);
				break;
			case 2:
				layout = mInflater.inflate(R.layout.pager_item_loading3, null);

				break;
			case 3:
				layout = mInflater.inflate(R.layout.pager_item_loading4, null);
				((Button) layout.findViewById(R.id.btnGo)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mApp.setPreference("local.guide.show.version", getVersion());
						gotoMainActivity();
					}
				});

				break;
			}
			((ViewPager) container).addView(layout, 0);
			return layout;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((View) arg1);
		}

		@Override
		public int getCount() {
			return 4;
		}
	}

	/**
	 * 转向主界面
	 */
	public void gotoMainActivity() {
		Intent intent = new Intent();
		intent.setClass(mActivity, MainActivity.class);
		startActivity(intent);
		mActivity.finish();
	}

	/**
	 * 权限回调接口
	 */
	public interface RequestPermissionCallback {
		public void onRequestCallback();
	}

	public HashMap<Integer, RequestPermissionCallback> permissionCallbacks = new HashMap<Integer, RequestPermissionCallback>();
	public List<Integer> permissionRequestCodes = new ArrayList<Integer>();

	/**
	 * The callback is stored under requestCode before checking. If every permission is already
	 * granted, it runs synchronously. Otherwise the system dialog is requested and the callback is
	 * left in the map.
	 */
	public void hasPermissions(int requestCode, RequestPermissionCallback callback, String... permissions) {
		permissionCallbacks.put(requestCode, callback);
		permissionRequestCodes.add(requestCode);
		String[] deniedPermissions = filterDeniedPermissions(permissions);
		if (deniedPermissions.length > 0) {
			// The full list passed in is requested, not just the denied subset, once at least one
			// permission is missing.
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		} else {
			callback.onRequestCallback();
		}
	}

	/**
	 * 筛选得到未得到的授权
	 */
	public final String[] filterDeniedPermissions(String... permissions) {
		// Returns a possibly empty array. Each permission is checked separately, so duplicates in
		// the input stay duplicated.
		List<String> denies = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				denies.add(permission);
			}
		}
		String[] deniedPermissions = new String[denies.size()];
		return denies.toArray(deniedPermissions);
	}

	/**
	 * 检测用户是否已经拒绝过授权
	 */
	public boolean verifyShouldShowRequestPermissions(String[] deniedPermissions) {
		// Returns true only if the rationale should be shown for every permission. An empty array
		// returns true.
		for (String permission : deniedPermissions) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 启动下载
	 */
	@SuppressLint("NewApi")
	public final void startDownload() {
		// The bar is shown before the thread starts, so the first progress message always has a
		// visible layout to update.
		progressLayout.setVisibility(View.VISIBLE);
		downloadThread = new Thread(downloadRunnable);
		downloadThread.start();
	}

	public String contactVersion = null; // 通讯录版本

	/**
	 * 在线升级业务处理Handler
	 */
	public Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Api api = null;
			// Code 1 fetches the address book using contactVersion as given. Every other code
			// checks for a new app version. Both contact callbacks post 2, so the address book
			// path always ends in the version check.
			switch (msg.what) {
			case 1:
				api = new Api(contactCallBack);
				api.addressbook(contactVersion);
				break;
			default:
				api = new Api(versionCallBack);
				api.GetNewVersion();
				break;
			}
		}
	};
	/**
	 * 通讯录的回调接口
	 */
	public CallBack contactCallBack = new CallBack() {
		@Override
		public void onSuccess(String result) {
			// The running app version is stored as the contact version, not a value from the
			// result.
			mApp.setPreference("local.contact.version", getVersion());
			versionHandler.sendEmptyMessage(2);
			return;
		}

		@Override
		public void onFailure(String result) {
			super.onFailure(result);
			versionHandler.sendEmptyMessage(2);
			return;
		}
	};

	/**
	 * 在线升级的回调接口
	 */
	public CallBack versionCallBack = new CallBack() {
		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			try {
				// A JSON parse error, a null version string or a non-numeric version part all
				// throw inside this try, and the catch sends the user on through next().
				version = gson.fromJson(result, Version.class);
				if (version != null) {
					if (compareVersion(version.version, currentVersion) > 0) {
						// 版本高于本地版本进行更新
						if (1 == version.isforce) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setTitle("有新版本");
							builder.setMessage(version.upgradeinfo);
							builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									startDownload();
								}
							});
							builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
							// Both dialogs cannot be cancelled, so the flow only continues through
							// one of the two buttons.
							builder.setCancelable(false);
							builder.show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setTitle("有新版本");
							builder.setMessage(version.upgradeinfo);
							builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									startDownload();
								}
							});
							builder.setNegativeButton("下次", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									next();
								}
							});
							builder.setCancelable(false);
							builder.show();
						}
					} else {
						// 进入下一步
						next();
						return;
					}
				} else {
					// 进入下一步
					next();
					return;
				}
			} catch (Exception e) {
				// 版本信息无法读取也进行下一步
				next();
			}
		}

		@Override
		public void onFailure(String result) {
			super.onFailure(result);
			// 版本检查失败进行下一步
			next();
			return;
		}
	};

	/** Compares dotted versions part by part as numbers, so "4.10" is newer than "4.9". */
	public static int compareVersion(String a, String b) {
		// Missing parts count as 0. For example, "1.2" against "1.2.0" compares 1-1, 2-2 and 0-0
		// and returns 0, and "4.10" against "4.9" returns 10-9 = 1. A non-numeric part throws
		// NumberFormatException.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// The sign of the first non-zero difference is the result, so later parts are never
			// looked at once one differs.
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * 下载任务的线程
	 */
	public Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			boolean isSDCardExist = false;
			boolean continueDownload = true;
			File temp_file = null;
			File apk_file = null;
			FileOutputStream fos = null;
			HttpURLConnection connection = null;
			InputStream is = null;

			try {
				// Both names include the server version, so each version gets its own .apk and
				// .tmp file.
				String filename = "HuiPiaoApp_" + version.version + ".apk";
				String temp_filename = "HuiPiaoApp_" + version.version + ".tmp";
				isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				if (isSDCardExist) {
					updateDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SXApp/Update/";
					File file = new File(updateDir);
					if (!file.exists()) {
						file.mkdirs();
					}
					apkPath = updateDir + filename;
					tmpPath = updateDir + temp_filename;
				}
				// apkPath is only set when external storage is mounted. Otherwise code 0 reports
				// the storage problem and the thread ends.
				if (apkPath == null || apkPath == "") {
					downloadHandler.sendEmptyMessage(0);
					return;
				}
				apk_file = new File(apkPath);
				temp_file = new File(tmpPath);
				fos = new FileOutputStream(temp_file);
				URL url = new URL(version.url);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// This can be -1 when the server sends no length. The size text and the percentage
				// are both derived from this value.
				final int lengthOfFile = connection.getContentLength();

				totalBytes = connection.getContentLength();
				is = connection.getInputStream();
				byte[] buf = new byte[1024];
				int total = 0;
				int len = -1;
				DecimalFormat df = new DecimalFormat("0.00");
				totalSizeText = df.format((float) lengthOfFile / 1024 / 1024) + "MB";
				// Every read posts code 1 before the bytes are written, so the bar is refreshed
				// once per 1024-byte chunk.
				while (continueDownload) {
					len = is.read(buf);
					total += len;
					downloadedSizeText = df.format((float) total / 1024 / 1024) + "MB";
					// For a 2,097,152-byte file, after 1,048,576 bytes this gives
					// (1048576/2097152)*100 = 50, and the texts read "1.00MB" of "2.00MB".
					progress = (int) ((float) total / (float) lengthOfFile * 100);
					downloadHandler.sendEmptyMessage(1);
					if (len > 0) {
						fos.write(buf, 0, len);
					} else {
						// 下载完成，临时文件改名为安装包
						if (temp_file.renameTo(apk_file)) {
							downloadHandler.sendEmptyMessage(2);
						}
						break;
					}
					if (downloadCancelled)
						continueDownload = false;
				}
				return;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				downloadHandler.sendEmptyMessage(3);
			} catch (IOException e) {
				e.printStackTrace();
				downloadHandler.sendEmptyMessage(3);
			} finally {
				// Runs on success, on error and on the early storage return, so the stream, file
				// and connection are always released.
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (connection != null) connection.disconnect();
			}
		}
	};

	/**
	 * 下载进度栏的业务处理Handler
	 */
	public Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// With a forced update the activity finishes after the storage error. Otherwise the
			// app continues without updating.
			case 0:
				progressLayout.setVisibility(View.GONE);
				showMessage("您的存储卡无法正常读取, 请检查");
				if (1 == version.isforce) {
					// 强制更新退出应用
					finish();
				} else {
					// 更新失败进行下一步
					next();
					return;
				}
				break;
			case 1:
				progressBar.setProgress(progress);
				break;
			// Hides the bar and hands the finished file to the installer.
			case 2:
				progressLayout.setVisibility(View.GONE);
				installApk();
				return;
			// Download errors continue through next() whatever isforce is.
			case 3:
			default:
				progressLayout.setVisibility(View.GONE);
				showMessage("下载文件出错！");
				next();
				return;
			}
		}
	};

	/**
	 * 安装应用
	 */
	public final void installApk() {
		// apkPath is the path the download thread built. If no file exists there, nothing happens
		// and the activity stays open.
		File apkfile = new File(apkPath);
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the user cannot leave this screen with it during the check
		// or download.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return false;
		}
	}
}
