package cn.drasarex.android.core.network;

import static cn.drasarex.android.core.Configuration.DEFAULT_NETWORK_TIMEOUT;
import static cn.drasarex.android.core.Configuration.DOWNLOAD_FOLDER;
import static cn.drasarex.android.core.Configuration.DOWNLOAD_SUCCESS;
import static cn.drasarex.android.core.Configuration.DRASAREX_TAG;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import cn.drasarex.android.core.MessageCode;

/**
 * 下载文件到DOWNLOAD_FOLDER，参数：url, 文件名
 *
 */
public class AsyncDownload extends AsyncTask<String, Integer, String> {

	private ProgressDialog progressDialog;
	private Handler handler;

	public AsyncDownload(ProgressDialog progressDialog, Handler handler) {
		this.progressDialog = progressDialog;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, DEFAULT_NETWORK_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, DEFAULT_NETWORK_TIMEOUT);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(new HttpGet(params[0]));
			int responseCode = response.getStatusLine().getStatusCode();
			if (HttpUtil.isWrongResponse(responseCode)) {
				Log.e(DRASAREX_TAG, "下载失败: " + responseCode);
				return null;
			}
			HttpEntity entity = response.getEntity();
			long total = entity.getContentLength();
			new File(DOWNLOAD_FOLDER).mkdirs();
			try (InputStream in = entity.getContent();
					OutputStream out = new FileOutputStream(DOWNLOAD_FOLDER + params[1])) {
				byte[] buffer = new byte[1024];
				long done = 0;
				int read;
				while (!isCancelled() && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					if (total > 0) {
						publishProgress((int) (done * 100 / total));
					}
				}
			}
			return DOWNLOAD_SUCCESS;
		} catch (Exception e) {
			Log.e(DRASAREX_TAG, "下载出错: " + e.toString());
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progressDialog.setIndeterminate(false);
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
		handler.sendEmptyMessage(DOWNLOAD_SUCCESS.equals(result)
				? MessageCode.MSG_DOWNLOAD_SUCCESS
				: MessageCode.MSG_DOWNLOAD_FAILED);
	}

	@Override
	protected void onCancelled() {
		progressDialog.dismiss();
		handler.sendEmptyMessage(MessageCode.MSG_DOWNLOAD_CANCELED);
	}
}
