// Stand-in for the OCR sample's crop screen (edu.sfsu.cs.orange.ocr.crop): a centre crop at the aspect asked.
package edu.sfsu.cs.orange.ocr.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the image at extra "image-path" (a path or a file:// or content:// URI), cuts the largest
 * centred frame of aspectX:aspectY, scales it to outputX x outputY and returns it in extra "data"
 * with RESULT_OK; RESULT_CANCELED when the image cannot be read.
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String path = in.getStringExtra("image-path");
		int outX = in.getIntExtra("outputX", 0);
		int outY = in.getIntExtra("outputY", 0);
		int aspectX = in.getIntExtra("aspectX", outX);
		int aspectY = in.getIntExtra("aspectY", outY);
		Bitmap image = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(path, opts);
			opts.inSampleSize = 1;
			while (outX > 0 && opts.outWidth / (opts.inSampleSize * 2) >= outX
					&& opts.outHeight / (opts.inSampleSize * 2) >= outY) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			image = decode(path, opts);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (image == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if (w * aspectY > h * aspectX) {
				w = h * aspectX / aspectY;
			} else {
				h = w * aspectY / aspectX;
			}
		}
		Bitmap crop = Bitmap.createBitmap(image, (image.getWidth() - w) / 2, (image.getHeight() - h) / 2, w, h);
		if (outX > 0 && outY > 0) {
			crop = Bitmap.createScaledBitmap(crop, outX, outY, true);
		}
		setResult(RESULT_OK, new Intent().putExtra("data", crop));
		finish();
	}

	private Bitmap decode(String path, BitmapFactory.Options opts) throws IOException {
		Uri uri = Uri.parse(path);
		InputStream is = uri.getScheme() == null ? new FileInputStream(path)
				: getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			is.close();
		}
	}
}
