// Stand-in for ShareSDK (cn.sharesdk.framework): the share and sign-in service's platforms, no service behind them.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** The sign-in platforms: QQ and Wechat; null for any other name or before initSDK. */
	public static Platform getPlatform(String name) {
		if (context == null) {
			return null;
		}
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		}
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		}
		// Any other name, SinaWeibo and QZone included, gives null in this stub, though ShareSDK
		// also gives those platforms.
		return null;
	}

	public static Platform[] getPlatformList() {
		if (context == null) {
			return new Platform[0];
		}
		return new Platform[] { new QQ(context), new Wechat(context) };
	}
}
