/*
 * End-to-end Robolectric tests of the quote features against the shared test server: publishing
 * discount offers with photos, filtering the market, bidding on and receiving bids, marking as
 * traded and deleting, collect demands, rate quotes, complaints and paging. Each test signs in,
 * works through real screens, and opens each next screen from the intent the previous one started.
 * Offers stay on the server across tests, so every test tags its own entries with a unique name
 * and finds its rows by that text. Helpers answer the bill-type and district pickers and build
 * list rows straight from the adapters.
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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalritor.api.CallBack;
import com.zalritor.widget.MSPullListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.filter.FilterBillTypeActivity;
import org.melvevan.huipiao.filter.FilterCustomActivity;
import org.melvevan.huipiao.filter.FilterDistrictActivity;
import org.melvevan.huipiao.quote.QuoteCollectAndRateAddActivity;
import org.melvevan.huipiao.quote.QuoteContactListActivity;
import org.melvevan.huipiao.quote.QuoteDiscountAddActivity;
import org.melvevan.huipiao.quote.QuoteDiscountSendActivity;
import org.melvevan.huipiao.quote.QuoteDiscountViewActivity;
import org.melvevan.huipiao.quote.QuotePublishedActivity;
import org.melvevan.huipiao.quote.QuoteReceiveDetailListActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QuotesTest extends AppTestBase {
    /**
     * Counts calls so that two names made in the same millisecond still differ.
     */
    private static int seq;

    private static String unique(String prefix) {
        // The time is cut to eight digits to keep the names short, and seq is appended, giving
        // names such as a prefix followed by 12345678_0.
        return prefix + (System.currentTimeMillis() % 100000000L) + "_" + seq++;
    }

    private static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Builds a date some days from today as year-month-day without zero padding, adding 1 because
     * Calendar months count from zero; the rate screen shows dates in this same format.
     */
    private static String inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Publishes an offer through the Api as the signed-in user. */
    private static void addOffer(String attr, String type, String city, String accepter) {
        // A one-element array lets the callback set a flag that the lambda can read; only
        // onSuccess sets it, so the wait ends only once the server has accepted the offer.
        boolean[] done = new boolean[1];
        new Api(new CallBack() {
            public void onSuccess(String r) {
                done[0] = true;
            }
        }, app()).quote_discount_add(attr, type, "", "", accepter, "100", inDays(60), "3.1", city, "", "张三", "13800000000", "某公司", "");
        waitUntil(() -> done[0]);
    }

    /** The first city of stubs/data.json's district list. */
    private static final String CITY = "1101";

    private static <T extends Activity> T open(Intent i, Class<T> c) {
        // The class is checked first, so a wrong started intent fails here instead of building an
        // unexpected screen.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Row i of a pull-to-refresh list as its adapter builds it. */
    private static View row(PullToRefreshListView lv, int i) {
        // The pull list wraps its adapter with headers and footers; unwrapping it makes i index
        // the data rows directly.
        ListAdapter ad = lv.getRefreshableView().getAdapter();
        if (ad instanceof HeaderViewListAdapter) {
            ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
        }
        return ad.getView(i, null, lv.getRefreshableView());
    }

    /** The row whose view id shows text, or null. */
    private static View rowWith(PullToRefreshListView lv, int id, String text) {
        // Headers and footers are left out of the count, so i stays within the wrapped adapter's
        // rows.
        for (int i = 0; i < lv.getRefreshableView().getCount() - lv.getRefreshableView().getHeaderViewsCount()
                - lv.getRefreshableView().getFooterViewsCount(); i++) {
            View r = row(lv, i);
            if (text.equals(((TextView) r.findViewById(id)).getText().toString())) {
                return r;
            }
        }
        return null;
    }

    private static void gone(Activity a) {
        // The loading overlay going back to GONE is taken as the sign that the screen's load has
        // finished.
        waitUntil(() -> a.findViewById(R.id.llayoutOverView).getVisibility() == View.GONE);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the work posted by the confirm button run before the test goes
        // on.
        idle();
    }

    private static void loaded(MSPullListView l) {
        // Waits until actionType is back to 0, which these tests use to mean the list's load is
        // over.
        waitUntil(() -> l.actionType == 0);
    }

    /** Answers the bill-type picker that the screen just opened. */
    private static void pickBillType(Activity from, int attr, int type) {
        // The picker must already have been started by the caller's click; attr 1 checks radio11
        // and any other value radio12, and type does the same with radio21 and radio22.
        FilterBillTypeActivity f = open(shadowOf(from).getNextStartedActivity(), FilterBillTypeActivity.class);
        ((RadioButton) f.findViewById(attr == 1 ? R.id.radio11 : R.id.radio12)).setChecked(true);
        ((RadioButton) f.findViewById(type == 1 ? R.id.radio21 : R.id.radio22)).setChecked(true);
        // The back button returns the picker's choice to the screen that opened it.
        f.backButton.performClick();
        idle();
    }

    /** Answers the district picker that the screen just opened with the first city of province i. */
    private static void pickCity(Activity from, int i) {
        FilterDistrictActivity f = open(shadowOf(from).getNextStartedActivity(), FilterDistrictActivity.class);
        // The province list loads asynchronously, so the wait lasts until row i exists before it
        // is tapped.
        waitUntil(() -> f.provinceList.mDataList.size() > i);
        row(f.provinceListView, i).performClick();
        // Tapping a province fills the city list, whose first row is then chosen.
        row(f.cityListView, 0).performClick();
        f.backButton.performClick();
        idle();
    }

    private static TabQuoteViewActivity market() {
        TabQuoteViewActivity t = Robolectric.setupActivity(TabQuoteViewActivity.class);
        loaded(t.discountList);
        return t;
    }

    /** Opens the detail of one of my offers from my published list. */
    private static QuoteDiscountViewActivity myOffer(String accepter) {
        QuotePublishedActivity p = Robolectric.setupActivity(QuotePublishedActivity.class);
        loaded(p.discountList);
        // The row is found by the unique accepter name, since the published list also holds offers
        // from other tests.
        rowWith(p.discountListView, R.id.txtBillAccepter, accepter).performClick();
        QuoteDiscountViewActivity v = open(shadowOf(p).getNextStartedActivity(), QuoteDiscountViewActivity.class);
        // The detail fills quoteView only once its data arrives, so the test waits before reading
        // it.
        waitUntil(() -> v.quoteView != null);
        return v;
    }

    @Test
    public void publishedOfferWithTwoImagesShowsInTheListAndItsDetail() throws Exception {
        signIn();
        String accepter = unique("承兑");
        QuoteDiscountAddActivity a = Robolectric.setupActivity(QuoteDiscountAddActivity.class);
        a.billTypeText.performClick();
        pickBillType(a, 1, 2);
        assertEquals("纸票 商票", a.billTypeText.getText().toString());
        a.districtText.performClick();
        pickCity(a, 0);
        a.endDateText.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 30);
        // The month comes straight from Calendar, so it needs no minus one here.
        d.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.accepterEdit.setText(accepter);
        a.bankEdit.setText("某银行");
        a.amountEdit.setText("150");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bill.jpg");
        // A blank 64 by 48 JPEG in the cache directory serves as the photo to upload.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        for (int i = 0; i < 2; i++) {
            final int n = i + 1;
            a.photoViews.get(i).performClick();
            // The negative button of the photo dialog leads to a content pick, which must start
            // ACTION_GET_CONTENT.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
            // The pick result is delivered by hand with the file's uri; the upload then adds one
            // image id, so the wait is on the count reaching n.
            a.onActivityResult(991, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            waitUntil(() -> a.imageIds.size() == n);
        }
        // an upload reply without its data adds no image and does not crash
        a.uploadCallBack.onSuccess("{\"success_message\":\"上传成功\"}");
        assertEquals(2, a.imageIds.size());
        // With two photos uploaded, the third slot becomes visible for another one.
        assertEquals(View.VISIBLE, a.photoViews.get(2).getVisibility());
        a.submitButton.performClick();
        waitUntil(a::isFinishing);

        TabQuoteViewActivity t = market();
        rowWith(t.discountListView, R.id.txtBillAccepter, accepter).performClick();
        QuoteDiscountViewActivity v = open(shadowOf(t).getNextStartedActivity(), QuoteDiscountViewActivity.class);
        waitUntil(() -> v.quoteView != null);
        assertEquals("150万元", v.amountText.getText().toString());
        assertEquals("某银行", v.bankText.getText().toString());
        // With the bill type set to 纸票 商票, the accepter label reads 付款人.
        assertEquals("付款人", v.accepterTipText.getText().toString());
        // Two images show photoView12 and hide photoView13; tapping photoView12 passes the second
        // image's value in the images extra.
        assertEquals(View.VISIBLE, v.photoView12.getVisibility());
        assertEquals(View.GONE, v.photoView13.getVisibility());
        v.photoView12.performClick();
        Intent photoIntent = shadowOf(v).getNextStartedActivity();
        assertEquals(v.quoteView.images.get(1).image, photoIntent.getStringExtra("images"));
        open(photoIntent, GoodsPhotoActivity.class);
    }

    @Test
    public void offersFilterByDistrictAndBillType() {
        signIn();
        TabQuoteViewActivity t = market();
        t.discountFilterButton.performClick();
        t.discountDistrictLayout.performClick();
        // The first city of province 1 is chosen only to record its key, then the filter is set to
        // province 0.
        pickCity(t, 1);
        String other = t.discountCityKeys;
        t.discountDistrictLayout.performClick();
        pickCity(t, 0);
        String here = unique("本地"), there = unique("外地");
        // One offer goes to the filtered city and one to the other, so the filter must show the
        // first and hide the second.
        addOffer("1", "1", t.discountCityKeys, here);
        addOffer("1", "1", other, there);
        t.discountBillTypeLayout.performClick();
        pickBillType(t, 1, 1);
        t.discountFilterSubmit.performClick();
        loaded(t.discountList);
        // The tips line sums up the chosen city and bill type.
        assertEquals("北京 纸票 银票", t.discountFilterTips.getText().toString().trim());
        assertNotNull(rowWith(t.discountListView, R.id.txtBillAccepter, here));
        assertNull(rowWith(t.discountListView, R.id.txtBillAccepter, there));

        t.discountBillTypeLayout.performClick();
        pickBillType(t, 1, 2);
        t.discountFilterSubmit.performClick();
        loaded(t.discountList);
        // Changing the bill type to 商票 drops the 银票 offer even though the city still matches.
        assertNull(rowWith(t.discountListView, R.id.txtBillAccepter, here));

        // a key other than back is passed on and leaves the market open
        t.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(t.isFinishing());
    }

    @Test
    public void bidShowsAmongTheOwnersReceivedBidsAndMySentBids() {
        signIn();
        // The owner's token is saved so the test can later act as that user again after signing in
        // as someone else.
        String owner = app().getToken();
        String accepter = unique("银行");
        addOffer("1", "1", CITY, accepter);
        String id = myOffer(accepter).itemId;

        signIn();
        // submit tapped before the quote has arrived does nothing
        QuoteDiscountSendActivity early = Robolectric.buildActivity(QuoteDiscountSendActivity.class,
                new Intent(app(), QuoteDiscountSendActivity.class).putExtra("intent.item.quote.discount.id", id)).create().get();
        early.submitButton.performClick();
        assertFalse(early.isFinishing());
        QuoteDiscountViewActivity v = open(new Intent(app(), QuoteDiscountViewActivity.class).putExtra("intent.item.id", id),
                QuoteDiscountViewActivity.class);
        waitUntil(() -> v.quoteView != null);
        v.submitButton.performClick();
        QuoteDiscountSendActivity s = open(shadowOf(v).getNextStartedActivity(), QuoteDiscountSendActivity.class);
        // The bid screen shows the offer's accepter that came from the detail.
        assertEquals(accepter, s.accepterTypeView.getText().toString());
        s.expectInput.setText("3.55");
        s.contactInput.setText("李四");
        s.orgInput.setText("某财务公司");
        s.submitButton.performClick();
        waitUntil(s::isFinishing);
        QuoteContactListActivity sent = Robolectric.setupActivity(QuoteContactListActivity.class);
        gone(sent);
        View mine = rowWith(sent.sendListView, R.id.txtAccepter, accepter);
        // The sent row describes the offer, 纸银 for a paper bank bill, and its remark holds the bid
        // rate.
        assertTrue(((TextView) mine.findViewById(R.id.txtInfo)).getText().toString().startsWith("纸银"));
        assertTrue(((TextView) mine.findViewById(R.id.txtRemark)).getText().toString().contains("3.55"));

        // Writing the saved token back to local.token switches the session back to the offer's
        // owner.
        app().getPref().edit().putString("local.token", owner).commit();
        QuoteContactListActivity c = Robolectric.setupActivity(QuoteContactListActivity.class);
        c.sortReceiveButton.performClick();
        loaded(c.receiveList);
        View r = rowWith(c.receiveListView, R.id.txtAccepter, accepter);
        // The received row counts the bids on the offer, here the single bid just sent.
        assertEquals("己有1 家报价", ((TextView) r.findViewById(R.id.txtNum)).getText().toString());
        r.performClick();
        QuoteReceiveDetailListActivity d = open(shadowOf(c).getNextStartedActivity(), QuoteReceiveDetailListActivity.class);
        gone(d);
        // The owner's detail list shows the bid, found by its rate.
        View bid = rowWith(d.receiveDetailListView, R.id.txtRate, "3.55");
        assertTrue(((TextView) bid.findViewById(R.id.txtContact)).getText().toString().startsWith("李四"));
    }

    @Test
    public void markTradedThenDeleteMyOffer() {
        signIn();
        String accepter = unique("商行");
        addOffer("2", "2", CITY, accepter);
        QuoteDiscountViewActivity v = myOffer(accepter);
        // On the owner's own untraded offer, the submit button serves as the mark-as-traded
        // action.
        assertEquals("标记为已交易", v.submitButton.getText().toString());
        v.submitButton.performClick();
        confirm();
        waitUntil(v::isFinishing);

        QuoteDiscountViewActivity again = myOffer(accepter);
        // Once traded, the offer can no longer be marked again, and only the delete button is
        // offered.
        assertFalse(again.submitButton.isEnabled());
        assertEquals(View.VISIBLE, again.deleteButton.getVisibility());
        again.deleteButton.performClick();
        confirm();
        waitUntil(again::isFinishing);
        QuotePublishedActivity p = Robolectric.setupActivity(QuotePublishedActivity.class);
        loaded(p.discountList);
        // After deletion the offer no longer appears among the published offers.
        assertNull(rowWith(p.discountListView, R.id.txtBillAccepter, accepter));
    }

    @Test
    public void collectDemandIsFoundThroughItsFilter() {
        signIn();
        String org = unique("收票机构");
        QuoteCollectAndRateAddActivity a = Robolectric.setupActivity(QuoteCollectAndRateAddActivity.class);
        a.billTypeText.performClick();
        pickBillType(a, 2, 1);
        a.accepterTypeText.performClick();
        FilterCustomActivity f = open(shadowOf(a).getNextStartedActivity(), FilterCustomActivity.class);
        // The first row of the custom picker is the accepter type 国股.
        row(f.listView, 0).performClick();
        f.backButton.performClick();
        idle();
        assertEquals("国股", a.accepterTypeText.getText().toString());
        a.district1Text.performClick();
        pickCity(a, 0);
        a.rateEdit.setText("2.8");
        a.orgEdit.setText(org);
        a.commitButton.performClick();
        waitUntil(a::isFinishing);

        TabQuoteViewActivity t = market();
        t.collectAndRateSegment.performClick();
        loaded(t.collectList);
        t.collectBillTypeFilter.performClick();
        // Filtering by the demand's own bill type must show it, and another type at 793 must hide
        // it.
        pickBillType(t, 2, 1);
        loaded(t.collectList);
        assertNotNull(rowWith(t.collectListView, R.id.txtlContactOrg, org));
        t.collectBillTypeFilter.performClick();
        pickBillType(t, 2, 2);
        loaded(t.collectList);
        assertNull(rowWith(t.collectListView, R.id.txtlContactOrg, org));
    }

    @Test
    public void rateQuoteForTomorrowIsListed() {
        signIn();
        String org = unique("报价机构");
        QuoteCollectAndRateAddActivity a = Robolectric.setupActivity(QuoteCollectAndRateAddActivity.class);
        a.rateTabButton.performClick();
        a.tomorrowButton.performClick();
        // The tomorrow button fills in tomorrow's date in inDays format.
        assertEquals(inDays(1), a.dateText.getText().toString());
        a.district2Text.performClick();
        pickCity(a, 0);
        a.rate2Edit.setText("2.65");
        a.rateOrgEdit.setText(org);
        a.rateSubmitButton.performClick();
        waitUntil(a::isFinishing);

        TabQuoteViewActivity t = market();
        t.collectAndRateSegment.performClick();
        t.sortRateButton.performClick();
        // The rate list sits under the collect-and-rate segment and is chosen with sortRateButton.
        loaded(t.rateList);
        View r = rowWith(t.rateListView, R.id.txtOrg, org);
        assertEquals(inDays(1), ((TextView) r.findViewById(R.id.txtDate)).getText().toString());
        // Rate rows start collapsed, with their extra info hidden.
        assertEquals(View.GONE, r.findViewById(R.id.llayoutExInfo).getVisibility());
        r.performClick();
        // The row is built again from the adapter after the tap, because the expanded state shows
        // only in a newly built view.
        assertEquals(View.VISIBLE, rowWith(t.rateListView, R.id.txtOrg, org).findViewById(R.id.llayoutExInfo).getVisibility());
    }

    @Test
    public void reportReachesTheServer() {
        signIn();
        String accepter = unique("举报");
        addOffer("1", "1", CITY, accepter);
        QuoteDiscountViewActivity v = myOffer(accepter);
        v.complainButton.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edittext_edit)).setText("虚假信息");
        confirm();
        waitUntil(() -> "已收到您的投诉，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the complaint with the page it came from and the text typed into the
        // dialog.
        assertEquals("quote_discount_view", server.lastComplaint().get("page"));
        assertEquals("虚假信息", server.lastComplaint().get("comment"));
    }

    @Test
    public void loadMoreFetchesPageTwo() {
        signIn();
        // Eleven offers is one more than the ten that the first page holds.
        for (int i = 0; i < 11; i++) {
            addOffer("1", "1", CITY, unique("分页"));
        }
        QuotePublishedActivity p = Robolectric.setupActivity(QuotePublishedActivity.class);
        loaded(p.discountList);
        assertEquals(10, p.discountList.mDataList.size());
        assertTrue(p.discountList.isMorePage());
        // Loading more moves to page 2, which brings the single remaining offer and ends the
        // paging.
        p.discountList.getmoreStart();
        assertEquals(2, p.discountList.page);
        loaded(p.discountList);
        assertEquals(11, p.discountList.mDataList.size());
        assertFalse(p.discountList.isMorePage());
    }
}
