package org.melvevan.huipiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;

import edu.sfsu.cs.orange.ocr.crop.CropImage;

import java.io.File;

import org.junit.Test;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.UserResponse;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BillRiskTest extends AppTestBase {
    /** A bill number that stubs/data.json holds public notices for, and one it holds none for. */
    static final String NOTICED = "TODO";
    static final String CLEAN = "1234567890123456";
    private static int seq;

    private MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** A new user registered through the app's Api, with its token kept as the session. */
    private void signIn() {
        String m = String.format("15%09d", (System.currentTimeMillis() / 10 + seq++) % 1000000000L);
        CallBack none = new CallBack() {
            public void onSuccess(String r) {
            }
        };
        new Api(none).captcha(m, "register");
        waitUntil(() -> server.smsCode(m) != null);
        String[] token = new String[1];
        new Api(new CallBack() {
            public void onSuccess(String r) {
                token[0] = new Gson().fromJson(r, UserResponse.class).access_token;
            }
        }).signup(server.smsCode(m), "", "pw123", m);
        waitUntil(() -> token[0] != null);
        app().getPref().edit().putString("local.token", token[0]).commit();
    }

    /** Types the number into the bill tab as a user would and presses search. */
    private TabBillActivity search(String number) {
        TabBillActivity t = Robolectric.setupActivity(TabBillActivity.class);
        EditText input = t.findViewById(R.id.search);
        input.setText(number.substring(0, Math.min(9, number.length())));
        input.append(number.substring(Math.min(9, number.length())));
        t.findViewById(R.id.search_sub).performClick();
        return t;
    }

    private BillResultActivity result(Intent i) {
        assertEquals(BillResultActivity.class.getName(), i.getComponent().getClassName());
        BillResultActivity r = Robolectric.buildActivity(BillResultActivity.class, i).setup().get();
        waitUntil(() -> r.scrollView.getVisibility() == View.VISIBLE);
        return r;
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void noticedNumberShowsItsDrafts() {
        signIn();
        TabBillActivity t = search(NOTICED);
        assertEquals(NOTICED.substring(0, 8) + " " + NOTICED.substring(8), ((EditText) t.findViewById(R.id.search)).getText().toString());
        BillResultActivity r = result(shadowOf(t).getNextStartedActivity());
        assertEquals(View.VISIBLE, r.doubtTipsText.getVisibility());
        assertTrue(r.dataListLayout.getChildCount() > 0);
        View row = r.dataListLayout.getChildAt(0);
        assertEquals(NOTICED, ((TextView) row.findViewById(R.id.bill_code)).getText().toString());
    }

    @Test
    public void cleanNumberShowsTheEmptyState() {
        signIn();
        BillResultActivity r = result(shadowOf(search(CLEAN)).getNextStartedActivity());
        assertEquals(View.VISIBLE, r.emptyTipsText.getVisibility());
        assertEquals(View.GONE, r.doubtTipsText.getVisibility());
        assertEquals(0, r.dataListLayout.getChildCount());
    }

    @Test
    public void malformedNumberIsRefused() {
        signIn();
        TabBillActivity t = search("123456789012345");
        assertEquals("票号输入有误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(t).getNextStartedActivity());
        assertTrue(FlagUtilsEmpty());
    }

    private boolean FlagUtilsEmpty() {
        return !app().getPref().getString("local.history", "[]").contains("12345678901234");
    }

    @Test
    public void historyListsTwoSearchesThenClears() {
        signIn();
        app().getPref().edit().remove("local.history").commit();
        search(CLEAN);
        search(NOTICED);
        BillHistoryActivity h = Robolectric.setupActivity(BillHistoryActivity.class);
        assertEquals(2, h.historyList.mAdapter.getCount());
        View first = h.historyList.mAdapter.getView(0, null, h.historyListView);
        assertEquals(NOTICED, ((TextView) first.findViewById(R.id.history_info)).getText().toString());
        first.performClick();
        assertEquals(NOTICED, shadowOf(h).getNextStartedActivity().getStringExtra("billid"));
        h.clearButton.performClick();
        confirm();
        assertEquals(0, h.historyList.mAdapter.getCount());
    }
}
