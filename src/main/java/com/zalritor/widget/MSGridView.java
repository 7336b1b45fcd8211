/*
 * An abstract controller that pages data into a GridView through MSListViewAdapter. Each start
 * method (init, refresh, get more) marks actionType, sets the paging offset, shows progress and
 * calls the subclass's asyncData. The loaded entries are expected in mDataList, after which the
 * matching finish method turns each entry into an item through matchGirdItem, stores it in
 * mLVIsList and notifies the adapter. isMorePage decides whether another page exists, either from
 * an explicit setMorePage flag or from the size of mDataList.
 */
package com.zalritor.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

public abstract class MSGridView 
{

    public String TAG = "MSGridView";

    // 需要传递过来
    public GridView mGridView;
    public Context mContext;
    public Activity mActivity;
    public ArrayList<Object> mDataList;
    public ArrayList<MSListViewItem> mLVIsList;//gridViewItem的集合界面
    public MSListViewAdapter mAdapter;
    /**
     * This value reaches the adapter only through setSaveItemViews.
     */
    public boolean saveItemViews=false;//界面item集合是否缓存
    
	/**
	 * 偏移量
	 */
    public int mOffset = 0;
	/**
	 * 每页多少个
	 */
    public int mPerpage = 20;
	/**
	 * 是否有更多
	 */
    public int hasMorePage = 0;
	/**
	 * 是否显示精度条
	 */
    public boolean shouldDisplayProgress = false;
    
    /**
     * These are the possible values of actionType; IDLE means no request is in flight.
     */
    public final static int IDLE = 0;
    public final static int INIT = 1;
    public final static int REFRESH = 2;
    public final static int GETMORE = 3; 

    /**
     * 请求的动作类型
     */
    public int      actionType = IDLE;
    public int mCount=0;//griditem 中的分类


    /**
     * 构造函数
     * 
     * @param gridView
     * @param activity
     */
    public MSGridView(GridView gridView, Activity activity) 
    {
        this.mGridView = gridView;
        this.mActivity = activity;
        this.mContext = activity.getBaseContext();
        this.ensureUi();
    }

    /**
     * 界面初始化
     */
    public void ensureUi() 
    {
        this.mDataList = new ArrayList<Object>();
        this.mLVIsList = new ArrayList<MSListViewItem>();
        // The adapter is given this controller and mLVIsList. The finish methods change that list
        // and then call notifyDataSetChanged.
        this.mAdapter = new MSListViewAdapter(MSGridView.this);
        this.mAdapter.setLVPsList(mLVIsList);
        // A null GridView is accepted: the lists and the adapter are still built but never
        // attached to a view.
        if(this.mGridView!=null){
        this.mGridView.setAdapter(mAdapter);
        }
    }
    
    /**
     * 是否SaveItemViews
     * @return
     */
    public boolean isSaveItemViews() {
        return saveItemViews;
}

    /**
     * 设置SaveItemViews
     * 
     * @param is
     */
        public void setSaveItemViews(boolean is) {
        this.saveItemViews = is;
        // The adapter always exists here, since the constructor runs ensureUi.
        mAdapter.setSaveItemViews(saveItemViews);
        }

    /**
     * 启动进入编辑状态
     */
    public void openEdit() 
    {
    }

    /**
     * 关闭编辑状态
     */
    public void closeEdit() 
    {
    }
    
    
    // 请求功能

    /**
     * 刷新列表
     */
    public void refreshGridViewStart() 
    {

        // actionType doubles as a busy flag: any state but IDLE makes each start method return
        // at once. Nothing here sets it back, so it must be reset after asyncData completes.
        if (this.actionType != IDLE)
            return;

        this.actionType = REFRESH;
        
        // A refresh starts again from offset 0 and resets hasMorePage to 0, which drops any flag
        // forced by setMorePage.
        this.mOffset = 0;
        this.hasMorePage = 0;

        this.showProgress();
        this.asyncData();
    }

    /**
     * 刷新列表完成
     */
    public void refreshGridViewFinish() 
    {
        
        // One item is built per entry of mDataList, in place of the items already in mLVIsList.
        mLVIsList.clear();
        for(int i = 0;i < mDataList.size(); i++)
		{
		Object entityObj = mDataList.get(i);
		MSListViewItem lvi = this.matchGirdItem(entityObj,i);
		mLVIsList.add(lvi);
		}

        this.mAdapter.notifyDataSetChanged();

        // After a refresh the grid scrolls back to its first cell.
        if (this.mGridView != null)
            this.mGridView.setSelection(0);
    }

    /**
     * 初始化列表
     */
    public void initGridViewStart() 
    {
        if (this.actionType != IDLE)
            return;

        this.actionType = INIT;
        this.mOffset = 0;
        this.hasMorePage = 0;

        this.showProgress();
        this.asyncData();
    }

    /**
     * 初始化列表完毕，传入绑定数据，数据格式可以自定义
     */
    public void initGridViewFinish() 
    {
        // Unlike a refresh, this appends to mLVIsList without clearing it first.
        for(int i = 0;i < mDataList.size(); i++)
		{
		Object entityObj = mDataList.get(i);
		MSListViewItem lvi = this.matchGirdItem(entityObj,i);
		mLVIsList.add(lvi);
		}
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void getmoreGridViewStart() 
    {
        if (this.actionType != IDLE)
            return;

        this.actionType = GETMORE;
        // The offset advances by one page: with mOffset 0 and mPerpage 20, the next request uses
        // offset 20.
        this.mOffset = this.mOffset + this.mPerpage;

        this.showProgress();
        this.asyncData();
    }

    /**
     * 加载更多完成，没有更多时移除最后一项
     */
    public void getmoreGridViewFinish() 
    { 
        // If mLVIsList is empty, index -1 throws IndexOutOfBoundsException.
        if (!this.isMorePage()) {
            int preLsitCount = mLVIsList.size() - 1;
            mLVIsList.remove(preLsitCount);
        }
        this.mAdapter.notifyDataSetChanged();
    }
    
    
    // 设置参数，外部无需使用。

    public boolean isMorePage() 
    {
        // 如果外部有重置是否有更多参数设置，则直接返回
        if (hasMorePage == 1) {
            return true;
        }
        if (hasMorePage == -1) {
            return false;
        }

        // With mOffset 20 and mPerpage 20, a list of 40 entries gives true and a list of 35 gives
        // false.
        if (mDataList.size() >= this.mOffset + this.mPerpage) {
            return true;
        }

        return false;
    }

    /**
     * 设置是否有更多功能
     */
    public void setMorePage(boolean bl) 
    {
        if (bl) {
            hasMorePage = 1;
        } else {
            hasMorePage = -1;
        }
    }

    /**
     * showProgress is an empty hook that subclasses can override; every start method calls it
     * before asyncData.
     */
    public void showProgress() {
    }

    public void dismissProgress() 
    {
    }
    
    /**
     * matchGirdItem builds the item for one entry and its index, and both finish methods use it.
     * asyncData is called by every start method and has to load mDataList.
     */
    public abstract MSListViewItem matchGirdItem(Object o,int position);
    public abstract void inGetView(View cellView, int position);
    public abstract void asyncData();
}
