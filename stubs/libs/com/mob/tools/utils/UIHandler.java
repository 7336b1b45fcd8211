// Stand-in for ShareSDK's tools (com.mob.tools.utils): delivers a message to a callback on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		Message msg = new Message();
		msg.what = what;
		return sendMessage(msg, callback);
	}

	public static boolean sendMessage(Message msg, final Handler.Callback callback) {
		final Message copy = Message.obtain(msg);
		return new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.handleMessage(copy);
			}
		});
	}
}
