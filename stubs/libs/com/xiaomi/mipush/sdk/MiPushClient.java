// Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk): registration and push state kept on the device, no push server.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/**
 * registerPush makes a registration id once per install and delivers the register result to the
 * app's manifest-declared PushMessageReceiver; the account and the paused flag are kept in
 * preferences.
 */
public class MiPushClient {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
	}

	public static void registerPush(Context context, String appId, String appKey) {
		SharedPreferences prefs = prefs(context);
		String regId = prefs.getString("regId", null);
		if (regId == null) {
			regId = UUID.randomUUID().toString().replace("-", "");
			// Only the app id is stored and the app key is ignored, so nothing checks the pair the
			// way MiPush registration does.
			prefs.edit().putString("regId", regId).putString("appId", appId).commit();
		}
		// Every call here reports result code 0, which means success, and the same stored id,
		// whereas MiPush's register can fail with a non-zero code.
		deliver(context, PushMessageReceiver.KIND_REGISTER,
				new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, null));
	}

	public static void setUserAccount(Context context, String userAccount, String category) {
		prefs(context).edit().putString("account", userAccount).commit();
		deliver(context, PushMessageReceiver.KIND_COMMAND,
				new MiPushCommandMessage("set-account", Collections.singletonList(userAccount), 0L, null));
	}

	public static void resumePush(Context context, String category) {
		prefs(context).edit().putBoolean("paused", false).commit();
	}

	public static void pausePush(Context context, String category) {
		prefs(context).edit().putBoolean("paused", true).commit();
	}

	static boolean isPaused(Context context) {
		return prefs(context).getBoolean("paused", false);
	}

	private static void deliver(Context context, String kind, Serializable message) {
		Intent intent = new Intent(PushMessageReceiver.ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
		intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
