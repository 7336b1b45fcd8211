/*
 * Shows one image enlarged in a zoomable PhotoView, loading it from the URL passed as the "images"
 * extra. Views are linked first, then the back button is bound to finish the activity, and then
 * the image load starts.
 */
package org.melvevan.huipiao;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.melvevan.huipiao.widget.FLActivity;

import uk.co.senab.photoview.PhotoView;

/**
 * 放大图片
 */
public class GoodsPhotoActivity extends FLActivity {
    //返回按钮
    ImageButton backButton;
    PhotoView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_photo);

        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void ensureUi()
    {
        Intent intent = getIntent();
        String imgUrl = intent.getStringExtra("images");

        // A missing or empty URL leaves the view blank and shows no message.
        if (!TextUtils.isEmpty(imgUrl))
        {
            KJBitmap kjb = new KJBitmap();
            // KJBitmap loads the image into the PhotoView, with a transparent drawable for both
            // drawable arguments. Only a failure gives feedback, as a long toast; the pre-load and
            // finish callbacks just defer to the base class.
            kjb.displayWithDefWH(photoView, imgUrl, new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.TRANSPARENT), new BitmapCallBack() {
                @Override
                public void onPreLoad() {
                    super.onPreLoad();

                }

                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(GoodsPhotoActivity.this, "图片加载失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                }
            });
        }
    }

    @Override
    public void bindListener()
    {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsPhotoActivity.this.finish();
            }
        });
    }

    @Override
    public void linkUiVar()
    {
        backButton = (ImageButton) findViewById(R.id.navbar_back);
        photoView = (PhotoView)findViewById(R.id.photoview);
    }
}
