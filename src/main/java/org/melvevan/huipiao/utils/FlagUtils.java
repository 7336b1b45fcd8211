/*
 * Keeps a capped list of string flags as a JSON array in SharedPreferences under a caller-given
 * key, using Gson. getFlags decodes it and treats a missing, empty or malformed value as an empty
 * list. putFlags prepends new entries and writes the list back with a blocking commit.
 */
package org.melvevan.huipiao.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FlagUtils {
	public static int maxLen = 20;

	public static void clearFlags(String FLAGS, SharedPreferences mBuffer){
		mBuffer.edit().remove(FLAGS).commit();
	}
	public static ArrayList<String> getFlags(String FLAGS, SharedPreferences mBuffer) {
		ArrayList<String> flags = null;
		String values = mBuffer.getString(FLAGS, null);
		Gson gson = new Gson();			
		Type type = new TypeToken<ArrayList<String>>() {}.getType();
		if (!TextUtils.isEmpty(values)) {
			try {			
				flags = gson.fromJson(values, type);		
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		if (flags == null) {
			flags = new ArrayList<String>();
		}else{
			// Only the first maxLen entries are returned, and these are the newest because
			// putFlags inserts at index 0. For example, 25 stored flags give the 20 most recently
			// added.
			if (flags.size()>maxLen){
				ArrayList<String> temps = new ArrayList<String>();
				for (int i = 0; i < maxLen; i++) {
					temps.add(flags.get(i));
				}
				return temps;
			}
		}
		return flags;
	}
	public static boolean inFlags(String FLAGS, String flag, SharedPreferences mBuffer) {
		ArrayList<String> temps = getFlags(FLAGS,mBuffer);
		return temps.contains(flag)?true:false;
	}
	public static void putFlags(String FLAGS, String flag, SharedPreferences mBuffer) {
		// Only flags exactly 16 characters long after trimming are stored; any other flag is
		// silently ignored.
		if (flag.trim().length()!=16){
			return;
		}
		ArrayList<String> flags = getFlags(FLAGS,mBuffer);		
		if (!flags.contains(flag)) {
			flags.add(0, flag);
		}
		Gson gson = new Gson();	
		String values = gson.toJson(flags);	
		mBuffer.edit().putString(FLAGS, values).commit();
	}
}
