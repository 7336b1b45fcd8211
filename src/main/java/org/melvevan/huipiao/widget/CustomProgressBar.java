/*
 * Progress bar that draws its progress as a whole percentage in black text centred over the bar;
 * setProgress recomputes the text each time, and onDraw only paints it.
 */
package org.melvevan.huipiao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {

	public Paint paint;
	public String text;

	public CustomProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public final void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
	}

	public final void updateText(int progress) {

		// Truncates the fraction: progress 37 of max 200 gives 18.5, shown as "18%".
		float result = progress * 1.0f / this.getMax() * 100;
		text = String.valueOf((int)result) + "%";
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);

		// Subtracting the text bounds' centre puts the middle of the text at the middle of the
		// view on both axes.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(text, x, y, paint);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		updateText(progress);
	}

}
