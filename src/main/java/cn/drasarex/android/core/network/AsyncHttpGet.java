/*
 * Runs one HTTP GET on an AsyncTask worker thread through HttpUtil.getUrl, taking the URL as the
 * first execute argument. A reply goes to HttpUtil.handleAsyncHttpRequestResult, which calls the
 * result handler on that same worker thread. A timeout or other I/O error goes to the timeout
 * handler instead. Both handlers are read in doInBackground, so they must be set before execute.
 */
package cn.drasarex.android.core.network;

import static cn.drasarex.android.core.Configuration.DRASAREX_TAG;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class AsyncHttpGet extends AsyncTask<String, String, String> {

	private static final String TAG = "cn.drasarex.android.core.network.AsyncHttpGet";
	/**
	 * Null means HttpUtil uses DEFAULT_NETWORK_TIMEOUT; otherwise the value is in milliseconds.
	 */
	private Integer timeout;
	private HttpResultHandler httpResultHandler;
	private HttpTimeoutHandler httpTimeoutHandler;

	public AsyncHttpGet() {
		super();
		Log.d(DRASAREX_TAG, "AsyncHttpGet is ready");
	}

	public AsyncHttpGet(Integer timeout) {
		this.timeout = timeout;
		Log.d(DRASAREX_TAG, "AsyncHttpGet is ready with timeout :"
				+ timeout.toString());
	}

	@Override
	protected String doInBackground(String... str) {
		String resultStr = null;
		try{
			resultStr = HttpUtil.getUrl(str[0], timeout);
			if (null != httpResultHandler) {
				HttpUtil.handleAsyncHttpRequestResult(resultStr, httpResultHandler);
			}
		}catch (SocketTimeoutException e) {
			// Both timeout exceptions extend IOException, so these two catches must stay ahead of
			// the IOException catch.
			Log.e(DRASAREX_TAG, "SocketTimeoutException:" + str[0]);
			if (null != httpTimeoutHandler) {
				httpTimeoutHandler.runOnTimeOut();
			}
		} catch (ConnectTimeoutException e) {
			Log.e(DRASAREX_TAG, "ConnectTimeoutException:" + str[0]);
			if (null != httpTimeoutHandler) {
				httpTimeoutHandler.runOnTimeOut();
			}
		} catch (IOException e){
			Log.e(DRASAREX_TAG, "IOException:" + str[0]);
			// 网络异常
			if (null != httpTimeoutHandler) {
				httpTimeoutHandler.runOnTimeOut();
			}
		}
		// Null when the request threw; results reach callers through the handlers.
		return resultStr;
	}
	
	public void setHttpResultHandler(HttpResultHandler httpResultHandler) {
		this.httpResultHandler = httpResultHandler;
	}
	
	
	public void setHttpTimeoutHandler(HttpTimeoutHandler httpTimeoutHandler) {
		this.httpTimeoutHandler = httpTimeoutHandler;
	}

}
