/*
 * Runs one HTTP POST on an AsyncTask worker thread, sending the params list form-encoded in UTF-8
 * to the URL given as the first execute argument. Results are routed as in AsyncHttpGet: a reply
 * goes through HttpUtil.handleAsyncHttpRequestResult to the result handler on the worker thread. A
 * timeout or any other IOException goes to the timeout handler. Params and handlers are read in
 * doInBackground, so set them before execute.
 */
package cn.drasarex.android.core.network;

import static cn.drasarex.android.core.Configuration.DRASAREX_TAG;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

public class AsyncHttpPost extends AsyncTask<String, String, String> {

	private static final String TAG = "cn.drasarex.android.core.network.AsyncHttpPost";

	/**
	 * Sent as the form body and read only when the task runs.
	 */
	private List<NameValuePair> params;
	/**
	 * Null means DEFAULT_NETWORK_TIMEOUT; otherwise milliseconds for both connect and read.
	 */
	private Integer timeout;
	private HttpResultHandler httpResultHandler;
	private HttpTimeoutHandler httpTimeoutHandler;

	public AsyncHttpPost(){
		super();
	}
	
	public AsyncHttpPost(Integer timeout){
		this.timeout = timeout;
	}
	
	@Override
	protected String doInBackground(String... urls) {
		String resultStr = null;
		try{
			resultStr = HttpUtil.postUrl(urls[0], params, timeout);
			if (null != httpResultHandler) {
				HttpUtil.handleAsyncHttpRequestResult(resultStr, httpResultHandler);
			}
		}catch (SocketTimeoutException e) {
			// SocketTimeoutException and ConnectTimeoutException are subclasses of IOException, so
			// their catches must come before the general one.
			Log.e(DRASAREX_TAG, "SocketTimeoutException:" + urls[0]);
			if (null != httpTimeoutHandler) {
				httpTimeoutHandler.runOnTimeOut();
			}
		} catch (ConnectTimeoutException e) {
			Log.e(DRASAREX_TAG, "ConnectTimeoutException:" + urls[0]);
			if (null != httpTimeoutHandler) {
				httpTimeoutHandler.runOnTimeOut();
			}
		} catch (IOException e){
			Log.e(DRASAREX_TAG, "IOException:" + urls[0]);
			// 网络异常
			if (null != httpTimeoutHandler) {
				httpTimeoutHandler.runOnTimeOut();
			}
		}
		return resultStr;
	}
	
	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}
	
	public void setHttpResultHandler(HttpResultHandler httpResultHandler) {
		this.httpResultHandler = httpResultHandler;
	}
	
	
	public void setHttpTimeoutHandler(HttpTimeoutHandler httpTimeoutHandler) {
		this.httpTimeoutHandler = httpTimeoutHandler;
	}
	
}
