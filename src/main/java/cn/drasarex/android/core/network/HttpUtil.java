/*
 * Sends GET and POST requests with Apache HttpClient and decodes the reply envelope. Both request
 * methods use the same value for the connect and read timeouts, defaulting to
 * DEFAULT_NETWORK_TIMEOUT. They return the body, or the status code as text for any status outside
 * 200–299. handleAsyncHttpRequestResult tells these two apart: a numeric error status goes
 * straight to the handler's error, and anything else is read as JSON with code, message and data
 * fields.
 */
package cn.drasarex.android.core.network;

import static cn.drasarex.android.core.Configuration.DEFAULT_NETWORK_TIMEOUT;
import static cn.drasarex.android.core.Configuration.DRASAREX_TAG;

import android.util.Log;

import cn.drasarex.android.core.ErrorCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * HTTP POST 请求
	 * 
	 * @param urlStr
	 * @param params
	 * @param timeout
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws SocketTimeoutException
	 * @throws IOException
	 */
	public static String postUrl(String urlStr, List<NameValuePair> params,
			Integer timeout) throws IOException, ConnectTimeoutException, SocketTimeoutException {
		HttpParams httpParameters = new BasicHttpParams();
		// The same value, in milliseconds, is used for connecting and for each socket read.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeout == null ? DEFAULT_NETWORK_TIMEOUT : timeout);
		HttpConnectionParams.setSoTimeout(httpParameters,
				timeout == null ? DEFAULT_NETWORK_TIMEOUT : timeout);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost method = new HttpPost(urlStr);
		StringBuffer stringBuffer = new StringBuffer();
		// Parameters are sent as an application/x-www-form-urlencoded body in UTF-8.
		method.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

		HttpResponse res = client.execute(method);
		
		String returnString = "";
		int responseCode = res.getStatusLine().getStatusCode();
		// A failed status returns only its number as text, for example 404 becomes "404", and the
		// body is not read.
		if(isWrongResponse(responseCode)){
			returnString = responseCode + "";
		}else {
		    BufferedReader rd = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
		    String line = "";
		    // readLine drops line breaks, so a multi-line body comes back joined into one line.
		    while ((line = rd.readLine()) != null) {
		    	stringBuffer.append(line);
		    }
		    returnString = stringBuffer.toString();
		}
		
		Log.d(DRASAREX_TAG, "[POST]" + urlStr + " : " + returnString);
		
		return returnString;
	}

	/**
	 * HTTP GET 请求
	 * 
	 * @param urlStr
	 * @param timeout
	 * @return
	 * @throws ConnectTimeoutException
	 * @throws SocketTimeoutException
	 * @throws IOException
	 */
	public static String getUrl(String urlStr, Integer timeout)
			throws IOException, ConnectTimeoutException, SocketTimeoutException {
		StringBuffer stringBuffer = new StringBuffer();
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeout == null ? DEFAULT_NETWORK_TIMEOUT : timeout);
		HttpConnectionParams.setSoTimeout(httpParameters,
				timeout == null ? DEFAULT_NETWORK_TIMEOUT : timeout);

		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet request = new HttpGet(urlStr);
		HttpResponse response = client.execute(request);
		
		String returnString = "";
		int responseCode = response.getStatusLine().getStatusCode();
		if(isWrongResponse(responseCode)){
			returnString = responseCode + "";
		}else {
			BufferedReader rd = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			String line = "";
			while ((line = rd.readLine()) != null) {
				stringBuffer.append(line);
			}
			returnString = stringBuffer.toString();
		}
		
		Log.d(DRASAREX_TAG, "[GET]" + urlStr + " : " + returnString);
		
		return returnString;
	}
	
	/**
	 * 异步HTTP请求结果处理
	 * @param result
	 * @param handler
	 */
	public static void handleAsyncHttpRequestResult(String result,
			HttpResultHandler handler) {
		
		int code = 0;
		try {
			// A JSON body is not a number, so parsing fails and code stays 0, which sends it to
			// the JSON branch.
			code = Integer.parseInt(result, 10);
		} catch (Exception e) {
		}
		
		// Example: a 503 reply arrives as "503" and gives error(503, "503", null). A bare number
		// in 200–299 is not an error status, so it falls through to JSON parsing, which fails and
		// yields UNKNOWN_ERROR.
		if (code > 0 && isWrongResponse(code)) {
			handler.error(code, result, null);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				code = json.getInt("code");
				// Code 0 means success; if data is missing, get throws and the catch reports
				// UNKNOWN_ERROR instead.
				if (code == 0) { // 成功
					handler.success(json.get("data"));
				} else {
					// message is required here; data is optional and passed as null when absent.
					handler.error(code, json.getString("message"), json.has("data")?json.get("data"):null);
				}
			} catch (JSONException e) {
				// A body that is not a JSON object, or lacks code, ends here with the raw text as
				// the message.
				e.printStackTrace();
				Log.e(DRASAREX_TAG, "JSONException" + ": " + e.toString());
				handler.error(ErrorCode.UNKNOWN_ERROR, result, null);
			}
		}
	}
	
	/**
	 * True for any status outside 200–299, so 1xx and 3xx count as failures along with 4xx and
	 * 5xx.
	 */
	static boolean isWrongResponse(int responseCode) {
		return (responseCode >= 300
				|| responseCode < 200);
	}

}
