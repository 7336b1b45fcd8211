package org.melvevan.huipiao.utils;

import com.loopj.android.http.RequestParams;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Rebuilds a url with the listed bookkeeping parameters removed from its query.
 */
public class CRequest {
	public static Set<String> ignoredParams = new HashSet<String>(Arrays.asList("api", "device", "ver", "deviceid", "token"));

	/**
	 * find the query from url and collect every keyword=value that is not ignored
	 * 
	 * @param url
	 *            requesting url
	 * @return path with the filtered query
	 */
	public static String URLRequest(String url) {
		// Path and query come back lowercased. A url with no '?' returns null. Pairs without a
		// value are dropped, and "a=b=c" keeps only "b".
		String key;
		RequestParams params = new RequestParams();
		String ret =  getPath(url);
		String query = getQuery(url);
		if(query==null) return ret;
		String[] list = query.split( "[&]" );
		String[] subList;
		for( String item: list ) {
			subList = item.split( "[=]" );
			if( subList.length > 1) {
				key = subList[0];  
				if( !CRequest.ignoredParams.contains(key)) {
					params.put(subList[0], subList[1]);
				}
			}
		}   
		return ret + "?" + params.toString();
	}

	/**
	 * get the Query from URL
	 * 
	 * @param url
	 *            requesting url
	 * @return Query
	 */
	public static String getQuery(String url) {
		// Only the text between the first and second '?' is returned; anything after a second '?'
		// is lost.
		url = url.trim().toLowerCase();
		String[] list = url.split( "[?]" );
		return (url.length()>1)&&(list.length > 1)? list[1]: null;
	}

	/**
	 * get the Path from URL
	 * 
	 * @param url
	 *            requesting url
	 * @return Path
	 */
	public static String getPath(String url) {
		url = url.trim().toLowerCase();
		String[] list = url.split( "[?]" );
		return (url.length()>0)&&(list.length > 1)? list[0]: null;
	}
}
