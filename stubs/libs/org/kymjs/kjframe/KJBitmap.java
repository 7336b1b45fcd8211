// Stand-in for KJFrame (org.kymjs.kjframe): shows the image at a URL in a view, loaded by Ion.
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.kymjs.kjframe.bitmap.BitmapCallBack;

public class KJBitmap {

	/**
	 * Shows loadBitmap while loading, then the image decoded down to the screen size, or
	 * errorBitmap when it fails; an ImageView gets it as its image, another view as background.
	 */
	public void displayWithDefWH(final View view, String url, Drawable loadBitmap, final Drawable errorBitmap,
			final BitmapCallBack callback) {
		show(view, loadBitmap);
		callback.onPreLoad();
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		Ion.with(view.getContext()).load(url).withBitmap().resize(dm.widthPixels, dm.heightPixels).centerInside()
				.asBitmap().setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap bitmap) {
						if (e == null && bitmap != null) {
							if (view instanceof ImageView) {
								((ImageView) view).setImageBitmap(bitmap);
							} else {
								view.setBackground(new android.graphics.drawable.BitmapDrawable(view.getResources(), bitmap));
							}
							callback.onSuccess(bitmap);
						} else {
							show(view, errorBitmap);
							callback.onFailure(e != null ? e : new Exception("no image at the url"));
						}
						callback.onFinish();
					}
				});
	}

	private static void show(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
}
