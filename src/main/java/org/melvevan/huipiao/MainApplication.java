/*
 * Holds process-wide state for the app: one instance set in onCreate, the default
 * SharedPreferences store, and flags that other screens read and write. onCreate must run before
 * any preference helper, because every helper reads the preferences field that onCreate assigns.
 * String settings pass through getPreference and setPreference, which treat an empty string the
 * same as a missing key. Login state, the token and the generated device id are all read from
 * those keys. Startup also sets up crash reporting and the X5 web core, while push registration is
 * a separate call that only acts in the main process.
 */
package org.melvevan.huipiao;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalritor.utils.MD5;
import com.tencent.smtt.sdk.QbSdk;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.melvevan.huipiao.types.IconSetting;
import org.melvevan.huipiao.types.SettingResponse;
import org.melvevan.huipiao.utils.Preferences;

@ReportsCrashes(formUri = "http://203.0.113.10/crash.php", formKey = "")
public class MainApplication extends Application {
	/**
	 * Assigned in onCreate and null before that, so getInstance callers only get a usable object
	 * once the framework has created the Application.
	 */
	public static MainApplication instance;
	public SharedPreferences preferences;
	public SettingResponse setting = null; // 缓存的配置信息
	public boolean needRefreshUser = true;
	public boolean needRefreshQuote = true;
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";

    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

	/**
	 * logout resets this to 0.
	 */
	public int has_calc_permission = 0; // 是否有计算权限，0为未知

	public MainApplication() {
		Preferences.DEBUG.booleanValue();
	}

	public static MainApplication getInstance() {
		return instance;
	}
	
	/**
	 * Looks for this process's pid in the running-process list and returns true only if that
	 * entry's name equals the package name, which is the name of the default process. A secondary
	 * process whose name carries a suffix after the package name fails the match.
	 */
	public final boolean isMainProcess(){
		ActivityManager activityMannager= (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityMannager.getRunningAppProcesses();
		String packageName = getPackageName();
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses){
			if (processInfo.pid == pid  && packageName.equals(processInfo.processName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the JSON list stored under local.home.icon. A missing or empty value yields a new
	 * empty list, and malformed JSON is printed and also yields the empty list created before the
	 * parse.
	 */
	public ArrayList<IconSetting> getIcons(){
		String iconStr = this.getPreference("local.home.icon");
		if (TextUtils.isEmpty(iconStr)) {
			return new ArrayList<IconSetting>();
		}
		Gson gson = new Gson();
		final Type icType = new TypeToken<ArrayList<IconSetting>>() {}.getType();
		ArrayList<IconSetting> list = new ArrayList<>();
		try {
			list = gson.fromJson(iconStr, icType);		
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns the cached id from local.imei when one is set. Otherwise it hashes with MD5 a random
	 * number below 1000000 together with the current time, stores the result and returns it, so
	 * later calls get the same value until the key is removed.
	 */
	public String getImei() {
		String imei = this.preferences.getString("local.imei", null);
		if (!TextUtils.isEmpty(imei)) {
			return imei;
		}
		this.getBaseContext();
		if (TextUtils.isEmpty(imei)) {
			imei = MD5.MD5Encode("random_imei_" + new Random(System.currentTimeMillis()).nextInt(1000000) + "_" + System.currentTimeMillis());
		}
		if (!TextUtils.isEmpty(imei)) {
			this.setPreference("local.imei", imei);
		} else {
			imei = null;
		}
		return imei;
	}
	
	/**
	 * A missing key comes back as -1.
	 */
	public int getIntPreference(String key){
		 return preferences.getInt(key, -1);
	}

	public SharedPreferences getPref() {
		return this.preferences;
	}

	/**
	 * A missing key and an empty stored string both come back as null, so callers only need a null
	 * check.
	 */
	public String getPreference(String key) {
		String result = this.preferences.getString(key, null);
		if (TextUtils.isEmpty(result)) {
			return null;
		} 
		return result;
	}

	public String getToken() {
		String token = this.getPreference("local.token");
		if (!TextUtils.isEmpty(token)) {
			return token;
		} 
		return null;
	}
	
	public void initialMiPush(){
		if (isMainProcess()) {
			MiPushClient.registerPush(this, APP_ID, APP_KEY);		
		}	
	}

	/**
	 * Logged in means local.token is non-empty, so this turns false as soon as logout removes the
	 * token.
	 */
	public boolean isLogged() {
		String u_token = this.getPreference("local.token");
		if (!TextUtils.isEmpty(u_token)) { // 已登录
			return true;
		}
		return false;
	}

	/**
	 * Only the token, the uid and the permission flag are cleared. The cached setting and the
	 * refresh flags keep their values.
	 */
	public void logout() {
		this.removePreference("local.token");
		this.removePreference("local.uid");
		this.has_calc_permission = 0;
	}


	public boolean needUpdate() {
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance and preferences are set first because every helper in this class reads them.
		instance = this;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The setting huipiao.crash_url points the crash reports at another server.
		ACRA.init(this);
		// The form URI is replaced after init and falls back to the annotation's formUri when the
		// system property is unset.
		ACRA.getConfig().setFormUri(System.getProperty("huipiao.crash_url", ACRA.getConfig().formUri()));

		// Both callbacks are empty, so the outcome of X5 initialisation is not acted on here.
		QbSdk.PreInitCallback cbk=new QbSdk.PreInitCallback() {
			@Override
			public void onCoreInitFinished() {
			}
			@Override
			public void onViewInitFinished(boolean b) {
			}
		};
		QbSdk.initX5Environment(getApplicationContext(),  cbk);
	}

	public void removePreference(String key) {
		// commit writes synchronously, so the calling thread waits until the change is stored.
		this.preferences.edit().remove(key).commit();
	}

	/**
	 * A null or empty value removes the key instead of storing "", which keeps this method
	 * consistent with getPreference returning null for both cases.
	 */
	public void setPreference(String key, String value) {
		if (TextUtils.isEmpty(value)) {
			this.preferences.edit().remove(key).commit();			
		} else {
			this.preferences.edit().putString(key, value).commit();
		}
	}
	
	public void setPreference(String key, int value) {
		this.preferences.edit().putInt(key, value).commit();
	}
}
