/*
 * Robolectric tests that drive the app's activities through whole user paths: the first-start
 * guide and update offer on the loading screen, deep links into the web screen, web error and
 * location handling, sign-in after a rejected token, icon reordering, and push messages. The tests
 * use the server field inherited from AppTestBase, and two of them change the version it reports
 * and restore it in finally blocks. The helpers all work off the main looper. idle() runs what is
 * queued, and started() waits for the next launch intent and removes it. cell() and marked() read
 * the home grid's laid-out children, so each sees the state left by the previous step's queued
 * work.
 */
package org.melvevan.huipiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The TabHostShadows classes replace Robolectric's own tab shadows for every test here, so
 * MainActivity's tabs really start their activities, which selectTabHost in reloginEndsOnSignin
 * needs.
 */
@Config(shadows = {TabHostShadows.Child.class, TabHostShadows.Host.class, TabHostShadows.Spec.class, TabHostShadows.Tabs.class,
        TabHostShadows.Group.class, TabHostShadows.NoSandbox.class})
public class ShellTest extends AppTestBase {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guideShowsOnFirstStartOnly() {
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        // The adapter is set asynchronously, so the test polls for it before checking that the
        // guide pager is shown.
        waitUntil(() -> loading.viewPagerAdapter != null);
        assertEquals(View.VISIBLE, loading.viewPager.getVisibility());
        // Jumps to page index 3 without smooth scrolling; idle() lets the page change settle
        // before btnGo is clicked.
        loading.viewPager.setCurrentItem(3, false);
        idle();
        loading.findViewById(R.id.btnGo).performClick();
        // started() removes the intent it reads, so the next call sees only a later launch.
        assertEquals(MainActivity.class.getName(), started());

        // A second start after the guide was finished goes straight to MainActivity with the pager
        // hidden, which shows the completion was stored.
        LoadingActivity again = Robolectric.setupActivity(LoadingActivity.class);
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(View.GONE, again.viewPager.getVisibility());
    }

    @Test
    public void newerVersionOffersUpdate() {
        // Reports a version the app takes as newer than its own, so the loading screen offers an
        // update in an alert dialog.
        server.setLatestVersion("4.10.0", 0);
        try {
            LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
            // The dialog appears only after the version answer arrives, hence the wait.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("新版本 4.10.0", shadowOf(dialog).getMessage().toString());
            assertEquals("下次", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            // Declining with the negative button lets loading carry on to the guide pager.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(View.VISIBLE, loading.viewPager.getVisibility());
        } finally {
            // Restored even when an assertion fails, so the server again reports the app's own
            // version.
            server.setLatestVersion(BuildConfig.VERSION_NAME, 0);
        }
    }

    @Test
    public void unreadableVersionGoesOn() {
        // With no version to compare, loading still goes on to the guide.
        server.setLatestVersion(null, 0);
        try {
            LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
            waitUntil(() -> loading.viewPagerAdapter != null);
            assertEquals(View.VISIBLE, loading.viewPager.getVisibility());
        } finally {
            server.setLatestVersion(BuildConfig.VERSION_NAME, 0);
        }
    }

    @Test
    public void deepLinkOpensWebActivity() {
        // The link is the custom scheme followed by the whole page URL; the manifest resolves it
        // to MainActivity, which hands the URL on to WebActivity without the scheme prefix.
        String page = server.baseUrl() + "page.php?name=about";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("huipiaozhushou.com://" + page));
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        link.setClassName(app, target.activityInfo.name);
        Robolectric.buildActivity(MainActivity.class, link).setup();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
        WebActivity shown = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // WebActivity loads the page with further query parameters appended after an ampersand, so
        // only the prefix is compared.
        assertTrue(shown.webview.getUrl().startsWith(page + "&"));

        // A link to a host other than the test server's starts no activity at all.
        link.setData(Uri.parse("huipiaozhushou.com://http://other.example/page"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void webPageKeepsShowingAndAsksForLocation() {
        Intent it = new Intent(app, WebActivity.class).putExtra("url", server.baseUrl() + "page.php?name=about");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, it).setup().get();
        // Made visible first so the assertion below can tell that a failed subresource does not
        // hide the page.
        web.webview.setVisibility(View.VISIBLE);
        // A dynamic proxy implements the request: isForMainFrame answers false and every other
        // method null, so the error is for an embedded resource, not the page.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
        web.webview.getWebViewClient().onReceivedError(web.webview, image, null);
        assertEquals(View.VISIBLE, web.webview.getVisibility());

        // With checkActivities on, Robolectric throws when no activity resolves a started intent;
        // the client still reports the unknown scheme as handled, so the WebView does not load it.
        shadowOf(app).checkActivities(true);
        assertTrue(web.webview.getWebViewClient().shouldOverrideUrlLoading(web.webview, "nosuchapp://open"));

        // A one-element array lets the callback lambda record its answer.
        boolean[] granted = new boolean[1];
        // The callback is not called while the prompt is open; granted turns true only after the
        // dialog's positive button.
        web.webview.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1", (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(granted[0]);
    }

    @Test
    public void reloginEndsOnSignin() {
        MainApplication mApp = (MainApplication) app;
        // The guide is marked as seen for this version so loading skips it, and the stored token
        // is one the server does not accept.
        mApp.setPreference("local.guide.show.version", BuildConfig.VERSION_NAME);
        mApp.setPreference("local.token", "expired-token");
        Robolectric.setupActivity(LoadingActivity.class);
        // The intent the loading screen starts is fed into a real MainActivity, so it carries the
        // same extras.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        main.selectTabHost("user");
        assertEquals(SigninActivity.class.getName(), started());
        assertNull(mApp.getToken());
    }

    @Test
    public void iconReorderReachesHomeGrid() {
        TabHomeActivity home = Robolectric.setupActivity(TabHomeActivity.class);
        // Waits for at least two icons, the two whose titles are recorded before the reorder.
        waitUntil(() -> home.gridView.getCount() > 1);
        String first = cell(home.gridView, 0), second = cell(home.gridView, 1);

        IconSettingActivity setting = Robolectric.setupActivity(IconSettingActivity.class);
        idle();
        GridView grid = (GridView) setting.findViewById(R.id.dynamic_grid);
        setting.findViewById(R.id.btnMode).performClick();
        View a = grid.getChildAt(0), b = grid.getChildAt(1);
        // A down on the first icon's centre, then a move to the second's and an up there, drags
        // icon 0 onto icon 1.
        touch(grid, MotionEvent.ACTION_DOWN, a);
        touch(grid, MotionEvent.ACTION_MOVE, b);
        touch(grid, MotionEvent.ACTION_UP, b);
        setting.findViewById(R.id.navbar_back).performClick();
        setting.findViewById(R.id.navbar_back).performClick();
        idle();

        // The home activity created at the start of the test now shows the two titles swapped.
        assertEquals(second, cell(home.gridView, 0));
        assertEquals(first, cell(home.gridView, 1));
    }

    @Test
    public void tappedPushOpensItsScreen() {
        // A clicked news push opens its data URL in WebActivity; a clicked monitor push opens
        // RiskViewActivity with the data as billid.
        push(PushMessageReceiver.KIND_CLICKED, "{\"action\":\"news\",\"data\":\"" + server.baseUrl() + "page.php?name=news\"}");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "page.php?name=news", web.getStringExtra("url"));

        push(PushMessageReceiver.KIND_CLICKED, "{\"action\":\"monitor\",\"data\":\"1234567890123456\"}");
        Intent risk = shadowOf(app).getNextStartedActivity();
        assertEquals(RiskViewActivity.class.getName(), risk.getComponent().getClassName());
        assertEquals("1234567890123456", risk.getStringExtra("billid"));
    }

    @Test
    public void newsPushMarksNewsIcon() {
        TabHomeActivity home = Robolectric.setupActivity(TabHomeActivity.class);
        waitUntil(() -> home.gridView.getCount() > 1);
        assertEquals(-1, marked(home.gridView));
        // An arrived push, not a clicked one, only marks the news icon; clicking that icon opens
        // the news page and clears the mark.
        push(PushMessageReceiver.KIND_ARRIVED, "{\"action\":\"news\"}");
        int news = marked(home.gridView);
        home.gridView.getChildAt(news).performClick();
        assertEquals(server.baseUrl() + "page.php?name=news", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertEquals(-1, marked(home.gridView));
    }

    void push(String kind, String content) {
        // setPackage keeps the broadcast inside the app, whose receiver for this action gets it
        // once idle() runs the main looper.
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content, null, null));
        app.sendBroadcast(intent);
        idle();
    }

    /** The class name of the next activity the app starts. */
    String started() {
        // The launch may come only after background work ends, so the test polls before reading
        // it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    static String cell(GridView grid, int i) {
        // Idles first so the grid has laid out its children; getChildAt counts visible children,
        // so i equals the adapter position only while the grid sits at its top.
        idle();
        return ((TextView) grid.getChildAt(i).findViewById(R.id.item_title)).getText().toString();
    }

    /** The position of the one home icon that shows the unread mark, or -1. */
    static int marked(GridView grid) {
        idle();
        int found = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.item_point).getVisibility() == View.VISIBLE) {
                // A second visible mark fails here, because found is no longer -1.
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    static void touch(View grid, int action, View at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; x and y are the child's centre in grid
        // coordinates, e.g. a child at left 0 and width 120 gives x 60.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
    }

    static void idle() {
        // Runs the main-looper tasks that are due now; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
