package com.zalritor.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** Shows the host's items; each row is built from its item, then handed to the host's inGetView. */
public class MSListViewAdapter extends BaseAdapter {

    private MSPullListView listHost;
    private MSGridView gridHost;
    private ArrayList<MSListViewItem> items = new ArrayList<MSListViewItem>();
    private boolean saveItemViews = false;

    public MSListViewAdapter(MSPullListView host) {
        this.listHost = host;
    }

    public MSListViewAdapter(MSGridView host) {
        this.gridHost = host;
    }

    /** Keeps the host's list itself, which the host changes in place. */
    public void setLVPsList(ArrayList<MSListViewItem> items) {
        this.items = items;
    }

    public void setSaveItemViews(boolean save) {
        this.saveItemViews = save;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // rows differ in layout and their tag holds the position, so none is reused
        MSListViewItem item = items.get(position);
        if (item == null) {
            return new View(parent.getContext());
        }
        View v = item.getView(parent, saveItemViews);
        if (listHost != null) {
            listHost.inGetView(v, position);
        } else {
            gridHost.inGetView(v, position);
        }
        return v;
    }
}
