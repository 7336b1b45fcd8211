/*
 * Drives the bill-number features: search from the bill tab, the result screen for numbers with
 * and without public notices, the anti-fake web page, OCR from a picked photo, search history,
 * risk monitoring and the photo smear tool, plus how empty server answers are handled. Most tests
 * first call signIn from AppTestBase to hold a session, then launch activities directly with
 * Robolectric and read their public fields. Robolectric only records the activities that are
 * started, so each test takes the recorded intent and builds the next screen from it, while
 * waitUntil pumps the main looper as the backend answers.
 */
package org.melvevan.huipiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import edu.sfsu.cs.orange.ocr.crop.CropImage;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.types.SettingResponse;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BillRiskTest extends AppTestBase {
    /** stubs/data.json holds two public notices for the first number and none for the second. */
    static final String NOTICED = "3010005123456789";
    /**
     * Sixteen digits like NOTICED, but with no notices.
     */
    static final String CLEAN = "1234567890123456";

    private MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }


    /** Types the number into the bill tab as a user does and presses search. */
    private TabBillActivity search(String number) {
        TabBillActivity t = Robolectric.setupActivity(TabBillActivity.class);
        EditText input = t.findViewById(R.id.search);
        // Entered as two edits, the first nine characters and then the rest, as typing adds them;
        // the search test expects NOTICED to end up shown split after eight digits.
        input.setText(number.substring(0, Math.min(9, number.length())));
        input.append(number.substring(Math.min(9, number.length())));
        t.findViewById(R.id.search_sub).performClick();
        return t;
    }

    private BillResultActivity result(Intent i) {
        // Checks that the intent targets the result screen before building the screen from that
        // intent.
        assertEquals(BillResultActivity.class.getName(), i.getComponent().getClassName());
        BillResultActivity r = Robolectric.buildActivity(BillResultActivity.class, i).setup().get();
        // The scroll view becomes visible once the answer is shown.
        waitUntil(() -> r.scrollView.getVisibility() == View.VISIBLE);
        return r;
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs the work the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the gallery pick the activity started with a photo file. */
    private static void pickPhoto(Activity a) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bill.png");
        // NOTICED is drawn in bold 30-point black on a white 400×300 image, large enough for the
        // server to read back.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 400, 300);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 30));
        g.drawString(NOTICED, 50, 160);
        ImageIO.write(image, "png", photo);
        // The activity must have asked for content for a result; that request is answered with the
        // file's Uri.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void noticedNumberShowsItsDrafts() {
        signIn();
        TabBillActivity t = search(NOTICED);
        // The field shows the number split after eight digits.
        assertEquals("30100051 23456789", ((EditText) t.findViewById(R.id.search)).getText().toString());
        BillResultActivity r = result(shadowOf(t).getNextStartedActivity());
        assertEquals(View.VISIBLE, r.doubtTipsText.getVisibility());
        // The summary counts the two notices.
        assertTrue(r.queryMessageText.getText().toString().contains("2条"));
        // One row per notice.
        assertEquals(2, r.dataListLayout.getChildCount());
        View row = r.dataListLayout.getChildAt(0);
        assertEquals(NOTICED, ((TextView) row.findViewById(R.id.bill_code)).getText().toString());
        assertEquals("上海市浦东新区人民法院", ((TextView) row.findViewById(R.id.court_name)).getText().toString());
    }

    @Test
    public void cleanNumberShowsTheEmptyState() {
        signIn();
        BillResultActivity r = result(shadowOf(search(CLEAN)).getNextStartedActivity());
        assertEquals(View.VISIBLE, r.emptyTipsText.getVisibility());
        assertEquals(View.GONE, r.doubtTipsText.getVisibility());
        assertEquals(0, r.dataListLayout.getChildCount());
        assertEquals(View.GONE, r.antifakeButton.getVisibility());
    }

    @Test
    public void antifakePageOpensWhenTheSettingsEnableIt() {
        // The settings are set by hand; no session is needed, since the test only checks the
        // intent the button starts.
        app().setting = new SettingResponse();
        app().setting.enable_anti_fake_search = "1";
        BillResultActivity r = result(new Intent(app(), BillResultActivity.class).putExtra("billid", CLEAN));
        r.antifakeButton.performClick();
        Intent web = shadowOf(r).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The web page's url carries the searched number as billid.
        assertTrue(web.getStringExtra("url").contains("billid=" + CLEAN));
    }

    @Test
    public void malformedNumbersAreRefused() {
        signIn();
        // Blank input is refused with a prompt.
        search("  ");
        assertEquals("请输入要查询的票号", ShadowToast.getTextOfLatestToast());
        // Fifteen digits are refused, while the sixteen-digit numbers above pass, and no result
        // screen starts.
        TabBillActivity t = search("123456789012345");
        assertEquals("票号输入有误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(t).getNextStartedActivity());
    }

    @Test
    public void photoIsReadByOcrAndSearched() throws Exception {
        signIn();
        TabBillActivity t = Robolectric.setupActivity(TabBillActivity.class);
        t.ocrButton.performClick();
        // The negative button of the source dialog chooses the gallery, which pickPhoto then
        // answers.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        pickPhoto(t);
        Intent crop = shadowOf(t).getNextStartedActivityForResult().intent;
        // Only created: the crop screen already sets RESULT_OK at that point, so no crop gesture
        // is driven.
        CropImage c = Robolectric.buildActivity(CropImage.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // Cleared so the wait below only sees the start that follows the crop result.
        shadowOf(t).clearNextStartedActivities();
        shadowOf(t).receiveResult(crop, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        // the server reads the number in the photo, and the result screen opens for it
        waitUntil(() -> shadowOf(t).peekNextStartedActivity() != null);
        assertEquals(NOTICED, shadowOf(t).getNextStartedActivity().getStringExtra("billid"));
    }

    @Test
    public void historyListsTwoSearchesThenClears() {
        signIn();
        // Starts from an empty history, so the count is exactly the two searches below.
        app().getPref().edit().remove("local.history").commit();
        search(CLEAN);
        search(NOTICED);
        BillHistoryActivity h = Robolectric.setupActivity(BillHistoryActivity.class);
        // Most recent first: NOTICED, searched last, is row 0.
        assertEquals(2, h.historyList.mAdapter.getCount());
        // Built without a recycled view, as a list does on first display.
        View first = h.historyList.mAdapter.getView(0, null, h.historyListView);
        assertEquals(NOTICED, ((TextView) first.findViewById(R.id.history_info)).getText().toString());
        first.performClick();
        // Tapping a history row searches that number again.
        assertEquals(NOTICED, shadowOf(h).getNextStartedActivity().getStringExtra("billid"));
        h.clearButton.performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog empties the list.
        assertEquals(0, h.historyList.mAdapter.getCount());
    }

    @Test
    public void monitorAddedFromResultIsListedShownThenCancelled() {
        signIn();
        BillResultActivity r = result(new Intent(app(), BillResultActivity.class).putExtra("billid", NOTICED));
        r.addRiskButton.performClick();
        waitUntil(() -> "已加入监控".equals(ShadowToast.getTextOfLatestToast()));
        TabRiskActivity list = Robolectric.setupActivity(TabRiskActivity.class);
        // The list loads from the server, so its count is awaited.
        waitUntil(() -> list.riskList.mAdapter.getCount() == 1);
        View row = list.riskList.mAdapter.getView(0, null, list.riskListView);
        assertEquals(NOTICED, ((TextView) row.findViewById(R.id.textBillCode)).getText().toString());
        // The warning status shows because NOTICED has notices.
        assertEquals(View.VISIBLE, row.findViewById(R.id.textStatus_isWarning).getVisibility());
        row.performClick();
        RiskViewActivity v = Robolectric.buildActivity(RiskViewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil(() -> v.scrollView.getVisibility() == View.VISIBLE);
        assertEquals(NOTICED, v.billCodeText.getText().toString());
        assertEquals(View.VISIBLE, v.warningLayout.getVisibility());
        // The detail lists the same two notices.
        assertEquals(2, v.dataListLayout.getChildCount());
        v.cancelRiskButton.performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(v::isFinishing);
        // The list screen stays open, so it is refreshed to see the cancellation.
        list.riskList.refresh();
        waitUntil(() -> list.riskList.mAdapter.getCount() == 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void smearedPhotoIsSavedToPictures() throws Exception {
        PhotoSmearActivity p = Robolectric.setupActivity(PhotoSmearActivity.class);
        p.galleryButton.performClick();
        pickPhoto(p);
        assertNotNull(p.sourceBitmap);
        // A frozen copy, so the comparison below is against the picture before any stroke.
        Bitmap before = p.mosaicView.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        p.lineThickButton.performClick();
        p.lineColorButton.performClick();
        // Picks the first color, colors[0], which the pixel check below looks for.
        p.colorButton01.performClick();
        View m = p.mosaicView;
        // a stroke across the middle, where the photo's number stands
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // From the top-left corner to the bottom-right, with event times of 0, 10 and 20 ms.
        m.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, m.getWidth(), m.getHeight(), 0));
        m.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, m.getWidth(), m.getHeight(), 0));
        p.saveButton.performClick();
        String msg = ShadowToast.getTextOfLatestToast();
        // The toast carries the saved file's path after its prefix.
        assertTrue(msg, msg.startsWith("己保存至:"));
        File saved = new File(msg.substring("己保存至:".length()));
        assertTrue(saved.getName().startsWith("HuiPiao_"));
        Bitmap after = BitmapFactory.decodeFile(saved.getPath());
        // Saving keeps the photo's width.
        assertEquals(before.getWidth(), after.getWidth());
        assertFalse(after.sameAs(before));
        // the stroke is painted in the chosen color
        int[] px = new int[after.getWidth() * after.getHeight()];
        after.getPixels(px, 0, after.getWidth(), 0, 0, after.getWidth(), after.getHeight());
        // At least one pixel must be exactly colors[0]; any blended shade would not count.
        assertTrue(java.util.Arrays.stream(px).anyMatch(c -> c == PhotoSmearActivity.colors[0]));
    }

    @Test
    public void emptyAnswersAreToldAndReleaseTheScreen() {
        signIn();
        TabBillActivity t = Robolectric.setupActivity(TabBillActivity.class);
        // The loading overlay is shown first, so its hiding can be checked.
        t.showLoadingLayout("正在识别图片...");
        // An empty answer goes through the tab's own callback.
        new Api(t.billCallback).test("");
        assertEquals("数据解析错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The overlay must be released after the error.
        assertEquals(View.GONE, t.findViewById(R.id.llayoutOverView).getVisibility());
        BillResultActivity r = Robolectric.buildActivity(BillResultActivity.class,
                new Intent(app(), BillResultActivity.class).putExtra("billid", CLEAN)).setup().get();
        // The result screen reports the same error by toast instead of a dialog.
        new Api(r.searchCallBack).test("");
        assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, r.findViewById(R.id.llayoutOverView).getVisibility());
    }
}
