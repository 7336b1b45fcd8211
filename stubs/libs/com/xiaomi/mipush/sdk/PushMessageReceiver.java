// Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk): hands a delivered message or command to the callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast {@link #ACTION} with the extra {@link #EXTRA_KIND} (one of the KIND_
 * values) and the message in {@link #EXTRA_MESSAGE}: a MiPushCommandMessage for the register and
 * command kinds, a MiPushMessage for the others. Messages are dropped while push is paused.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String EXTRA_KIND = "kind";
	public static final String EXTRA_MESSAGE = "message";
	public static final String KIND_REGISTER = "register";
	public static final String KIND_COMMAND = "command";
	public static final String KIND_ARRIVED = "arrived";
	public static final String KIND_CLICKED = "clicked";
	public static final String KIND_PASS_THROUGH = "pass-through";

	@Override
	public void onReceive(Context context, Intent intent) {
		String kind = intent.getStringExtra(EXTRA_KIND);
		Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
		if (message instanceof MiPushCommandMessage) {
			MiPushCommandMessage command = (MiPushCommandMessage) message;
			if (KIND_REGISTER.equals(kind)) {
				onReceiveRegisterResult(context, command);
			}
			onCommandResult(context, command);
		} else if (message instanceof MiPushMessage && !MiPushClient.isPaused(context)) {
			MiPushMessage push = (MiPushMessage) message;
			if (KIND_ARRIVED.equals(kind)) {
				onNotificationMessageArrived(context, push);
			} else if (KIND_CLICKED.equals(kind)) {
				onNotificationMessageClicked(context, push);
			} else if (KIND_PASS_THROUGH.equals(kind)) {
				onReceivePassThroughMessage(context, push);
			}
		}
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
