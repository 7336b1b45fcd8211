/*
 * Lets the user draw freehand strokes over the shown image. onTouchEvent builds currentPath from
 * down, move and up events. When the finger lifts, the path moves into completedPaths, and a
 * matching Paint goes into completedPaints. onDraw paints the image, then each finished stroke
 * with its own paint, then the stroke in progress. The two lists must keep the same length and
 * order, because onDraw pairs them by index.
 */
package org.melvevan.huipiao.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class MyImageView extends ImageView {
	// 当前正在绘制的路径
	public Path currentPath = null;
	public int color = Color.RED;
	public float strokeWidth = 9;
	public ArrayList<Path> completedPaths = new ArrayList<Path>();
	public ArrayList<Paint> completedPaints = new ArrayList<Paint>();
	public float lastX = 0, lastY = 0;

	public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyImageView(Context context) {
		super(context);
	}

	/**
	 * Builds a fresh paint from the current color and width. Strokes finished earlier keep their
	 * own look after setColor or setStrokeWidth.
	 */
	public final Paint createPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		return paint;
	}

	/** 复写View的onDraw()方法，进行绘制 */
	@Override
	public void onDraw(Canvas canvas) {
		// 必须调用注父类的onDraw()方法
		super.onDraw(canvas);
		for (int i = 0; i < completedPaths.size(); ++i) {
			canvas.drawPath(completedPaths.get(i), completedPaints.get(i));
		}
		if (currentPath != null) {
			// The live stroke always uses the current settings, so a color change made mid-stroke
			// shows at once.
			canvas.drawPath(currentPath, createPaint());
		}
	}

	// 为该ImageView设置绘制的颜色
	public void setColor(int color) {
		this.color = color;
	}

	// 为该ImageView设置画笔宽度
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// 获取手指触摸的坐标
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (currentPath == null) {
				currentPath = new Path();
			}
			currentPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (currentPath != null) {
				completedPaths.add(currentPath);
				completedPaints.add(createPaint());
			}
			currentPath = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (currentPath != null) {
				// The previous event's point is the control point, so the line bends smoothly
				// through earlier touch positions and ends at the new point.
				currentPath.quadTo(lastX, lastY, x, y);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel drops the unfinished stroke without saving it.
			currentPath = null;
			break;
		}
		this.invalidate();
		lastX = x;
		lastY = y;
		// Returning true claims the whole gesture, so move and up events keep arriving after down.
		return true;
	}

	/**
	 * Replaces both lists together, which keeps them aligned, so old strokes are not drawn over
	 * the new image.
	 */
	public void resetImageBitmap(Bitmap bitmap) {
		completedPaths = new ArrayList<Path>();
		completedPaints = new ArrayList<Paint>();
		setImageBitmap(bitmap);
	}
}
