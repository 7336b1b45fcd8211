/*
 * Holds one static AsyncHttpClient and the device fields that every get and post adds: api
 * version, platform, app version and device id. get and post write those fields into the caller's
 * params, set the shared timeout, and send to BASE_URL plus the endpoint name. getWebUrl adds the
 * same fields and a token to a page URL.
 */
package org.melvevan.huipiao.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.melvevan.huipiao.MainApplication;

/**
 * 接口访问客户端
 */
public class Client {

    /**
     * Relative endpoint names are appended directly, so this must end with a slash.
     * The setting huipiao.base_url points the app at another server (the one in stubs/).
     */
    public static final String BASE_URL = System.getProperty("huipiao.base_url", "https://api.example/app/v4/");

    /**
     * This single instance serves every request, so a change made to it, such as the timeout, is
     * shared by all of them.
     */
    public static AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443); // http, https ports
    public static String apiVersion = "2.0";
    public static String platform = "Android";
    public static String APPVERSION;
    public static String DEVICEID;
    /**
     * Api.parse broadcasts through this, so it must be assigned before replies arrive.
     */
    public static MainApplication MAINAPP;

    public static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    public static void get(String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        // The common fields are written into the caller's own object, so they stay in an Api's
        // params after the call.
        params.put("api", apiVersion);
        params.put("device", platform);
        params.put("ver", APPVERSION);
        params.put("deviceid", DEVICEID);
        // The timeout is set on the shared client before each request: 10000 ms here and 20000 ms
        // in post.
        httpClient.setTimeout(10000);

        final String absoluteUrl = getAbsoluteUrl(url);

        httpClient.get(absoluteUrl, params, responseHandler);
    }

    /**
     * 获取带有访问参数的url （用于webview页面）
     * @param baseUrl
     * @param token
     * @return
     */
    public static String getWebUrl(String baseUrl, String token){
        RequestParams params = new RequestParams();
        params.put("api", apiVersion);
        params.put("device", platform);
        params.put("ver", APPVERSION);
        params.put("deviceid", DEVICEID);
        params.put("token", token);

        String res = "";
        // Example: page?x=1 gets an ampersand and then the five fields, while a plain page gets a
        // question mark first.
        if(baseUrl.contains("?")){
            res = baseUrl + "&" + params.toString();
        }
        else{
            res = baseUrl + "?" + params.toString();
        }
        return res;
    }

    public static void post(String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        RequestParams queryParams = new RequestParams();
        // The common fields go into the request body params, as in get.
        params.put("api", apiVersion);
        params.put("device", platform);
        params.put("ver", APPVERSION);
        params.put("deviceid", DEVICEID);
        httpClient.setTimeout(20000);

        final String absoluteUrl = getAbsoluteUrl(url);

        httpClient.post(absoluteUrl + "?" + queryParams.toString(), params,
                responseHandler);
    }

}
