/*
 * Turns push-SDK callbacks into app actions. A tapped notification's JSON content is parsed with
 * Gson into PushDat, and handlePushDat routes it to the web page, the risk monitor page, or
 * LoadingActivity as the fallback. A newly arrived "news" notification only sends an unread-icon
 * broadcast. A successful registration stores the returned id in mRegId. If a user id is saved in
 * the default preferences, it also binds that account, resumes push and broadcasts the id. Each
 * callback stands alone, and mRegId is the only state they share.
 */
package org.melvevan.huipiao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.melvevan.huipiao.LoadingActivity;
import org.melvevan.huipiao.RiskViewActivity;
import org.melvevan.huipiao.keepclass.WebActivity;
import org.melvevan.huipiao.types.PushDat;

public class MiPushMessageReceiver extends PushMessageReceiver {
	public String logTag = "MiPushMessageReceiver";
	public String mRegId;

	@SuppressLint("SimpleDateFormat")
	public static String getSimpleDate() {
		SimpleDateFormat format = new SimpleDateFormat(
				"MM-dd HH:mm:ss");
		return format.format(new Date());
	}
	
	/**
	 * The receiver has no activity of its own, so it launches from the application context, and
	 * that launch needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public final void openLoadingActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), LoadingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
	
	public final void handlePushDat(Context context, PushDat dat) {
		// The action is matched case-insensitively, so "NEWS" routes the same as "news". Because
		// the literal is the receiver of equalsIgnoreCase, a null action gives false and falls
		// through to LoadingActivity.
		if ("news".equalsIgnoreCase(dat.action)) {
			// 打开webView页面，并且导航到指定网址
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(), WebActivity.class); // 明确指定Activity归属
			// For news, data is taken as the page address WebActivity opens.
			intent.putExtra("url", dat.data);
			intent.putExtra("title", "汇票助手");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		} else if ("monitor".equalsIgnoreCase(dat.action)) {
			// 打开风险流程监控页面
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(),
					RiskViewActivity.class); // 明确指定Activity归属
			// For monitor, data carries the bill id, passed under the "billid" extra.
			intent.putExtra("billid", dat.data);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		} else {
			openLoadingActivity(context);
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Takes the first argument, or null when the list is null or empty. A successful register
		// with no arguments therefore sets mRegId to null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		if ("register".equals(command)) {
			// Only result code 0 counts as success. On any other code, mRegId keeps its earlier
			// value.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			message.getResultCode();
		} else if ("unset-alias".equals(command)) {
			message.getResultCode();
		} else if ("set-account".equals(command)) {
			message.getResultCode();
		} else if ("unset-account".equals(command)) {
			message.getResultCode();
		} else if ("subscribe-topic".equals(command)) {
			message.getResultCode();
		} else if ("unsubscibe-topic".equals(command)) {
			message.getResultCode();
		} else if ("accept-time".equals(command)) {
			message.getResultCode();
		} else {
			message.getReason();
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		Gson gson = new Gson();
		try {
			// Null content parses to null and returns early. Malformed JSON is caught and printed,
			// so a bad payload never throws out of the callback.
			PushDat dat = gson.fromJson(message.getContent(), PushDat.class);
			if (dat == null) {
				return;
			}
			if ("news".equalsIgnoreCase(dat.action)) {
            	Intent intentIcon = new Intent();
                // Only news arrivals announce anything. The implicit broadcast carries a single
                // true unread-news flag.
                intentIcon.setAction("action.huipiao.icon.update");
                intentIcon.putExtra("action.huipiao.icon.update.unreadnews", true);
                context.sendBroadcast(intentIcon);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		Gson gson = new Gson();
		// dat stays null when parsing fails. A tap on an unreadable notification still opens the
		// app through LoadingActivity instead of doing nothing.
		PushDat dat = null;
		try {
			dat = gson.fromJson(message.getContent(), PushDat.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if (dat != null) {
			handlePushDat(context, dat);
		} else {
			openLoadingActivity(context);
		}
	}

	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		if (!TextUtils.isEmpty(message.getTopic())) {
		} else if (!TextUtils.isEmpty(message.getAlias())) {
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				// Account binding waits for a saved local.uid. Without one, registration only
				// records mRegId and sends no broadcast.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				String userId = preferences.getString("local.uid", null);
				if (!TextUtils.isEmpty(userId)) {
					// The saved user id becomes the push account, and resumePush follows so
					// delivery is switched on for it.
					MiPushClient.setUserAccount(context, userId, null);
					MiPushClient.resumePush(context, null);
					// 向其他应用发送广播, 表示本次绑定成功
					Intent intent = new Intent().setAction("broadcast.onbindpush");
		            // Sends the fresh registration id to any receiver of broadcast.onbindpush.
		            intent.putExtra("intent.push.mi_reg_id", mRegId);
					context.sendBroadcast(intent);
				}
			}
		}
	}
}
