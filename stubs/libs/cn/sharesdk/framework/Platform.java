// Stand-in for ShareSDK (cn.sharesdk.framework): a sign-in platform that authorizes only an identity set on it.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * No sign-in service is reached. authorize() ends, on the main thread, in onComplete only when a
 * test or a run has set a user id (and name) on getDb(); otherwise in onError. A completed
 * authorization stores a token, which makes the platform valid until removeAccount().
 */
public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;

	private final PlatformDb db;
	private PlatformActionListener listener;

	public Platform(Context context) {
		db = new PlatformDb(context, getName());
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(db.getToken()) && !TextUtils.isEmpty(db.getUserId());
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (TextUtils.isEmpty(db.getUserId())) {
					listener.onError(Platform.this, ACTION_AUTHORIZING,
							new Throwable("no identity is set for " + getName()));
					return;
				}
				// The token is a random UUID made locally, whereas ShareSDK obtains it from the
				// platform's own sign-in.
				db.put("token", UUID.randomUUID().toString());
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("userId", db.getUserId());
				res.put("userName", db.getUserName());
				listener.onComplete(Platform.this, ACTION_AUTHORIZING, res);
			}
		});
	}

	public void removeAccount() {
		db.clear();
	}

	public static class ShareParams {
		private int shareType;

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
