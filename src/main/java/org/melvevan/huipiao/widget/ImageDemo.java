/*
 * Demo activity that builds its screen in code: three buttons, a result ImageView and a
 * MyImageView showing loading_bg. The save button snapshots the paint view into the result view.
 * The second button passes blue and a stroke width of 7 to the paint view. The rotate button
 * snapshots the paint view, turns the snapshot by -90 degrees and puts it back with
 * resetImageBitmap.
 */
package org.melvevan.huipiao.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.utils.AsyncImageUtils;

public class ImageDemo extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final LinearLayout panel = new LinearLayout(getBaseContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		final Button save = new Button(getBaseContext());
		final Button size = new Button(getBaseContext());
		final Button rotation = new Button(getBaseContext());
		
		panel.addView(save);
		panel.addView(size);
		panel.addView(rotation);
		
		final MyImageView paintView = new MyImageView(this);
		paintView.setImageResource(R.drawable.loading_bg);
		final ImageView resultView = new ImageView(getBaseContext());
		
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				paintView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				paintView.setDrawingCacheEnabled(true);
				paintView.buildDrawingCache();
				Bitmap bmp = paintView.getDrawingCache();
				// The drawing-cache bitmap belongs to the view and can be released once caching is
				// turned off, so it is copied first; false makes the copy immutable.
				Bitmap newBmp = bmp.copy(bmp.getConfig(), false);
				paintView.setDrawingCacheEnabled(false);
				resultView.setImageBitmap(newBmp);				
			}
		});
		
		size.setText("颜色,尺寸");
		size.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				paintView.setColor(Color.BLUE);
				paintView.setStrokeWidth(7f);	
			}
		});
		
		rotation.setText("旋转");
		rotation.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Same snapshot steps as save, so the rotation works on what the view currently
				// draws rather than on the original resource.
				paintView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				paintView.setDrawingCacheEnabled(true);
				paintView.buildDrawingCache();
				Bitmap bmp = paintView.getDrawingCache();
				Bitmap newBmp = bmp.copy(bmp.getConfig(), false);
				paintView.setDrawingCacheEnabled(false);
				
				Bitmap newBmp2 = AsyncImageUtils.rotateImage(newBmp, -90f);			
				paintView.resetImageBitmap(newBmp2);
			}			
		});
		
		// The height of 200 is in pixels, as LayoutParams sizes are.
		resultView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 200));
		
		panel.addView(resultView);
		
		panel.addView(paintView);
		setContentView(panel);
		
	}
}
