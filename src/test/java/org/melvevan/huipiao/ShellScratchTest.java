package org.melvevan.huipiao;

import static org.junit.Assert.assertEquals;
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

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShellScratchTest extends AppTestBase {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void iconReorderReachesHomeGrid() {
        TabHomeActivity home = Robolectric.setupActivity(TabHomeActivity.class);
        waitUntil(() -> home.gridView.getCount() > 1);
        String first = cell(home.gridView, 0), second = cell(home.gridView, 1);

        IconSettingActivity setting = Robolectric.setupActivity(IconSettingActivity.class);
        idle();
        GridView grid = (GridView) setting.findViewById(R.id.dynamic_grid);
        setting.findViewById(R.id.btnMode).performClick();
        View a = grid.getChildAt(0), b = grid.getChildAt(1);
        touch(grid, MotionEvent.ACTION_DOWN, a);
        touch(grid, MotionEvent.ACTION_MOVE, b);
        touch(grid, MotionEvent.ACTION_UP, b);
        setting.findViewById(R.id.navbar_back).performClick();
        setting.findViewById(R.id.navbar_back).performClick();
        idle();

        assertEquals(second, cell(home.gridView, 0));
        assertEquals(first, cell(home.gridView, 1));
    }

    @Test
    public void web() {
        String page = server.baseUrl() + "page.php?name=about";
        Intent web = new Intent(app, WebActivity.class).putExtra("url", page);
        WebActivity shown = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertTrue(shown.webview.getUrl().startsWith(page + "&"));
    }

    void push(String content) {
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_CLICKED);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content, null, null));
        app.sendBroadcast(intent);
        idle();
    }

    /** The class name of the next activity the app starts. */
    String startedX() {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    static String cell(GridView grid, int i) {
        idle();
        return ((TextView) grid.getChildAt(i).findViewById(R.id.item_title)).getText().toString();
    }

    static void touch(View grid, int action, View at) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
