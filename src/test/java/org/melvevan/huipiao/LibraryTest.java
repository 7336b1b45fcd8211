/*
 * Tests for the shared library code that the screens rely on. A local HttpServer, started once per
 * class on a free port, returns fixed bodies so the Api handler's handling of success, error
 * codes, the relogin flag, unreadable bodies and refused connections can be checked through the
 * Answer callback. A bare Host activity holds a pull list, so paging in MSPullListView is
 * exercised through the Pages subclass and rows are built by HistoryList. Smaller tests cover MD5,
 * text-to-number parsing and FilterType parceling.
 */
package org.melvevan.huipiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.zalritor.api.CallBack;
import com.zalritor.utils.MD5;
import com.zalritor.utils.MsStringUtils;
import com.zalritor.widget.MSListViewItem;
import com.zalritor.widget.MSListViewParam;
import com.zalritor.widget.MSPullListView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.api.Client;
import org.melvevan.huipiao.list.HistoryList;
import org.melvevan.huipiao.types.FilterType;
import org.melvevan.huipiao.widget.FLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LibraryTest extends AppTestBase {

    private static HttpServer http;

    /** Answers each path with a fixed body. */
    @BeforeClass
    public static void startHttp() throws Exception {
        // Port 0 lets the system pick a free port; url reads the real one back from the server's
        // address.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/ok", "{\"error\":0,\"data\":[1]}");
        answer("/err", "{\"error\":5,\"error_message\":\"余额不足\"}");
        answer("/relogin", "{\"relogin\":1,\"error\":0,\"error_message\":\"请重新登录\"}");
        answer("/bad", "<html>502</html>");
        http.start();
    }

    private static void answer(String path, String body) {
        // Every context answers HTTP 200, so any failure the tests see comes from the body and not
        // from the status.
        http.createContext(path, ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count; the Chinese messages take more bytes than
            // characters, and a character count would cut the body short.
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        });
    }

    @AfterClass
    public static void stopHttp() {
        http.stop(0);
    }

    /** Records what one request delivered. */
    static class Answer extends CallBack {
        String result;
        String message;
        int code;
        boolean done;

        @Override
        public void onSuccess(String r) {
            result = r;
            done = true;
        }

        @Override
        public void onFailure(String m) {
            message = m;
            // Copies CallBack's error field at the moment of failure, so tests can check the code
            // that came with the message.
            code = error;
            done = true;
        }
    }

    private Answer get(String url) {
        Answer a = new Answer();
        // Api wraps the callback, and its handler is what the shared http client reports to, so
        // the envelope is parsed before Answer sees it.
        Client.httpClient.get(url, new Api(a).handler);
        // The answer arrives asynchronously, so get blocks until one of the callbacks has run.
        waitUntil(() -> a.done);
        return a;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    @Test
    public void successReachesOnSuccessWithTheBody() {
        Answer a = get(url("/ok"));
        // onSuccess receives the whole body, envelope included, not only the data part.
        assertEquals("{\"error\":0,\"data\":[1]}", a.result);
        assertNull(a.message);
    }

    @Test
    public void errorEnvelopeReachesOnFailureWithItsCode() {
        Answer a = get(url("/err"));
        assertEquals("余额不足", a.message);
        assertEquals(5, a.code);
        assertNull(a.result);
    }

    @Test
    public void reloginEnvelopeFailsAndBroadcastsRelogin() {
        // Client.MAINAPP is set before the request so the relogin broadcast has an application to
        // be sent from.
        Client.MAINAPP = (MainApplication) RuntimeEnvironment.getApplication();
        Answer a = get(url("/relogin"));
        assertEquals("请重新登录", a.message);
        // All broadcasts are scanned, since others may have been sent before the relogin one.
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "action.relogin".equals(i.getAction());
        }
        assertTrue(sent);
    }

    @Test
    public void unreadableBodyFailsWithoutAServerCode() {
        Answer a = get(url("/bad"));
        assertEquals("数据解析错误", a.message);
        // A code of zero or below means no server code came with the failure.
        assertTrue(a.code <= 0);
    }

    @Test
    public void refusedConnectionFailsWithoutAServerCode() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that nothing listens on, so the
        // request is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Answer a = get("http://127.0.0.1:" + port + "/ok");
        assertEquals("网络连接失败，请检查网络", a.message);
        assertTrue(a.code <= 0);
    }

    /** A screen holding a pull list and the overlay. */
    public static class Host extends FLActivity {
        PullToRefreshListView list;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            list = new PullToRefreshListView(this);
            root.addView(list);
            LinearLayout over = new LinearLayout(this);
            over.setId(R.id.llayoutOverView);
            over.setVisibility(View.GONE);
            root.addView(over);
            setContentView(root);
        }
    }

    /** Serves 5 entries, 2 a page, as the paged lists load theirs. */
    static class Pages extends MSPullListView {
        int loads;

        Pages(PullToRefreshListView lv, Host host) {
            // The 2 passed here is the page size these tests expect.
            super(lv, 2, host);
        }

        @Override
        public void ensureUi() {
            // mPerpage is set again right before the base class builds its UI, so it is 2 whenever
            // that UI is built.
            mPerpage = 2;
            super.ensureUi();
        }

        @Override
        public void asyncData() {
            loads++;
            // A first load or refresh starts the lists afresh, while GETMORE appends to what is
            // already loaded.
            if (actionType != GETMORE) {
                mLVIsList.clear();
                mDataList.clear();
            }
            // Page 1 adds entries 0 and 1, page 2 adds 2 and 3, and page 3 adds only entry 4,
            // because the end is capped at 5.
            for (int i = (page - 1) * mPerpage; i < Math.min(5, page * mPerpage); i++) {
                mDataList.add("bill" + i);
            }
            // setFinish ends the load at once, so the assertions that follow see its result
            // without waiting.
            setFinish();
        }

        @Override
        public MSListViewItem matchListItem(Object o, int position) {
            MSListViewItem item = new MSListViewItem(position, mActivity, R.layout.list_item_history_single, null);
            item.add(new MSListViewParam(R.id.history_info, o, true));
            return item;
        }
    }

    @Test
    public void pagingLoadsMoreUntilTheEndAndRefreshStartsOver() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Pages p = new Pages(host.list, host);
        // initStart loads page 1: two entries, more pages to come, and pulling allowed from both
        // ends.
        p.initStart();
        assertEquals(2, p.mDataList.size());
        assertTrue(p.isMorePage());
        assertEquals(PullToRefreshBase.Mode.BOTH, host.list.getMode());

        p.getmoreStart();
        // Page 3 returns one entry, fewer than the page size, so there are no more pages and only
        // pull-from-start stays enabled.
        p.getmoreStart();
        assertEquals(3, p.page);
        assertEquals(5, p.mDataList.size());
        assertEquals(5, p.mAdapter.getCount());
        assertFalse(p.isMorePage());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, host.list.getMode());
        // Once there are no more pages, getmoreStart does not load, so loads stays at 3.
        p.getmoreStart();
        assertEquals(3, p.loads);

        // A refresh goes back to page 1 with two entries; with more pages then switched off,
        // getmoreStart stays on page 1 and only the refresh adds to loads.
        p.setMorePage(true);
        assertTrue(p.isMorePage());
        p.refreshStart();
        assertEquals(1, p.page);
        assertEquals(2, p.mDataList.size());
        p.setMorePage(false);
        p.getmoreStart();
        assertEquals(1, p.page);
        assertEquals(4, p.loads);
    }

    @Test
    public void historyRowIsBoundTaggedAndOpensTheBill() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The history is a JSON array string under local.history, written before HistoryList is
        // built because the list reads it then.
        host.mApp.getPref().edit().putString("local.history", "[\"A000000000000001\",\"B000000000000002\"]").commit();
        HistoryList list = new HistoryList(host.list, host);
        ListView lv = host.list.getRefreshableView();
        View row = list.mAdapter.getView(1, null, lv);
        // Each row is tagged with its position, here 1.
        assertEquals(1, row.getTag());
        assertEquals("B000000000000002", ((TextView) row.findViewById(R.id.history_info)).getText().toString());
        // Tapping a row opens BillResultActivity with that row's bill id as the billid extra.
        row.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BillResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B000000000000002", next.getStringExtra("billid"));
    }

    @Test
    public void md5IsLowercaseHex() {
        // The expected value is the standard MD5 of "abc", written in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.MD5Encode("abc"));
    }

    @Test
    public void numbersFromEmptyOrBadTextAreZero() {
        // Input that is not wholly a number gives 0 rather than a partial value: "12a" gives 0 and
        // "1,200.5" gives 0, while surrounding spaces are accepted.
        assertEquals(0, MsStringUtils.str2int(""));
        assertEquals(0, MsStringUtils.str2int("12a"));
        assertEquals(0.0, MsStringUtils.str2double(null), 0);
        assertEquals(0.0, MsStringUtils.str2double("1,200.5"), 0);
        assertEquals(12, MsStringUtils.str2int(" 12 "));
    }

    @Test
    public void parcelRoundTripKeepsANull() {
        Parcel p = Parcel.obtain();
        new FilterType("不限", null).writeToParcel(p, 0);
        // The parcel is rewound to the start before being read back.
        p.setDataPosition(0);
        FilterType back = FilterType.CREATOR.createFromParcel(p);
        assertEquals("不限", back.title);
        // A null value comes back as null after the round trip.
        assertNull(back.value);
        p.recycle();
    }
}
