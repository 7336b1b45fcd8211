/*
 * For the Wechat platform only, sets share type 11 on the outgoing parameters; other platforms
 * keep their defaults.
 */
package org.melvevan.huipiao.widget;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if (Wechat.NAME.equals(platform.getName())) {
			paramsToShare.setShareType(11);
		}
	}
}
