/*
 * Shows a swipeable banner of slides and advances it automatically every 10 seconds while it has
 * more than one page. The slides come first from a JSON response cached in an app preference, then
 * from a network request. ensureUi creates dataList and calls loadCache, which ends in
 * refresh(list) on every branch, so an adapter exists before refresh() sends the request. A
 * successful response is stored under the same "local.banner" key and rebuilds the pages. A Timer
 * thread posts message 1 to handler, which moves the pager on; touching the pager pauses the timer
 * and releasing it restarts it.
 */
package org.melvevan.huipiao.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalritor.api.CallBack;
import com.zalritor.widget.CRelativeLayout;
import com.zalritor.widget.PagerIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.melvevan.huipiao.MainApplication;
import org.melvevan.huipiao.R;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.SlideData;
import org.melvevan.huipiao.types.SlideResponse;

public class BannerLayout extends CRelativeLayout {


    public String tag = "BannerLayout";

    public ViewPager pager;
    public BannerPagerAdapter pagerAdapter;
    public PagerIndicator pagerIndicator;

    public Timer timer = null;
    public TimerTask timerTask = null;

    /**
     * Optional enclosing pull-to-refresh view, set from outside; while it is null the pager's
     * scroll state leaves it alone.
     */
    public SwipeRefreshLayout refresh_view = null;

    /**
     * Page items: SlideData objects from a response, or drawable name strings as placeholders. The
     * adapter holds this same list, and handler reads its size to wrap around.
     */
    public ArrayList<Object> dataList;

    public BannerLayout(Context context) {
        super(context);

        setContentView(R.layout.widget_banner_layout);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setContentView(R.layout.widget_banner_layout);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        this.setContentView(R.layout.widget_banner_layout);
    }

    @Override
    public void update(Activity activity) {
        super.update(activity);
    }


    @Override
    public void linkUiVar() {
        pager =(ViewPager)findViewById(R.id.viewPager);
        pagerIndicator = (PagerIndicator)findViewById(R.id.pagerIndicator);

        pagerIndicator.update(mActivity);

        this.setProgressBarResourceID(R.id.mProgressBarLayout);
    }

    @Override
    public void bindListener() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Keeps the indicator on the page the pager settled on, whether it got there by a
            // swipe or by handler.
            public void onPageSelected(int index) {

                pagerIndicator.setPagerIndex(index);
            }
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageScrollStateChanged(int state) {
                if (refresh_view != null) {
                    // Pull-to-refresh is allowed only while the pager is idle, so a
                    // horizontal swipe is never taken over by a vertical refresh gesture.
                    refresh_view.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                }

            }
        });

        pager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Stops parent containers from intercepting the rest of this gesture, so a
                // sideways swipe stays with the pager; returning false below still lets the pager
                // handle the event itself.
                pager.getParent().requestDisallowInterceptTouchEvent(true);
                switch (arg1.getAction()) {
                    // Touching stops auto-advance. Lifting the finger, or a cancelled touch, restarts
                    // it via reload(), which begins with a fresh 10 second delay.
                    case MotionEvent.ACTION_DOWN:
                        pause();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        reload();
                        break;
                }
                return false;
            }

        });
    }

    @Override
    public void ensureUi() {

        // Must exist before loadCache runs, because refresh(list) adds into it.
        dataList = new ArrayList<>();

        loadCache();
        // The cached or placeholder pages show at once; this network request may replace them
        // later through slideCallback.
        refresh();
    }

    @Override
    public void reload() {
        // Cancelling any running timer first keeps at most one timer scheduled, and each restart
        // waits a full period.
        pause();

        // A single page has nothing to rotate to. This reads pagerAdapter, so refresh(list) must
        // have run before.
        if( pagerAdapter.getCount() <=1 ){
            return;
        }

        if( timer == null && timerTask == null  ){
            timer = new Timer();

            // 创建一个新的计时器任务
            timerTask = new TimerTask() {

                @Override
                public void run() {

                    // The task runs on the timer's own thread, so it only posts a message; handler
                    // changes the pager on the thread that created this view.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                }
            };

            // First advance after 10 seconds, then one every 10 seconds.
            timer.schedule(timerTask, 10000, 10000);
        }
    }

    public void pause() {

        if( timer != null && this.timerTask != null ){
            timerTask.cancel();
            timer.cancel();

            // Both fields are nulled so the null check in reload builds a new pair; a cancelled
            // Timer cannot be scheduled again.
            timerTask = null;

            timer = null;
        }
    }

    public void refresh() {

        // The application's token goes with the slide request; the reply arrives in slideCallback.
        String token = ((MainApplication)mActivity.getApplication()).getToken();

        Api api = new Api(slideCallback);
        api.slide(token);
    }

    public void refresh(ArrayList<SlideData> slideDataArray) {

        // A new adapter on every call, set on the pager below, so all pages are rebuilt from the
        // new list.
        pagerAdapter = new BannerPagerAdapter(mActivity, mContext);

        if (dataList != null) {
            dataList.clear();
        }

        if (slideDataArray != null) {

            for( int i=0; i<slideDataArray.size(); i++ ){
                dataList.add( slideDataArray.get(i) );
            }
        }else{
            // With no data, two placeholder names are shown; BannerPagerItem looks them up as
            // drawable resources.
            dataList.add("banner2");
            dataList.add("banner3");
        }

        pagerAdapter.reload(dataList);
        pager.setAdapter(pagerAdapter);


        pagerIndicator.setPagerCount(pagerAdapter.getCount());

        // Auto-advance needs at least two pages; the placeholders always give two.
        if( pagerAdapter.getCount() > 1 ){
            reload();
        }

        // 将进度条关闭掉
        hiddenProgressLoading();
    }

    public void loadCache() {

        // A missing or empty cache shows the placeholders, and so does a cache that fails to parse
        // or has no data.
        String strJson = ((MainApplication)this.mActivity.getApplication()).getPreference("local.banner");
        if( TextUtils.isEmpty(strJson) ){

            refresh(null);
        }else{
            SlideResponse response = null;
            try{
                Gson gson = new Gson();

                response = gson.fromJson(strJson, SlideResponse.class);
            }catch(JsonSyntaxException e){
                e.printStackTrace();
            }

            if( response == null || response.data == null  ){
                // 数据解析失败...

                refresh(null);
            }else{
                ArrayList<SlideData> slideDataArray = response.data;

                refresh(slideDataArray);
            }
        }
    }

    public CallBack slideCallback = new CallBack() {

        @Override
        public void onFailure(String t) {

            // Only the base handling runs, so the cached or placeholder pages stay as they are.
            super.onFailure(t);
        }

        @Override
        public void onSuccess(String t) {

            SlideResponse response = null;
            try{
                Gson gson = new Gson();

                // The raw reply is cached only when parsing did not throw. A reply that parses but
                // has null data is still cached; it leaves the pages unchanged now, and loadCache
                // will later fall back to the placeholders.
                response = gson.fromJson(t, SlideResponse.class);

                MainApplication app = (MainApplication)mActivity.getApplication();
                app.setPreference("local.banner",t);
            }catch(JsonSyntaxException e){
                e.printStackTrace();
            }

            if( response == null || response.data == null  ){
                // 数据解析失败...

            }else{
                ArrayList<SlideData> slideDataArray = response.data;

                refresh(slideDataArray);
            }
        }
    };

    public final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            if( message.what == 1 ){

                // Ignores a timer tick while there are no pages.
                if( dataList == null || dataList.size() == 0 ) {
                    return;
                }

                // Wraps around: with 3 pages and current item 2, index becomes 3, which is not
                // below 3, so the pager animates back to 0.
                int index = pager.getCurrentItem();
                index++;
                if( index>=dataList.size() ){
                    index = 0;
                }

                pager.setCurrentItem(index, true);
            }

            super.handleMessage(message);
        }
    };


}
