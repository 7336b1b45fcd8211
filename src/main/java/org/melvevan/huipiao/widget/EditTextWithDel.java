/*
 * Text field that shows a clear icon at its right end only while it is focused and holds text, and
 * empties itself when that icon is tapped. Text changes, focus changes and init all call
 * updateClearIcon, which keeps the icon in step.
 */
package org.melvevan.huipiao.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.melvevan.huipiao.R;

public class EditTextWithDel extends EditText {
	public Drawable clearIcon;
	public Context context;

	public EditTextWithDel(Context context) {
		super(context);

		this.context = context;

		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		init();
	}

	/**
	 * Needs context to be set already; each constructor assigns it before calling here.
	 */
	public final void init() {
		Resources res = context.getResources();
		clearIcon = res.getDrawable(R.drawable.btn_ico_clear);

		addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});

		setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateClearIcon();
			}
		});

		updateClearIcon();
	}

	public final void updateClearIcon() {

		if (length() >= 1 && isFocused()) {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon,
					null);
		} else {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	@Override
	public void finalize() throws Throwable {

		super.finalize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The hit zone is the icon's width inside the right padding: a width of 600, a right
		// padding of 20 and an icon width of 48 give x above 532. Index 2 of the compound
		// drawables is the right-hand one, which is present only while the icon is shown.
		int x = (int) event.getX();
		// only react when the clear icon is actually shown
		if (clearIcon.isVisible() && getCompoundDrawables()[2] != null
				&& x > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
			// Every event in the zone is consumed, so it does not move the cursor; the text is
			// cleared only on release.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setOnFocusChanged() {
		updateClearIcon();
	}
}
