package com.zalritor.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * A paged list over a pull-to-refresh list. Subclasses load in asyncData, change mDataList by
 * actionType and call setFinish; each entry becomes a row through matchListItem.
 * mode 0: no pull gestures; 1: pull down refreshes; 2: pull down refreshes, pull up loads more
 * while there is more.
 */
public abstract class MSPullListView {

    public final static int IDLE = 0;
    public final static int INIT = 1;
    public final static int REFRESH = 2;
    public final static int GETMORE = 3;

    public PullToRefreshListView mListView;
    public int mMode;
    public Activity mActivity;
    public Context mContext;
    public ArrayList<Object> mDataList;
    public ArrayList<MSListViewItem> mLVIsList;
    public MSListViewAdapter mAdapter;

    /** Rows per page. */
    public int mPerpage = 20;
    /** Page being loaded, from 1. */
    public int page = 1;
    /** 1 or -1 when set by setMorePage, 0 to decide from the row count. */
    public int hasMorePage = 0;
    /** What the running load does (IDLE, INIT, REFRESH, GETMORE); also the busy flag. */
    public int actionType = IDLE;

    public MSPullListView(PullToRefreshListView listView, int mode, Activity activity) {
        this.mListView = listView;
        this.mMode = mode;
        this.mActivity = activity;
        this.mContext = activity.getBaseContext();
        this.ensureUi();
    }

    public void ensureUi() {
        mDataList = new ArrayList<Object>();
        mLVIsList = new ArrayList<MSListViewItem>();
        mAdapter = new MSListViewAdapter(this);
        mAdapter.setLVPsList(mLVIsList);
        if (mListView == null) {
            return;
        }
        mListView.setAdapter(mAdapter);
        mListView.setMode(mMode == 0 ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshStart();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getmoreStart();
            }
        });
    }

    public void initStart() {
        start(INIT);
    }

    public void refreshStart() {
        start(REFRESH);
    }

    private void start(int type) {
        if (actionType != IDLE) {
            completePull();
            return;
        }
        actionType = type;
        page = 1;
        hasMorePage = 0;
        asyncData();
    }

    public void getmoreStart() {
        if (actionType != IDLE || !isMorePage()) {
            completePull();
            return;
        }
        actionType = GETMORE;
        page++;
        asyncData();
    }

    /** Ends a pull gesture that started no load. */
    private void completePull() {
        if (mListView != null) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    public void setMorePage(boolean b) {
        hasMorePage = b ? 1 : -1;
    }

    public boolean isMorePage() {
        if (hasMorePage != 0) {
            return hasMorePage == 1;
        }
        return mDataList.size() >= page * mPerpage;
    }

    /** Ends a load: rows follow mDataList, the list is idle again and the pull gestures match. */
    public void setFinish() {
        initFinish();
        actionType = IDLE;
        if (mListView != null) {
            mListView.onRefreshComplete();
            if (mMode == 2) {
                mListView.setMode(isMorePage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /** Builds the rows missing for mDataList (all of them after mLVIsList was cleared) and shows them. */
    public void initFinish() {
        if (mLVIsList.size() > mDataList.size()) {
            mLVIsList.clear();
        }
        for (int i = mLVIsList.size(); i < mDataList.size(); i++) {
            mLVIsList.add(matchListItem(mDataList.get(i), i));
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Called for each shown row after its params are bound. */
    public void inGetView(View v, int position) {
    }

    public void inGetView(View v) {
    }

    public void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** The row for the entry at position of mDataList; null shows an empty row. */
    public abstract MSListViewItem matchListItem(Object o, int position);

    public abstract void asyncData();
}
