// Stand-in for DynamicGrid (org.askerov.dynamicgrid): a GridView whose cells are dragged to new places in edit mode.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * In edit mode a press (or the position given to startEditMode) picks a cell; moving the finger
 * over another cell swaps the two items in the adapter and reports onDragPositionsChanged.
 */
public class DynamicGridView extends GridView {
	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	private boolean editMode;
	private int dragPosition = INVALID_POSITION;
	private OnDragListener dragListener;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnDragListener(OnDragListener listener) {
		this.dragListener = listener;
	}

	public void startEditMode() {
		editMode = true;
	}

	public void startEditMode(int position) {
		editMode = true;
		startDrag(position);
	}

	public void stopEditMode() {
		editMode = false;
		dragPosition = INVALID_POSITION;
	}

	public boolean isEditMode() {
		return editMode;
	}

	private void startDrag(int position) {
		dragPosition = position;
		if (position != INVALID_POSITION && dragListener != null) {
			dragListener.onDragStarted(position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!editMode) {
			return super.onTouchEvent(event);
		}
		int position = pointToPosition((int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (dragPosition == INVALID_POSITION) {
				startDrag(position);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragPosition != INVALID_POSITION && position != INVALID_POSITION && position != dragPosition) {
				((BaseDynamicGridAdapter) getAdapter()).swapItems(dragPosition, position);
				if (dragListener != null) {
					dragListener.onDragPositionsChanged(dragPosition, position);
				}
				dragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}
}
