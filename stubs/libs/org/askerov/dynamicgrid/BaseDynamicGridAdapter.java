// Stand-in for DynamicGrid (org.askerov.dynamicgrid): an adapter over a list whose items the grid swaps.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<Object> items;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this.context = context;
		this.items = new ArrayList<Object>(items);
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/** An item keeps its id wherever it moves. */
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(items.get(position));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public void swapItems(int from, int to) {
		// Here only the two items trade places, while DynamicGrid's adapter moves the item and
		// shifts the ones between, so the order differs when a move skips cells.
		Collections.swap(items, from, to);
		notifyDataSetChanged();
	}
}
