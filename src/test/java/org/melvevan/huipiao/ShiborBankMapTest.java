/*
 * Robolectric tests for the rate, bank-branch and map screens. The rate tab's three lists are read
 * through their adapters: row() builds a row view for a position, and text() and image() read a
 * label and the resource a drawable came from. branches() works the bank tab's spinners in order
 * through pick(), submits the search and builds the branch list it starts, returning once rows
 * have arrived. The map test feeds a GPS fix through the shadow LocationManager and reads the
 * titled markers on screen.
 */
package org.melvevan.huipiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.zalritor.widget.MSPullListView;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.melvevan.huipiao.filter.FilterCustomActivity;
import org.melvevan.huipiao.list.BankList;
import org.melvevan.huipiao.widget.WebActivityForShibor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShiborBankMapTest extends AppTestBase {

    /** The row the list shows at position i. */
    private static View row(MSPullListView list, int i) {
        // Passes no recycled view, so the adapter builds the row for position i; the parent is the
        // inner list of the pull view.
        return list.mAdapter.getView(i, null, list.mListView.getRefreshableView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        // getCreatedFromResId is the resource id the drawable was loaded from, so rows compare
        // directly with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shiborForADayThenTheDayBefore() {
        TabShiborActivity a = Robolectric.setupActivity(TabShiborActivity.class);
        // actionType back at 0 with data present counts as a finished load; the same pair is
        // awaited after each reload below.
        waitUntil(() -> a.shiborList.actionType == 0 && a.shiborList.mDataList.size() > 0);
        a.dateText.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 11 is December and the date text becomes 2026-12-15.
        picker.updateDate(2026, 11, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> a.dateText.getText().toString().equals("2026-12-15"));
        // rows: top, O/N ... 1Y, bottom; O/N rose 1.270 -> 1.323
        View on = row(a.shiborList, 1);
        assertEquals("O/N", text(on, R.id.term));
        assertEquals("1.3230", text(on, R.id.shibor));
        assertEquals(R.drawable.shibor_up, image(on, R.id.indicator));
        // 5.30 is the change in basis points: (1.3230 - 1.2700) × 100 = 5.30.
        assertEquals("5.30", text(on, R.id.bp));

        // beforeButton steps back one day to 2026-12-14; O/N fell 8.20 there, so the day before
        // stood at 1.2700 + 0.0820 = 1.3520.
        a.beforeButton.performClick();
        waitUntil(() -> a.dateText.getText().toString().equals("2026-12-14"));
        on = row(a.shiborList, 1);
        assertEquals("1.2700", text(on, R.id.shibor));
        assertEquals(R.drawable.shibor_down, image(on, R.id.indicator));
        assertEquals("8.20", text(on, R.id.bp));
        // Ten rows: the eight terms from O/N to 1Y plus the top and bottom rows.
        assertEquals(10, a.shiborList.mDataList.size());

        // Tapping a term row opens its trend page, with the term as the last query parameter.
        on.performClick();
        Intent trend = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivityForShibor.class.getName(), trend.getComponent().getClassName());
        assertTrue(trend.getStringExtra("url").endsWith("term=O/N"));
    }

    @Test
    public void interbankRows() {
        TabShiborActivity a = Robolectric.setupActivity(TabShiborActivity.class);
        a.sortShibor2Button.performClick();
        // The wait comes after the click, once this second list's own load has finished.
        waitUntil(() -> a.shiborTranList.actionType == 0 && a.shiborTranList.mDataList.size() > 0);
        assertEquals(View.VISIBLE, a.content2Layout.getVisibility());
        assertEquals(3, a.shiborTranList.mDataList.size());
        View first = row(a.shiborTranList, 0);
        assertEquals("质押式回购", text(first, R.id.txtKind));
        assertEquals("1.5600", text(first, R.id.txtRate));
        assertEquals(R.drawable.cell_rise, image(first, R.id.imgUpOrDown));
        // a fall has no icon of its own: flat
        assertEquals(R.drawable.cell_flat, image(row(a.shiborTranList, 1), R.id.imgUpOrDown));
    }

    @Test
    public void institutionQuotesNarrowedByAFilter() {
        TabShiborActivity a = Robolectric.setupActivity(TabShiborActivity.class);
        a.sortShibor3Button.performClick();
        waitUntil(() -> a.shiborBasicList.actionType == 0 && a.shiborBasicList.mDataList.size() > 0);
        // Six quotes before any filter; the filter below keeps two.
        assertEquals(6, a.shiborBasicList.mDataList.size());

        a.orgFilterButton.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        FilterCustomActivity f = Robolectric.buildActivity(FilterCustomActivity.class, i).setup().get();
        ListView lv = f.listView.getRefreshableView();
        // The pull list puts header views in front, so options are read from the wrapped adapter,
        // whose positions match customItems.
        ListAdapter options = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int n = 0; n < f.customItems.size(); n++) {
            if ("招商银行".equals(f.customItems.get(n).title)) {
                // n serves both as the customItems index and as the adapter position of the same
                // option.
                options.getView(n, null, lv).performClick();
            }
        }
        // Leaving the filter screen applies the choice: the quotes reload to the two rows of the
        // chosen institution, and orgname takes its name.
        f.findViewById(R.id.navbar_back).performClick();
        waitUntil(() -> a.shiborBasicList.actionType == 0 && a.shiborBasicList.mDataList.size() == 2);
        assertEquals("招商银行", text(row(a.shiborBasicList, 0), R.id.txtOrg));
        assertEquals("招商银行", text(row(a.shiborBasicList, 1), R.id.txtOrg));
        assertEquals("招商银行", a.orgname);

        // a choice that comes without its value keeps the filters
        for (int action = 1026; action <= 1028; action++) {
            // Each action goes out with the page extra but no value extra; idle() then delivers
            // all three before the wait.
            a.sendBroadcast(new Intent("broadcast.smartbarm.filter").putExtra("intent.melvevan.filter.action", action)
                    .putExtra("intent.melvevan.filter.page", 1104));
        }
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> a.shiborBasicList.actionType == 0 && a.shiborBasicList.mDataList.size() == 2);
        assertEquals("招商银行", a.orgname);
    }

    /** Picks the entry shown as name in the spinner, once its list has come. */
    private static void pick(Spinner spinner, String name) {
        // The spinner's list arrives asynchronously, so it waits until the spinner is enabled and
        // holds the name.
        waitUntil(() -> spinner.isEnabled() && indexOf(spinner, name) >= 0);
        spinner.setSelection(indexOf(spinner, name));
        // Runs queued work, including the selection callback, before the next pick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int indexOf(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared by their String.valueOf form, so a null item reads as the text
            // null.
            if (name.equals(String.valueOf(spinner.getItemAtPosition(i)))) return i;
        }
        return -1;
    }

    /** Searches the bank tab for bank, province and city (and keyword) and opens the list it asks for. */
    private BankListActivity branches(String bank, String province, String city, String keyword) {
        TabBankActivity t = Robolectric.setupActivity(TabBankActivity.class);
        pick((Spinner) t.findViewById(R.id.spinner_bank), bank);
        // the first province's cities arrive first, so that no late answer replaces the ones picked
        waitUntil(() -> ((Spinner) t.findViewById(R.id.spinner_city)).getCount() > 0);
        pick((Spinner) t.findViewById(R.id.spinner_province), province);
        pick((Spinner) t.findViewById(R.id.spinner_city), city);
        ((TextView) t.findViewById(R.id.search_keyword)).setText(keyword);
        // search_sub starts BankListActivity, and the test builds that activity from the same
        // intent.
        t.findViewById(R.id.search_sub).performClick();
        Intent i = shadowOf(t).getNextStartedActivity();
        assertEquals(BankListActivity.class.getName(), i.getComponent().getClassName());
        BankListActivity b = Robolectric.buildActivity(BankListActivity.class, i).setup().get();
        ListView lv = b.listView.getRefreshableView();
        // Waits for rows, since the branch list arrives after setup.
        waitUntil(() -> adapter(lv).getCount() > 0);
        return b;
    }

    private static ListAdapter adapter(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private static String rowText(BankListActivity b, int i, int id) {
        ListView lv = b.listView.getRefreshableView();
        return text(adapter(lv).getView(i, null, lv), id);
    }

    @Test
    public void bankAndCityGiveTheirBranchesAndAKeywordNarrowsThem() {
        // An empty keyword gives every branch in the city, two here; the second row carries the
        // phone number.
        BankListActivity b = branches("中国工商银行", "北京", "北京", "");
        assertEquals(2, adapter(b.listView.getRefreshableView()).getCount());
        assertTrue(rowText(b, 0, R.id.bank_info).contains("支付联行号：102100000030"));
        assertEquals("010-62656666", rowText(b, 1, R.id.bank_phone));

        // With a keyword, one branch remains, and its name starts the info text.
        b = branches("中国工商银行", "北京", "北京", "海淀");
        assertEquals(1, adapter(b.listView.getRefreshableView()).getCount());
        assertTrue(rowText(b, 0, R.id.bank_info).startsWith("中国工商银行北京海淀支行"));
    }

    @Test
    public void cityWithNoBranchShowsTheEmptyRow() {
        // With no branch in the city, the list still has one row, which holds the empty message.
        BankListActivity b = branches("中国工商银行", "江苏", "南京", "");
        assertEquals(1, adapter(b.listView.getRefreshableView()).getCount());
        assertEquals("没有查询到相关联行号信息", rowText(b, 0, R.id.content));

        // a reply without data is told as a failure and releases the screen
        BankList l = new BankList(b.listView, b, "", "102", "3201");
        // The answer is handed straight to the callback; the failure shows as the toast and as
        // llayoutOverView turned GONE.
        l.callback.onSuccess("{\"error\":0}");
        assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, b.findViewById(R.id.llayoutOverView).getVisibility());
    }

    @Test
    public void aPositionGivesMarkersForTheNearbyAgentsOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so its location request finds the permission already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationSourceActivity a = Robolectric.setupActivity(LocationSourceActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2397);
        fix.setLongitude(121.4998);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // the camera follows the fix; the last answer's markers in view are the agents near it
        AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
        // The wait needs at least two markers, one for each expected agent; untitled markers are
        // left out when the titles are collected.
        waitUntil(() -> map.getMapScreenMarkers().size() > 1);
        // A TreeSet sorts the titles, so the string form does not depend on marker order.
        Set<String> titles = new TreeSet<>();
        for (Marker m : map.getMapScreenMarkers()) if (m.getTitle() != null) titles.add(m.getTitle());
        // the map starts over Beijing; the fix moves it to Shanghai, where these two agents are
        assertEquals("[外滩票据中介, 陆家嘴票据服务]", titles.toString());
    }
}
