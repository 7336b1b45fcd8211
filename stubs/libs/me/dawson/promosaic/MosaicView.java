// Stand-in for ProMosaic (me.dawson.promosaic): shows an image and pixelates it where the finger drags.
package me.dawson.promosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Strokes are painted straight into the image from a pixelated copy of it, or in the mosaic color once
 * one is set, each at the path width and color set when the stroke began; rotate turns both a quarter
 * turn; resetAll goes back to the source.
 */
public class MosaicView extends View {
	private static final int MAX_SIDE = 1280;

	private String outPath;
	private int pathWidth = 20;
	private Bitmap source;
	private Bitmap image;
	private Bitmap mosaic;
	private final Matrix matrix = new Matrix();
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Integer mosaicColor;
	private Path stroke;
	private float lastX, lastY;

	public MosaicView(Context context) {
		super(context);
	}

	public MosaicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSrcPath(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		source = BitmapFactory.decodeFile(path, opts);
		resetAll();
	}

	public void setOutPath(String path) {
		outPath = path;
	}

	public void setPathWidth(int width) {
		pathWidth = width;
	}

	public void setMosaicColor(int color) {
		mosaicColor = color;
	}

	/** Ends the stroke in progress, so a width set after this applies to new strokes only. */
	public void resave() {
		stroke = null;
	}

	public void resetAll() {
		stroke = null;
		if (source == null) {
			image = null;
			mosaic = null;
		} else {
			setImage(source.copy(Bitmap.Config.ARGB_8888, true));
		}
		invalidate();
	}

	public void rotate() {
		if (image == null) {
			return;
		}
		Matrix turn = new Matrix();
		turn.postRotate(90);
		setImage(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), turn, true)
				.copy(Bitmap.Config.ARGB_8888, true));
		invalidate();
	}

	public Bitmap getBitmap() {
		return image;
	}

	public boolean save() {
		if (image == null || outPath == null) {
			return false;
		}
		File out = new File(outPath);
		out.getParentFile().mkdirs();
		try {
			FileOutputStream os = new FileOutputStream(out);
			try {
				return image.compress(Bitmap.CompressFormat.PNG, 100, os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Takes the image and makes its pixelated copy, in blocks of about 1/40 of the longer side. */
	private void setImage(Bitmap bitmap) {
		image = bitmap;
		int block = Math.max(4, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 40);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / block),
				Math.max(1, bitmap.getHeight() / block), false);
		mosaic = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
		strokePaint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image == null) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		canvas.drawBitmap(image, matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (image == null) {
			return false;
		}
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] p = { event.getX(), event.getY() };
		inverse.mapPoints(p);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stroke = new Path();
			stroke.moveTo(p[0], p[1]);
			strokePaint.setStrokeWidth(pathWidth / Math.max(matrix.mapRadius(1f), 0.01f));
			if (mosaicColor != null) {
				strokePaint.setShader(null);
				strokePaint.setColor(mosaicColor);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (stroke != null) {
				stroke.reset();
				stroke.moveTo(lastX, lastY);
				stroke.lineTo(p[0], p[1]);
				new Canvas(image).drawPath(stroke, strokePaint);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stroke = null;
			break;
		}
		lastX = p[0];
		lastY = p[1];
		return true;
	}
}
