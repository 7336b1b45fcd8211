/*
 * One banner page. A String datum is shown as a bundled drawable with no caption; a SlideData is
 * shown as a remote image with an optional caption. Tapping a SlideData that has a url opens it in
 * WebActivity. reload(Object) stores the datum, then binds the click and fills the views.
 */
package org.melvevan.huipiao.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.widget.CPagerItem;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.types.SlideData;
import org.melvevan.huipiao.utils.AsyncImageUtils;

public class BannerPagerItem extends CPagerItem{

	public String tag = "BannerPagerItem";

	public ImageView image;
	public TextView title;

	public Object data;

	public BannerPagerItem(Activity activity, Context context) {
		super(activity, context);

		this.setContentView(R.layout.widget_banner_item);
		
		// The constructor links the views itself, so image and title exist before reload(Object)
		// uses them.
		linkUiVar();
	}

    @Override
	public void reload() {
    }

	@Override
	public void linkUiVar() {
		image = (ImageView) findViewById(R.id.imgBanner);
		title = (TextView) findViewById(R.id.textTitle);
	}

	@Override
	public void bindListener() {
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Taps on placeholder string pages do nothing, and so do taps on slides with an
				// empty url.
				if( data instanceof SlideData ){
					SlideData slideData = (SlideData)data;
					if( !TextUtils.isEmpty(slideData.url) ){
						
						Intent intent = new Intent();
				        intent.setClass(mActivity, WebActivity.class);
				        
				        intent.putExtra("url", slideData.url);
				        intent.putExtra("title", "汇票助手");
				        intent.putExtra("showShareButton", true);
				        
				        mActivity.startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void ensureUi() {

		if (data instanceof String) {
			String imageNmae = (String) data;
			Resources resour = mContext.getResources();
			
			// getIdentifier returns 0 when no drawable has that name.
			int drawableRsID = resour.getIdentifier(imageNmae, "drawable", "org.melvevan.huipiao");
			image.setImageResource(drawableRsID);
			
			title.setVisibility(View.GONE);
		}else if( data instanceof SlideData ){

			SlideData slideData = (SlideData)data;


			// The title is hidden only for empty text; otherwise it keeps the visibility the
			// layout gives it.
			if( TextUtils.isEmpty(slideData.text) ){
				title.setVisibility(View.GONE);
			}else{
				title.setText(slideData.text);
			}

			AsyncImageUtils.setImagePicasso(mContext, image, slideData.image, R.drawable.default_banner);
		}
	}

	public void reload(Object data) {
		// data must be set first, because both bindListener and ensureUi read it.
		this.data = data;

		// 关联事件
		bindListener();
		// 同步UI
		ensureUi();
	}
	
}
