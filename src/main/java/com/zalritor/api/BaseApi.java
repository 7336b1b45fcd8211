package com.zalritor.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Base of the app's Api: its handler reads each answer through parse and hands the result to the
 * callback on the thread that built the Api.
 */
public abstract class BaseApi {

    private static final String NETWORK_ERROR = "网络连接失败，请检查网络";
    public static final String DATA_ERROR = "数据解析错误";

    public CallBack mCallBack;

    public AsyncHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onStart() {
            BaseApi.this.onStart();
        }

        @Override
        public void onRetry(int retryNo) {
            retry();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            String result;
            try {
                result = parse(responseString);
            } catch (ResponseException e) {
                BaseApi.this.onFailure(e.getMessage(), e.code);
                fail(e.getMessage(), e.code);
                return;
            } catch (Exception e) {
                // a body that is no envelope: never a server code, so it logs nobody out
                BaseApi.this.onFailure(DATA_ERROR, -1);
                fail(DATA_ERROR, -1);
                return;
            }
            BaseApi.this.onSuccess();
            if (mCallBack != null) {
                mCallBack.error = 0;
                mCallBack.onSuccess(result);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            BaseApi.this.onFailure(NETWORK_ERROR, -1);
            fail(NETWORK_ERROR, -1);
        }
    };

    public BaseApi() {
    }

    public BaseApi(CallBack cb) {
        this.mCallBack = cb;
    }

    private void fail(String message, int code) {
        if (mCallBack != null) {
            mCallBack.error = code;
            mCallBack.onFailure(message);
        }
    }

    public void setExtra(Object o) {
        if (mCallBack != null) {
            mCallBack.setExtra(o);
        }
    }

    /** Checks the answer's envelope; returns what onSuccess receives. */
    public abstract String parse(String response) throws Exception;

    public abstract void onFailure(String message, int code);

    public abstract void onStart();

    public abstract void onSuccess();

    public abstract void retry();

    public abstract void start();
}
