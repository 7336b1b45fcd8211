// Stand-in for ShareSDK's Sina Weibo platform (cn.sharesdk.sina.weibo): its name only.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	/**
	 * Here SinaWeibo is not a Platform, unlike ShareSDK's, which extends Platform.
	 */
	public static final String NAME = "SinaWeibo";
}
