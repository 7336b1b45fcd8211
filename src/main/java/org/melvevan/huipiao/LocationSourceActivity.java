/*
 * Shows a map around the device's position and draws nearby points fetched from the server as
 * tappable markers. setupMap registers the activity as the map's location source, so the map calls
 * activate, which starts a high-accuracy location client. The first good fix moves the map's
 * own-location dot, requests nearby data through Api and then stops location. Later camera moves
 * of more than 3000 m request data again, and both paths share one callback that turns the JSON
 * reply into markers. The share button opens a share dialog with an extra button that sends a
 * WeChat mini-program message.
 */
package org.melvevan.huipiao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalritor.api.CallBack;
import com.zalritor.utils.ImageUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.types.MapResponse;
import org.melvevan.huipiao.types.PoiType;
import org.melvevan.huipiao.widget.FLActivity;

public class LocationSourceActivity extends FLActivity implements AMapLocationListener,AMap.OnCameraChangeListener,AMap.OnMarkerClickListener, LocationSource {
	/**
	 * Taken once from mapView in initMap; showMarkers checks it for null before drawing.
	 */
	private AMap aMap;
	private MapView mapView;
	/**
	 * Supplied by the map in activate and cleared in deactivate, so fixes that arrive after
	 * stopping are not forwarded.
	 */
	private LocationSource.OnLocationChangedListener locationChangedListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private Button myMarkerButton = null;
	private boolean locationFetched = false;
	/**
	 * Center used for the last camera-driven request; null makes the first settled camera position
	 * always trigger a load.
	 */
	private LatLng lastCenter = null;
	private IWXAPI wxApi;
	
	/**
	 * Both request paths use this callback. Success hides the loading layout, parses the reply
	 * into MapResponse and redraws the markers. A JsonSyntaxException is only printed, so the
	 * markers already on the map stay.
	 */
	CallBack callback = new CallBack() {
		public void onSuccess(String t) {
			LocationSourceActivity.this.dismissLoadingLayout();
			Gson gson = new Gson();
			try {
				MapResponse resp = gson.fromJson(t, MapResponse.class);
				ArrayList<PoiType> points = resp.data;
				showMarkers(points);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(String message) {
			super.onFailure(message);
			LocationSourceActivity.this.dismissLoadingLayout();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationsource_activity);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must be created here, before initMap calls getMap. It also needs each later
		// lifecycle call forwarded, as the overrides below do.
		mapView.onCreate(savedInstanceState);
		initMap();
		
		ImageButton btn = (ImageButton)this.findViewById(R.id.navbar_back);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		this.myMarkerButton = (Button)this.findViewById(R.id.btnMyMarker);
		myMarkerButton.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				// The page opens only when settings are loaded and the URL is non-empty; otherwise
				// the tap does nothing.
				if (LocationSourceActivity.this.mApp.setting != null && !TextUtils.isEmpty(LocationSourceActivity.this.mApp.setting.agent_map_update_url)) {
					String url = LocationSourceActivity.this.mApp.setting.agent_map_update_url;
					Log.e(TAG,url);
					LocationSourceActivity.this.openWebPage(url, "标记我的宣传页", false);
				}
			}
		});
		// Kept in a field so the share dialog's custom button can send through it.
		this.wxApi = WXAPIFactory.createWXAPI(this.mActivity, "WX_APP_ID_PLACEHOLDER");
		
		
		ImageButton shareButton = (ImageButton)this.findViewById(R.id.navbar_share);
		shareButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			    final OnekeyShare oks = new OnekeyShare();
			    oks.setText("拉近票友距离，助力票据流通 https://m.app.example/agentmap.php");
			    
			    oks.setTitle("汇票助手");

				oks.setTitleUrl("https://m.app.example/agentmap.php");

				oks.setSite("汇票助手");
				oks.setUrl("https://m.app.example/agentmap.php");
				
				oks.setSilent(false);
				oks.setDialogMode();
				
				// Decoded on each share tap. The same bitmap is the custom button's icon and,
				// scaled down, the message thumbnail.
				final Bitmap logo = BitmapFactory.decodeResource(LocationSourceActivity.this.mContext.getResources(), R.drawable.ic_launcher);
				String label = "分享小程序";
				// 自定义按钮：以微信小程序消息的形式分享
				View.OnClickListener listener = new View.OnClickListener() {
					public void onClick(View v) {
						WXMiniProgramObject miniObj = new WXMiniProgramObject();
						miniObj.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
						miniObj.webpageUrl = "https://m.app.example/agentmap.php";
						miniObj.path = "pages/map/map?share=1";

						WXMediaMessage msg = new WXMediaMessage(miniObj);
						msg.title = "汇票小助手-拉近票友距离，助力票据流通";
						Bitmap thumbBmp = Bitmap.createScaledBitmap(logo, 120, 120, true);
						msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// buildTransactionId appends the current time, so repeated shares get
						// distinct ids.
						req.transaction = buildTransactionId("webpage"); // transaction字段用于唯一标识一个请求
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;//分享给好友
						wxApi.sendReq(req);
					}
				};
				oks.setCustomerLogo(logo, label, listener);
								
				oks.show(LocationSourceActivity.this.getBaseContext()); // 使用 sdk 中的 OnekeyShare 类的 show() 方法，传入 context
			}
			
		});		
	} 

	/**
	 * Example: type "webpage" at time 12345 ms gives "webpage12345". A null type gives just
	 * "12345".
	 */
	private String buildTransactionId(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}	
	

	/**
	 * An empty URL opens nothing. The share flag is put only when true, so WebActivity sees it
	 * absent otherwise.
	 */
	private void openWebPage(String url, String title, boolean showShareButton) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent();
			intent.setClass(this.mActivity, WebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			if (showShareButton) {
				intent.putExtra("showShareButton", true);
			}
			this.mActivity.startActivity(intent);
		}
	}	
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The object is the PoiType attached in showMarkers. Only ids above 0 open a page, and
		// returning true consumes every click.
		Object obj = marker.getObject();
		if (obj != null) {
			PoiType poi = (PoiType) obj;
			if (poi != null && poi.id > 0) {
				String url = "https://m.app.example/promo.php?id="+poi.id;
				this.openWebPage(url, poi.agent_name, false);
			}
		}
		return true;
	} 

	private void showMarkers(ArrayList<PoiType> points) {
		if (aMap == null)
			return;
		// Clearing first means each response replaces the previous markers instead of adding to
		// them.
		aMap.clear();
		for (int i = 0; i < points.size(); i++ ) {
			PoiType poi = points.get(i);
			
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(poi.lat,poi.lng));
			markerOptions.title(poi.agent_name);
			markerOptions.draggable(false);
			// Icon by type and trust: type 1 with trust 1 gives marker3, type 1 otherwise gives
			// marker1. Any other type gives marker4 with trust 1 and marker2 otherwise.
			int imageId = 0;
			if (poi.type == 1) {
				if (poi.trust == 1)  {
					imageId = R.drawable.map_marker3;
				} else {
					imageId = R.drawable.map_marker1;
				}
			} else {
				if (poi.trust == 1)  {
					imageId = R.drawable.map_marker4;
				} else {
					imageId = R.drawable.map_marker2;
				}
			}
			if (imageId > 0) {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(imageId));
			}
			Marker m = aMap.addMarker(markerOptions);
			// Attaches the POI so onMarkerClick can read its id and name.
			m.setObject(poi);
			// The check runs after the marker is added, so the loop stops once index 101 is drawn,
			// giving at most 102 markers.
			if (i>100) return;
		}
	}

	private void initMap() {
		// The guard keeps setupMap from re-registering listeners if initMap runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMap();
		}
	}

	private void setupMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));

		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this as the location source makes the map call activate and deactivate once
		// the location layer below is enabled.
		aMap.setLocationSource(this); 
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and releases the location client so no fixes arrive while paused.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (locationChangedListener != null && aLocation != null) {
			if (aLocation != null
					&& aLocation.getErrorCode() == 0) {
				// Forwarding the fix is what moves the map's own-location dot.
				locationChangedListener.onLocationChanged(aLocation);// 显示系统小蓝点
				String latitude = aLocation.getLatitude() + "";
				String longitude = aLocation.getLongitude() + "";
					
				this.showLoadingLayout("加载周边数据");
				Api api = new Api(callback);
				// Coordinates are passed as decimal strings.
				api.map(latitude, longitude);
				
				// 只定位一次，拿到位置后即停止定位
				this.locationFetched = true;
				// One-shot: the client is destroyed after the first successful fix.
				this.deactivate();
					
			} else {
				// Failed fixes are only logged and the client keeps running, so a later fix can
				// still succeed.
				String errText = "定位失败," + aLocation.getErrorCode() + ": "
						+ aLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationChangedListener = listener;
		// A client is built only when none exists, so a repeated activate just swaps the listener.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			// The client is destroyed rather than paused. Nulling it lets the next activate build
			// a fresh one.
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		// 地图中心移动超过 3000 米时重新加载周边数据
		boolean trigger = false;
		// Distance is measured from the last requested center, not the previous camera position.
		// Example: two pans of 2000 m each do nothing, then together exceed 3000 m and trigger a
		// load. Unlike the location path, this path shows no loading layout.
		if (lastCenter == null) {
			trigger = true;
		} else {
			float dist = AMapUtils.calculateLineDistance(lastCenter, arg0.target);
			if (dist > 3000.0f) trigger = true;
		}
		
		if (trigger) {
			lastCenter = arg0.target;
			String latitude = arg0.target.latitude+"";
			String longitude = arg0.target.longitude+"";
			Api api = new Api(callback);
			api.map(latitude, longitude);
		}
	}

}
