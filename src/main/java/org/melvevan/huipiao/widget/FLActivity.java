/*
 * Abstract base activity that wires the overlay layouts and finishes itself when the
 * "action.huipiao.finish" broadcast arrives. It also offers helpers for intent extras, screen
 * height, calling and email. For images, BuildImageDialog leads to startCameraIntent or
 * startGalleryIntent, which store callback and launch with request code 990 or 991.
 * onActivityResult then resamples the picture into tmp_upload.jpg on external storage and decodes
 * it. It passes the bitmap to callback through setExtra, then the path through onSuccess, and
 * finally clears callback. callback holds one pending request at a time.
 */
package org.melvevan.huipiao.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalritor.api.CallBack;
import com.zalritor.utils.ImageUtils;
import com.zalritor.utils.NotificationsUtil;
import com.zalritor.widget.CActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.melvevan.huipiao.MainApplication;
import org.melvevan.huipiao.R;

public abstract class FLActivity extends CActivity {


    public MainApplication mApp;

    public ImageView imageview = null;
    public Map<String, Bitmap> map = null;

    public String key = null;

    public CallBack callback = null;

    @Override
    public void linkUiVar() {

    }

    @Override
    public void bindListener() {

    }

    @Override
    public void ensureUi() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mainApp comes from the base class; it is cast to this app's application class.
        mApp = (MainApplication) mainApp;

        super.setLlayoutOverViewRsID(R.id.llayoutOverView);
        super.setLoadingLayoutRsID(R.layout.over_view_loading);
        super.setTipsLayoutRsID(R.layout.over_view_tips);


        // Every activity derived from this one registers here, so one broadcast of this action
        // finishes all of them that are alive.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("action.huipiao.finish");

        registerReceiver(mEvtReceiver, mFilter);
    }

    @Override
    public void onDestroy() {

		super.onDestroy();

		// mEvtReceiver is assigned when the object is built, so this always unregisters the
		// receiver registered in onCreate.
		if(mEvtReceiver!=null) {

			this.unregisterReceiver(mEvtReceiver);
		}
    }

    @Override
    public void onResume() {
		super.onResume();
    }
    
    @Override
    public void onPause() {
		super.onPause();
    }

    /**
     * Only nullString sets this, to false.
     */
    public boolean isRegisteredReceiver = true;

    public BroadcastReceiver mEvtReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.huipiao.finish")) {
                broadcastCallback();
            }
        }
    };

	/**
	 * Subclasses can override this to react to the finish broadcast in another way.
	 */
	public void broadcastCallback() {

		finish();
	}

    /*
	 * 取出键为s中数值
	 */
    public String getExtraString(String s) {
        if (getIntent().hasExtra(s)) {
            return getIntent().getStringExtra(s);
        } else {

            return null;
        }
    }
    
	/*
	 * 取出手机屏幕高度
	 */
    public int getHeight() {
        // Returns the default display height in pixels.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    
	/**
	 * s=null或s=""调用此方法,关闭当前页面。
	 * @return true :s=null或s=""
	 *         false:为非空字符
	 */
    public boolean nullString(String s) {
        // A null or empty value closes this screen; when this returns true the caller should stop
        // using it.
        if (TextUtils.isEmpty(s)) {
            isRegisteredReceiver = false;
            finish();
            return true;
        } else {
            return false;
        }
    }

    public void call(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("拨打电话: " + phone + "?");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL places the call directly and needs the call permission; the dialog
                // is the only confirmation step.
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                mActivity.startActivity(i);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    public void sendmail(String sAddress) {
        Intent email = new Intent(Intent.ACTION_SEND);
        String[] emailReciver = new String[]{sAddress};
        String[] emailReciverCC = new String[]{};
        String emailTitle = "汇票android客户端反馈";

        String emailContent = "";
        email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
        email.putExtra(Intent.EXTRA_CC, emailReciverCC);
        email.putExtra(Intent.EXTRA_TEXT, emailContent);
        email.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
        // This type limits the chooser to apps that handle email.
        email.setType("message/rfc822");

        startActivity(Intent.createChooser(email, "选择邮件客户端"));
    }

    public void startCameraIntent(CallBack cb) {
        // Only one pending image request is kept; a new request replaces the callback.
        callback = cb;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the photo to this file, so case 990 reads that path
        // and never looks at the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_upload.jpg")));

        startActivityForResult(intent, 990);
    }

    public void startGalleryIntent(CallBack cb) {
        callback = cb;
        // If no app takes the request, the exception is dropped and nothing opens; callback stays
        // set.
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            startActivityForResult(i, 991);
        } catch (Exception e) {

        }
    }

    /*
     * 使用presample后的图片，做弹出式选择对话框。0-拍照上传,1-相册选择
     */
    public void BuildImageDialog(Context context, CallBack c) {
        callback = c;

        // 弹出式选择对话框。0-拍照上传,1-相册选择
        AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
        dlg.setTitle("什么方式上传图片呢?");

        dlg.setPositiveButton("拍照上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startCameraIntent(callback);
            }
        });

        dlg.setNegativeButton("相册选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startGalleryIntent(callback);
            }
        });

        dlg.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick returns before callback is cleared, so it stays until the
        // next request.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The photo is resampled in place and decoded; callback is called whether or not
            // decoding gave a bitmap.
            case 990:
                try {
                    String path = Environment.getExternalStorageDirectory() + "/tmp_upload.jpg";
                    ImageUtils.resampleImageAndSaveToNewLocation(path, path);

                    Bitmap bm = BitmapFactory.decodeFile(path);

                    if (callback != null) {
                        callback.setExtra(bm);
                        callback.onSuccess(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 991:
                try {
                    Uri uri = data.getData();

                    String scheme = uri.getScheme();

                    // Whatever the source, the picture ends up in the same temporary file and
                    // overwrites the previous one.
                    String path = Environment.getExternalStorageDirectory()
                            + "/tmp_upload.jpg";
                    Bitmap bm = null;

                    // A file uri is resampled from its own path; a content uri is copied through a
                    // stream and then resampled in place. Any other scheme leaves bm null, which
                    // leads to the toast.
                    if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                        String inputPath = uri.getPath();

                        ImageUtils.resampleImageAndSaveToNewLocation(inputPath, path);
                        bm = BitmapFactory.decodeFile(path);
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {

                        System.out.println("using content:" + uri);

                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        ImageUtils.saveBitmap(inputStream, path);

                        ImageUtils.resampleImageAndSaveToNewLocation(path, path);
                        bm = BitmapFactory.decodeFile(path);
                    }

                    if (bm != null) {
						if (callback != null) {
							callback.setExtra(bm);
							callback.onSuccess(path);
						}
                    } else {
                        NotificationsUtil.ToastMessage(getBaseContext(), "无法读入图片");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                break;
        }

        // Cleared after every OK result, so a later result cannot reach this callback.
        callback = null;
    }

    public void saveBitmap(Bitmap bmp) {

        File file = new File(Environment.getExternalStorageDirectory(), "tmp_upload.jpg");

        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect; the bytes still go to the file
            // named tmp_upload.jpg. Any failure is silently dropped, and the stream is closed in
            // finally.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (Exception e) {

        } finally {
            try {
                if (stream != null) stream.close();
            } catch (Exception e) {
            }
        }
    }
}
