package com.zalritor.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** One row: its layout, the params bound into it, and its data position as the root's tag. */
public class MSListViewItem {

    private final int position;
    private final Activity activity;
    private final int layoutResId;
    private final View.OnClickListener rowClick;
    private final ArrayList<MSListViewParam> params = new ArrayList<MSListViewParam>();
    private View savedView;

    public MSListViewItem(int position, Activity activity, int layoutResId, View.OnClickListener rowClick) {
        this.position = position;
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.rowClick = rowClick;
    }

    public void add(MSListViewParam p) {
        params.add(p);
    }

    /** The bound row; built once and kept when save is true. */
    View getView(ViewGroup parent, boolean save) {
        if (save && savedView != null) {
            return savedView;
        }
        View root = activity.getLayoutInflater().inflate(layoutResId, parent, false);
        root.setTag(position);
        if (rowClick != null) {
            root.setOnClickListener(rowClick);
        }
        for (MSListViewParam p : params) {
            p.bind(root);
        }
        savedView = save ? root : null;
        return root;
    }
}
