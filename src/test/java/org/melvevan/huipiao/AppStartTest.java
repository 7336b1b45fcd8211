/*
 * The single test follows the app from its launcher intent to the home tab, then checks the home
 * grid against the menu the backend serves. Three fields carry state between the helpers: app,
 * controller (the live activity's lifecycle) and current. open replaces controller and current;
 * settle repeatedly idles, draws a frame and hands any newly started activity to open; show and
 * texts then read whatever current is. settle must run after every open or tap, since the app
 * chains activities through startActivity, which Robolectric only records.
 */
package org.melvevan.huipiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.melvevan.huipiao.types.SlideData;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as the Android host would. The backend is started on a loopback port and
 * the app pointed at it (AppTestBase); the manifest's launcher activity is launched, every activity
 * it starts is brought up in turn, and each screen it settles on is printed (class, visible texts)
 * and drawn to a PNG in the build folder. On the first-run guide it pages to the end and taps the
 * button, as a user would. Run: mvn -B test -Dtest=AppStartTest
 */
@Config(shadows = {TabHostShadows.Child.class, TabHostShadows.Host.class, TabHostShadows.Spec.class, TabHostShadows.Tabs.class,
        TabHostShadows.Group.class, TabHostShadows.NoSandbox.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    Application app;
    ActivityController<? extends Activity> controller;
    Activity current;

    @Test
    public void startReachesHomeFilledFromServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, just as the home screen would start the
        // app.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        settle();
        show("start-1");
        ViewPager guide = (ViewPager) current.findViewById(R.id.viewPager);
        // The guide is shown only on some starts, so this branch may be skipped; paging straight
        // to the last item without animation is where a user would tap btnGo.
        if (current instanceof LoadingActivity && guide.getVisibility() == View.VISIBLE) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            // Idling applies the page change before the tap.
            shadowOf(Looper.getMainLooper()).idle();
            current.findViewById(R.id.btnGo).performClick();
            settle();
            show("start-2");
        }

        assertTrue(current instanceof MainActivity);
        // MainActivity hosts its tabs as activities; the current one must be the home tab for this
        // cast to hold.
        TabHomeActivity home = (TabHomeActivity) ((MainActivity) current).getCurrentActivity();
        // The menu is read from the backend directly, so the assertions compare the screen with
        // the server's own data.
        JSONArray menu = new JSONObject(get("setting.php")).getJSONArray("menu");
        assertTrue(menu.length() > 0);
        // One grid cell per menu entry; for example, a four-entry menu must give a count of four.
        assertEquals(menu.length(), home.gridView.getCount());
        List<String> texts = texts(current.getWindow().getDecorView(), new ArrayList<String>());
        for (int i = 0; i < menu.length(); i++) {
            // Each menu name must be on screen, which holds only once the grid's views are laid
            // out and shown.
            assertTrue(texts.contains(menu.getJSONObject(i).getString("name")));
        }
        // The first banner item must be a slide from the server's data.
        assertTrue(home.bannerLayout.dataList.get(0) instanceof SlideData);
    }

    /** Runs the main looper, bringing up each activity the app starts, until nothing changes for 3 s. */
    void settle() {
        String last = null;
        long stableSince = System.currentTimeMillis();
        // A hard cap of 30 s; on reaching it settle just returns, and the assertions then fail if
        // the app never arrived.
        long end = stableSince + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            frame();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // The old activity is paused and stopped, as the host does when another covers it;
                // it is destroyed only if it finished, so one left behind stays alive like a
                // back-stack entry.
                controller.pause().stop();
                if (current.isFinishing()) {
                    controller.destroy();
                }
                open(next);
            }
            // The screen's fingerprint is its class name plus its visible texts, so a change in
            // either counts as activity.
            String now = current.getClass().getName() + texts(current.getWindow().getDecorView(), new ArrayList<String>());
            // A new start resets the 3 s window even when the texts look the same, for example
            // when the same activity is relaunched.
            if (!now.equals(last) || next != null) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 3000) {
                return;
            }
            try {
                // The pause lets background work such as network replies progress, so about 30
                // passes without change end the loop.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Brings up the activity an intent names, as the host does. */
    void open(Intent intent) {
        try {
            // setup() takes the activity through create, start, resume and visible; the intent is
            // passed on so its extras reach the activity.
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        current = controller.get();
    }

    /** Draws the shown screen, as the display does each frame (images load when first drawn). */
    Bitmap frame() {
        View decor = current.getWindow().getDecorView();
        // Uses the decor's laid-out size; createBitmap refuses a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Prints the shown screen and writes it as a PNG. */
    void show(String name) throws Exception {
        View decor = current.getWindow().getDecorView();
        String screen = current.getClass().getName();
        if (current instanceof MainActivity) {
            screen += " (tab " + ((MainActivity) current).tabHost.getCurrentTabTag() + ": "
                    + ((MainActivity) current).getCurrentActivity().getClass().getName() + ")";
        }
        Properties config = new Properties();
        // Robolectric's test config names the resource APK, whose folder is in the build output;
        // the PNG is written beside it.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File png = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), name + ".png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + screen);
        System.out.println("texts: " + texts(decor, new ArrayList<String>()));
        System.out.println("png: " + png.getPath());
    }

    // Collects the texts of shown views depth-first, in layout order. A hidden view ends the walk
    // for its whole subtree, empty texts are skipped, and buttons count because they are
    // TextViews.
    static List<String> texts(View v, List<String> found) {
        if (!v.isShown()) {
            return found;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            found.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    static String get(String path) throws Exception {
        InputStream in = new URL(server.baseUrl() + path).openStream();
        // The \A delimiter makes the whole body a single token; an empty body would make next()
        // throw.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body;
    }
}
