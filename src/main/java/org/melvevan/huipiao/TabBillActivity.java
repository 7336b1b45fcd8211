/*
 * Bill-number search screen hosted inside a MainActivity parent: the user types a 16-character
 * number or gets one by OCR, and a valid number is saved to the "local.history" preferences and
 * opened in BillResultActivity. OCR runs as a chain of activity results: an image from request 991
 * or 990 is cropped to a 2:1, 480x240 bitmap, sent as Base64 JPEG through Api.bill_ocr, and
 * billCallback opens the recognized number. A broadcast with action "ocr.result" can also fill the
 * search field. onResume swaps between the search view and a sign-in view depending on login
 * state.
 */
package org.melvevan.huipiao;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;

import edu.sfsu.cs.orange.ocr.crop.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.SimpleType;
import org.melvevan.huipiao.utils.FlagUtils;
import org.melvevan.huipiao.widget.FLActivity;

public class TabBillActivity extends FLActivity {

    public EditText searchInput;
    public Button searchButton;
    public Button ocrButton;
    public Button cleanButton;
    public TextView historyView;
    public Button signinButton;
    public ScrollView mainView;
    public ScrollView loginView;
    public ImageButton backButton;

    public BroadcastReceiver ocrReceiver;

    /**
     * Last number searched or recognized, with spaces removed; written by the search button and by
     * billCallback through the static accessors.
     */
    public String billNo = "";

    /**
     * Field length before and after each edit, shared between the TextWatcher callbacks so the
     * separator space is inserted only when the text grew.
     */
    public int previousLength = 0;
    public int currentLength = 0;


    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_bill);

        // Views must be looked up before bindListener attaches listeners to them; ensureUi then
        // registers the receiver that onDestroy unregisters.
        linkUiVar();
        bindListener();
        ensureUi();

    }

    @Override
    public void ensureUi() {
        ocrReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "result" extra replaces the whole field and runs the TextWatcher, which
                // updates the clear button; a 16-character number is not length 9, so no space is
                // inserted.
                if (intent.getAction().equals("ocr.result")) {
                    String number = intent.getStringExtra("result");
                    searchInput.setText(number);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ocr.result");
        this.registerReceiver(ocrReceiver, filter);
    }

    @Override
    public void linkUiVar() {
        searchInput = (EditText) findViewById(R.id.search);
        searchButton = (Button) findViewById(R.id.search_sub);
        ocrButton = (Button) findViewById(R.id.btnOCR);
        cleanButton = (Button) findViewById(R.id.btnClean);
        historyView = (TextView) findViewById(R.id.navbar_history);
        signinButton = (Button) findViewById(R.id.btnSignin);
        mainView = (ScrollView) findViewById(R.id.main);
        loginView = (ScrollView) findViewById(R.id.login);
        backButton = (ImageButton) findViewById(R.id.navbar_back);
    }

    @Override
    public void bindListener() {
        ocrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two dialog buttons hand off to inherited helpers with a null argument.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("获取汇票图片");

                builder.setPositiveButton("拍照上传", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCameraIntent(null);
                    }
                });

                builder.setNegativeButton("相册选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startGalleryIntent(null);
                    }
                });

                builder.show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes this activity is embedded in a MainActivity; the cast fails for any
                // other parent.
                MainActivity parentActivity = (MainActivity) TabBillActivity.this.getParent();
                parentActivity.setHome();
            }
        });

        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, BillHistoryActivity.class);
                mActivity.startActivity(intent);
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces, including the one the TextWatcher inserts, are stripped first, e.g.
                // "12345678 90123456" (17 characters) becomes 16 and passes.
                billNo = searchInput.getText().toString();
                billNo = getFilteredString(billNo);

                // trim only affects other leading or trailing whitespace since spaces are already
                // gone; anything but exactly 16 characters is rejected, with no digit check.
                if (billNo.trim().length() == 0) {
                    showMessage("请输入要查询的票号");
                } else if (billNo.trim().length() != 16) {
                    showMessage("票号输入有误");
                } else {
                    FlagUtils.putFlags("local.history", billNo, mApp.getPref());

                    Intent intent = new Intent();
                    intent.setClass(mActivity, BillResultActivity.class);
                    intent.putExtra("billid", billNo);
                    startActivity(intent);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Records the length before the edit so afterTextChanged can tell typing from
                // deletion.
                previousLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String currentString = searchInput.getText().toString();
                currentLength = currentString.length();

                if (currentLength > 0) {
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    cleanButton.setVisibility(View.GONE);
                }

                // While typing, insert a space before the 9th character
                if (currentLength > previousLength) {

                    // Typing a ninth character, e.g. "123456789", gives "12345678 9" with the
                    // cursor moved to the end. The setText re-enters this watcher with
                    // previousLength 9 and length 10, so no second space is added; deleting down
                    // to nine characters adds none because the length shrank.
                    if (currentString.length() == 9) {
                        searchInput.setText(new StringBuffer(currentString).insert(currentString.length() - 1, " ").toString());
                        searchInput.setSelection(searchInput.getText().length());
                    }
                }
            }
        });

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, SigninActivity.class);
                mActivity.startActivity(intent);
            }
        });

    }

    /**
     * Removes only ASCII spaces; tabs and other whitespace stay.
     */
    public String getFilteredString(String rawString) {
        return rawString.replaceAll(" ", "");
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            // Request 991 carries the image URI in the result intent's data; any failure is only
            // logged.
            case 991:
                try {
                    cropImage(intent.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 990:
                try {
                    // Request 990 carries no URI, so the image is read from tmp_upload.jpg in the
                    // external storage root.
                    Uri file = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_upload.jpg"));
                    cropImage(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1010:
                // Request 1010 is the crop result started by cropImage; because "return-data" is
                // set, the cropped bitmap arrives in the "data" extra. The loading layout stays
                // until billCallback dismisses it.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String base64 = bitmaptoString((Bitmap) bundle.getParcelable("data"));
                    showLoadingLayout("正在识别图片...");
                    // 去查询
                    new Api(billCallback, mApp).bill_ocr(base64);

                }
                break;
        }
    }

    public String bitmaptoString(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Quality 100 JPEG; Base64.DEFAULT wraps lines, so the encoded string contains newlines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] b = bStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Handles the bill_ocr response; both outcomes first dismiss the loading layout shown in
     * onActivityResult.
     */
    public CallBack billCallback = new CallBack() {
        @Override
        public void onFailure(String failureReason) {
            super.onFailure(failureReason);
            dismissLoadingLayout();
            showAlert(failureReason);
        }

        @Override
        public void onSuccess(String response) {
            dismissLoadingLayout();

            Gson gson = new Gson();
            SimpleType data;

            try {
                data = gson.fromJson(response, SimpleType.class);

                // An empty bill_no gives no navigation and no message; a recognized number follows
                // the same history-and-open path as a manual search, without the 16-character
                // check.
                if (!TextUtils.isEmpty(data.bill_no)) {
                    setBillNo(TabBillActivity.this, data.bill_no);

                    FlagUtils.putFlags("local.history", getBillNo(TabBillActivity.this), mApp.getPref());

                    Intent intent = new Intent();
                    intent.setClass(mActivity, BillResultActivity.class);
                    intent.putExtra("billid", getBillNo(TabBillActivity.this));
                    startActivity(intent);
                }

            } catch (Exception e) {
                // Also an empty answer, which parses to null.
                e.printStackTrace();
                showAlert(Api.DATA_ERROR);
            }

        }
    };

    public final void cropImage(Uri file) {
        Intent intent = new Intent(mContext, CropImage.class);

        // The crop activity gets the image as a URI string; the 2:1 aspect matches the 480x240
        // output size.
        intent.putExtra("image-path", file.toString());
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);

        // 剪切框固定宽高比
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 240);

        // Request code 1010 routes the cropped bitmap back to onActivityResult.
        startActivityForResult(intent, 1010);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances registerReceiver in ensureUi; the null check covers a destroy before ensureUi
        // ran.
        if (null != ocrReceiver)
            unregisterReceiver(ocrReceiver);
    }

    @Override
    public void broadcastCallback() {
    }

    @Override public void onResume() {
        super.onResume();

        // Checked on every resume, so returning from SigninActivity after logging in shows the
        // search view; the history link is hidden while logged out.
        if (mApp.isLogged()) {
            mainView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);

            historyView.setVisibility(View.VISIBLE);
        }
        else {
            mainView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);

            historyView.setVisibility(View.GONE);
        }
    }


    public static String getBillNo(TabBillActivity activity) {
        return activity.billNo;
    }

    /**
     * Returns its argument so the call can be used as a value.
     */
    public static String setBillNo(TabBillActivity activity, String s) {
        activity.billNo = s;
        return s;
    }



    public static EditText getSearchInput(TabBillActivity activity) {
        return activity.searchInput;
    }

    public static Button getCleanButton(TabBillActivity activity) {
        return activity.cleanButton;
    }

    /**
     * Handle "Back button" event
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is consumed and sent to the parent's setHome; repeats and
        // other keys return false without calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MainActivity parentActivity = (MainActivity) TabBillActivity.this.getParent();
            parentActivity.setHome();
            return true;
        }

        return false;
    }

}
