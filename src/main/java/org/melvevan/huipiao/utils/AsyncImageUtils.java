/*
 * Groups static image helpers, mostly built on Ion. They read a view's solid background color,
 * fetch a URL as a Bitmap into a callback, rotate a Bitmap, and fill an ImageView from a URL with
 * a fallback resource. The helpers share no state.
 */
package org.melvevan.huipiao.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.lang.reflect.Field;

public class AsyncImageUtils {
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int getBackgroundColor(View inView) {
		ColorDrawable viewColor = (ColorDrawable) inView.getBackground();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			return viewColor.getColor();
		} else {

			// Before Honeycomb, ColorDrawable has no public getColor, so the color is read through
			// its private mState.mUseColor fields. Any reflection failure returns 0.
			try {
				Field field = viewColor.getClass().getDeclaredField("mState");
				field.setAccessible(true);
				Object object = field.get(viewColor);
				field = object.getClass().getDeclaredField("mUseColor");
				field.setAccessible(true);
				return field.getInt(object);
			} catch (Exception e) {
				return 0;
			}

		}
	}

	public static void loadUrlDrawable(Context pContext, String imageUrl,
			final FutureCallback<Bitmap> pCallback) {
		Ion.with(pContext).load(imageUrl).asBitmap()
				.setCallback(pCallback);
	}

	/**
	 * Returns a new Bitmap sized to the rotated bounds, so 90 degrees on a 200x100 source gives
	 * 100x200. Passing true filters the result.
	 */
	public static Bitmap rotateImage(Bitmap src, float degree) {
		// create new matrix object
		Matrix matrix = new Matrix();
		// setup rotation degree
		matrix.postRotate(degree);
		// return new bitmap rotated using matrix
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, true);
	}
	public static void setImage(ImageView iv, String url, int resid) {
		  // An empty or null url shows resid at once with no load. Otherwise resid serves as both
		  // the placeholder and the error image.
		  if (TextUtils.isEmpty(url)) {
		   iv.setImageResource(resid);
		  } else {
			  Ion.with(iv).placeholder(resid).error(resid).load(url);


		  }
	}
	public static void setImagePicasso(Context context, ImageView iv, String url, int resid) {
		if (TextUtils.isEmpty(url)) {
			iv.setImageResource(resid);
		} else {
			Ion.with(context)
					.load(url)
					.withBitmap()
					.placeholder(resid)
					.error(resid)
					.intoImageView(iv);

		}
	}
}
