/*
 * Lets the user load a photo from the camera or gallery into a MosaicView, paint over it with a
 * chosen stroke width and color, then rotate it, reset it, save it as a PNG in the public Pictures
 * folder or share it. onCreate sets up the screen in a fixed order: linkUiVar finds the views and
 * tags each button with its data, bindListener attaches handlers that read those tags, and
 * ensureUi sets the starting state. sourceBitmap is the shared gate: only imageCallBack sets it,
 * and share, rotate, reset and save return early while it is null. Color buttons carry an index
 * into the static colors table, and width buttons carry a width in dp.
 */
package org.melvevan.huipiao;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;

import com.zalritor.api.CallBack;
import com.zalritor.utils.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.dawson.promosaic.MosaicView;

import org.melvevan.huipiao.widget.FLActivity;

public class PhotoSmearActivity extends FLActivity {
	
	/**
	 * Null until an image pick succeeds. Every action handler checks it before touching the mosaic
	 * view.
	 */
	public Bitmap sourceBitmap=null;
	
	/**
	 * The width button currently highlighted. lineSelect makes it transparent before highlighting
	 * the newly tapped one.
	 */
	public Button selectedLineButton=null;
	
	/**
	 * Filled in onCreate and used to turn the dp widths in the button tags into pixels.
	 */
	public DisplayMetrics dm; 
	
    //选图
    public CallBack imageCallBack = new CallBack() {
		// Runs after a camera or gallery pick. The picked bitmap arrives through getExtra, but the
		// mosaic view is given the fixed path tmp_upload.jpg in external storage, not the bitmap
		// itself.
		@Override
		public void onSuccess(String code) {
			sourceBitmap = (Bitmap) this.getExtra();
			
			//涂抹模块重设源路径
			String srcImgPath=Environment.getExternalStorageDirectory()+"/"+ "tmp_upload.jpg";
			mosaicView.setSrcPath(srcImgPath);
		}
	};
	
	public String className = "PhotoSmearActivity";
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// TAG is assigned before super.onCreate, so it already holds this class's name while the
		// base onCreate runs.
		this.TAG = this.getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_smear);	
		
		dm = new DisplayMetrics();
        // This must run before ensureUi and any width click, because both multiply by dm.density.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		// Order matters: bindListener and ensureUi dereference the views that linkUiVar assigns.
		this.linkUiVar();
		this.bindListener();
		this.ensureUi();
	}
	
	@Override
	public void linkUiVar() {
		backButton = (ImageButton) this.findViewById(R.id.navbar_back);
		shareText = (TextView) this.findViewById(R.id.navbar_share);
		
		imageContainer = (LinearLayout) this.findViewById(R.id.imageContainer);
		
		mosaicView = (MosaicView) this.findViewById(R.id.iv_content);
		
		lineColorButton = (Button) this.findViewById(R.id.btnLineColor);
		lineThinButton = (Button) this.findViewById(R.id.btnLineThin);
		// Tags 3, 5 and 7 are stroke widths in dp. lineSelect multiplies them by density, so 5 on
		// a density-2 screen gives 10 px.
		lineThinButton.setTag(3);
		lineMiddleButton = (Button) this.findViewById(R.id.btnLineMiddle);
		lineMiddleButton.setTag(5);
		lineThickButton = (Button) this.findViewById(R.id.btnLineThick);
		lineThickButton.setTag(7);
		
		colorSelectLayout = (LinearLayout) this.findViewById(R.id.llayoutColorSelect);
		// The palette starts hidden; lineColorButton opens it.
		colorSelectLayout.setVisibility(View.GONE);
		
		colorButton01 = (Button) this.findViewById(R.id.btnColor01);
		// Each color button's tag is its index in colors, 0 to 17 in grid order, so btnColor23
		// with tag 14 maps to the third entry of the third row.
		colorButton01.setTag(0);
		colorButton02 = (Button) this.findViewById(R.id.btnColor02);
		colorButton02.setTag(1);
		colorButton03 = (Button) this.findViewById(R.id.btnColor03);
		colorButton03.setTag(2);
		colorButton04 = (Button) this.findViewById(R.id.btnColor04);
		colorButton04.setTag(3);
		colorButton05 = (Button) this.findViewById(R.id.btnColor05);
		colorButton05.setTag(4);
		colorButton06 = (Button) this.findViewById(R.id.btnColor06);
		colorButton06.setTag(5);
		colorButton11 = (Button) this.findViewById(R.id.btnColor11);
		colorButton11.setTag(6);
		colorButton12 = (Button) this.findViewById(R.id.btnColor12);
		colorButton12.setTag(7);
		colorButton13 = (Button) this.findViewById(R.id.btnColor13);
		colorButton13.setTag(8);
		colorButton14 = (Button) this.findViewById(R.id.btnColor14);
		colorButton14.setTag(9);
		colorButton15 = (Button) this.findViewById(R.id.btnColor15);
		colorButton15.setTag(10);
		colorButton16 = (Button) this.findViewById(R.id.btnColor16);
		colorButton16.setTag(11);
		colorButton21 = (Button) this.findViewById(R.id.btnColor21);
		colorButton21.setTag(12);
		colorButton22 = (Button) this.findViewById(R.id.btnColor22);
		colorButton22.setTag(13);
		colorButton23 = (Button) this.findViewById(R.id.btnColor23);
		colorButton23.setTag(14);
		colorButton24 = (Button) this.findViewById(R.id.btnColor24);
		colorButton24.setTag(15);
		colorButton25 = (Button) this.findViewById(R.id.btnColor25);
		colorButton25.setTag(16);
		colorButton26 = (Button) this.findViewById(R.id.btnColor26);
		colorButton26.setTag(17);
		
		getImageLayout = (LinearLayout) this.findViewById(R.id.llayoutGetImage);
		// Hidden here, but ensureUi shows it again at the end of onCreate.
		getImageLayout.setVisibility(View.GONE);
		
		cameraButton = (Button) this.findViewById(R.id.btnImageByCamera);
		galleryButton = (Button) this.findViewById(R.id.btnImageByGallery);
		cancelImageButton = (Button) this.findViewById(R.id.btnImageCancel);
		
		rotateButton = (Button) findViewById(R.id.btnRotate);
		photoButton = (Button) findViewById(R.id.btnPhoto);
		resetButton = (Button) findViewById(R.id.btnReset);
		saveButton = (Button) findViewById(R.id.btnSave);
	}


	@Override
	public void bindListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoSmearActivity.this.finish();
			}
		});
		shareText.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
	   			// Sharing does nothing until an image has been loaded.
	   			if (sourceBitmap == null) {
	   				return;
	   			}
	   			// The painted result from the view is shared, not the untouched sourceBitmap.
	   			Bitmap outbmp=mosaicView.getBitmap();
	   			
				// The share link is read from mApp.setting when it is loaded.
				showShare("分享票面","分享票面", mApp.setting == null ? null : mApp.setting.android_share_url, outbmp);
			}
		});

		View.OnClickListener lineSelect = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only one width button stays highlighted, because the previous one is made
				// transparent first.
				if (selectedLineButton != null) {
					int tranColor = Color.parseColor("#00ffffff");//设置完全透明背景色
					selectedLineButton.setBackgroundColor(tranColor);
				}

                selectedLineButton=(Button) v;
				selectedLineButton.setBackgroundResource(R.drawable.btn_toolbar_bg_o);
				mosaicView.resave();
				// The tag is unboxed, multiplied by density and truncated: tag 3 at density 1.5
				// gives 4.5, which becomes 4 px.
				mosaicView.setPathWidth((int) ((int)v.getTag()*dm.density));
			}
		};
		lineThinButton.setOnClickListener(lineSelect);
		lineMiddleButton.setOnClickListener(lineSelect);
		lineThickButton.setOnClickListener(lineSelect);
		
		lineColorButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Tapping the palette's own background, through the listener below, closes it
				// without changing the color.
				colorSelectLayout.setVisibility(View.VISIBLE);
			}
		});
		
		colorSelectLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				colorSelectLayout.setVisibility(View.GONE);
			}
		});
		View.OnClickListener colorSelect=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag indexes colors directly, so every color button tag must stay within 0 to
				// 17.
				int colorIndex=(int) v.getTag();
				// A color pick sets the color of the strokes that follow, and lineColorButton shows it.
				lineColorButton.setBackgroundColor(colors[colorIndex]);
				mosaicView.setMosaicColor(colors[colorIndex]);
				
				// Picking a color also closes the palette.
				colorSelectLayout.setVisibility(View.GONE);
			}
		};
		colorButton01.setOnClickListener(colorSelect);
		colorButton02.setOnClickListener(colorSelect);
		colorButton03.setOnClickListener(colorSelect);
		colorButton04.setOnClickListener(colorSelect);
		colorButton05.setOnClickListener(colorSelect);
		colorButton06.setOnClickListener(colorSelect);
		
		colorButton11.setOnClickListener(colorSelect);
		colorButton12.setOnClickListener(colorSelect);
		colorButton13.setOnClickListener(colorSelect);
		colorButton14.setOnClickListener(colorSelect);
		colorButton15.setOnClickListener(colorSelect);
		colorButton16.setOnClickListener(colorSelect);
		
		colorButton21.setOnClickListener(colorSelect);
		colorButton22.setOnClickListener(colorSelect);
		colorButton23.setOnClickListener(colorSelect);
		colorButton24.setOnClickListener(colorSelect);
		colorButton25.setOnClickListener(colorSelect);
		colorButton26.setOnClickListener(colorSelect);
		
		photoButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the camera, gallery and cancel panel. Tapping the panel's background or
				// Cancel hides it again.
				getImageLayout.setVisibility(View.VISIBLE);
			}
		});
		
		getImageLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				getImageLayout.setVisibility(View.GONE);
			}
		});
		cancelImageButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				getImageLayout.setVisibility(View.GONE);
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The panel is hidden right after the pick starts. The result arrives later
				// through imageCallBack.
				startCameraIntent(imageCallBack);
				getImageLayout.setVisibility(View.GONE);
			}
		});
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGalleryIntent(imageCallBack);
				getImageLayout.setVisibility(View.GONE);
			}
		});
		
		rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		   		// Rotate and reset are ignored until an image has been loaded.
		   		if (sourceBitmap==null) {
		   			return;
		   		}
				mosaicView.rotate();
			}
		});
		
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		   		if (sourceBitmap==null) {
		   			return;
		   		}
				mosaicView.resetAll();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
		   		if (sourceBitmap==null) {
		   			return;
		   		}
		   		//填写输出文件名相关参数
		    	SimpleDateFormat dateFormat = new SimpleDateFormat("'HuiPiao_'yyyy-MM-dd_HH-mm-ss.S'.png'");
		    	// Quoted parts of the pattern are literal, so the name is HuiPiao_, then the date,
		    	// the time to the second, a dot and the unpadded milliseconds (S), ending in .png.
		    	String fileName = dateFormat.format(new Date());
				// Saved images go to the shared public Pictures directory, not to app-private
				// storage.
				File outFile=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),fileName);
		   		
				//保存生成图
		   		mosaicView.setOutPath(outFile.getAbsolutePath());
		   		
				// The output path is set just before save, so each save writes a new timestamped
				// file. save's boolean result chooses between a toast with the path and a failure
				// alert.
				if (mosaicView.save()) {
					showMessage("己保存至:"+outFile.getAbsolutePath());	
				}else{
					showAlert("保存失败");
				}
			}
		});
	}
	

	@Override
	public void ensureUi() {
		// The middle button starts selected to match the 5 dp width set below; only the thin and
		// thick buttons are made transparent.
		selectedLineButton=lineMiddleButton;
		
		int tranColor = Color.parseColor("#00ffffff");//设置完全透明背景色
		lineThinButton.setBackgroundColor(tranColor);
		lineThickButton.setBackgroundColor(tranColor);
		
		// 5 matches lineMiddleButton's tag, so the starting width and the highlighted button
		// agree.
		mosaicView.setPathWidth((int)(5*dm.density));
		
		// The image-source panel is open on start so the user picks a photo first.
		getImageLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 *   以图为中心，计算图片在容器内的高宽
	 * @param bitmap  传空时为 选择控件原有的 bitmap
	 */
	public void resetImageView2(Bitmap bitmap) {
		
		// A null argument falls back to sourceBitmap, and the method returns if neither is set.
		if (bitmap==null) {
			bitmap = sourceBitmap;
			if(bitmap==null) {
				return;
			}
		}
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();

		double containerWidth = imageContainer.getWidth();
		double containerHeight = imageContainer.getHeight();
		
		String containerWidthLog = "containerWidth:" + containerWidth;
		String containerHeightLog = "containerHeightt:" + containerHeight;
		
		double containerScale = containerWidth / containerHeight;
		
		String containerScaleLog = "containerScale:" + containerScale;
		
		
		double bitmapWidth=bitmap.getWidth();
		double bitmapHeight=bitmap.getHeight();
		
		String bitmapWidthLog = "bitmapWidth:" + bitmapWidth;
		String bitmapHeightLog = "bitmapHeight:" + bitmapHeight;
		
		double bitmapScale = bitmapWidth / bitmapHeight;
		
		String bitmapScaleLog = "bitmapScale:" + bitmapScale;
		
		double width;
		double height;
		
		// Fits the bitmap inside the container while keeping its aspect ratio. A relatively wider
		// image fills the width, and any other fills the height. For example, a 1000x800 container
		// (ratio 1.25) and a 4000x2000 bitmap (ratio 2.0) give width 1000 and height
		// 1000*2000/4000 = 500.
		if (bitmapScale > containerScale) {
			width = containerWidth;
			height = (width * bitmapHeight) / bitmapWidth;
		} else {
			height = containerHeight;
			width = (bitmapWidth * height) / bitmapHeight;
		}

		String widthLog = "width:" + width;
		String heightLog = "height:" + height;
		String ratioLog = "width/height:" +(width*1.0)/(1.0*height);
		
		LinearLayout.LayoutParams linearParams = 
			    new LinearLayout.LayoutParams((int)width, (int)height);
		
	}
	
	/**
	 * 执行分享
	 * 
	 * @param shareTitle
	 *            分享标题
	 * @param shareDescription
	 *            分享描述
	 * @param shareLink
	 *            分享链接
	 * @param shareBitmap
	 *            分享图片
	 */
	public void showShare(String shareTitle, String shareDescription, String shareLink, Bitmap shareBitmap) {
		
		// ShareSDK is initialised on every share call, before the dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		//有图片时才设置图片路径
		if (shareBitmap != null) {
			// Each share overwrites the same fixed tmp_upload_share.jpg, and that file path, not
			// the bitmap, is handed to the dialog.
			String filePath=Environment.getExternalStorageDirectory()+"/"+ "tmp_upload_share.jpg";
			
			//选择的图片保存到本地
			ImageUtils.compressAndSaveBitmap(shareBitmap, filePath);
			
			oks.setImagePath(filePath);
			
		}

		// 启动分享

		oks.addHiddenPlatform(QZone.NAME);

		oks.show(this);
		
	}
	
	public MosaicView mosaicView;
	
	public LinearLayout imageContainer;
	
	public Button lineColorButton;
	
	public Button lineThinButton;
	public Button lineMiddleButton;
	public Button lineThickButton;
		
	public Button colorButton01;
	public Button colorButton02;
	public Button colorButton03;
	public Button colorButton04;
	public Button colorButton05;
	public Button colorButton06;
	public Button colorButton11;
	public Button colorButton12;
	public Button colorButton13;
	public Button colorButton14;
	public Button colorButton15;
	public Button colorButton16;
	public Button colorButton21;
	public Button colorButton22;
	public Button colorButton23;
	public Button colorButton24;
	public Button colorButton25;
	public Button colorButton26;
	
	public LinearLayout colorSelectLayout;
	
	/**
	 * Eighteen colors laid out as three rows of six to match the three rows of color buttons, so a
	 * button's index is row*6 + column.
	 */
	public static int[] colors=new int[]{
		                    Color.parseColor("#ff0000"),Color.parseColor("#ffcc00"),Color.parseColor("#33cc33"),
		                    Color.parseColor("#009999"),Color.parseColor("#3333ff"),Color.parseColor("#cc00cc"),
		         
		                    Color.parseColor("#ffcccc"),Color.parseColor("#ffffcc"),Color.parseColor("#99ff99"),
		                    Color.parseColor("#66ffff"),Color.parseColor("#9999ff"),Color.parseColor("#ff99cc"),
		                    
		                    Color.parseColor("#d6d6d6"),Color.parseColor("#c0c0c0"),Color.parseColor("#a9a9a9"),
		                    Color.parseColor("#929292"),Color.parseColor("#797979"),Color.parseColor("#5f5f5f")
	};
	
	public LinearLayout getImageLayout;
	
	public Button cameraButton;
	public Button galleryButton;
	public Button cancelImageButton;
	
	public Button rotateButton;
	public Button photoButton;
	public Button resetButton;
	public Button saveButton;
	
	public ImageButton backButton;
	public TextView shareText;
}
