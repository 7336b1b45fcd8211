// Stand-in for ShareSDK (cn.sharesdk.framework): a platform's stored sign-in data, kept in preferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/** Keys: "userId", "userName", "token" and any other (e.g. "unionid"), each under the platform's name. */
public class PlatformDb {
	private final SharedPreferences prefs;
	private final String name;

	PlatformDb(Context context, String name) {
		this.prefs = context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
		this.name = name;
	}

	public String get(String key) {
		return prefs.getString(name + "." + key, null);
	}

	/** Sets one value; a test or a run sets the identity this way ("userId", "userName"). */
	public void put(String key, String value) {
		prefs.edit().putString(name + "." + key, value).commit();
	}

	public String getUserId() {
		return get("userId");
	}

	public String getUserName() {
		return get("userName");
	}

	public String getToken() {
		return get("token");
	}

	public String getPlatformNname() {
		return name;
	}

	public String exportData() {
		JSONObject data = new JSONObject();
		try {
			for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
				if (e.getKey().startsWith(name + ".")) {
					data.put(e.getKey().substring(name.length() + 1), e.getValue());
				}
			}
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
		return data.toString();
	}

	void clear() {
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith(name + ".")) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
