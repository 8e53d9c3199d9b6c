/*
 * Checks the server for a newer plugin APK and starts its download. getUpdate reads the installed
 * plugin's version code and queries the update endpoint in the background through AsyncHttpGet. It
 * then reports back to an IApkUpdateCallback on the UI thread with one of three outcomes.
 * downloadAndInstallAPK hands a URL to AsyncDownload and ties cancelling the progress dialog to
 * cancelling that task.
 */
package cn.drasarex.android.core.apk;

import static cn.drasarex.android.core.Configuration.APK_FILE_NAME;
import static cn.drasarex.android.core.Configuration.APK_URI;
import static cn.drasarex.android.core.Configuration.DRASAREX_TAG;
import static cn.drasarex.android.core.Configuration.OS_TYPE_ANDROID;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.util.Log;

import cn.drasarex.android.core.network.AsyncDownload;
import cn.drasarex.android.core.network.AsyncHttpGet;
import cn.drasarex.android.core.network.HttpResultHandler;
import cn.drasarex.android.core.network.HttpTimeoutHandler;
import cn.drasarex.android.core.sdk.Environment;

import org.json.JSONObject;

public class ApkManager {

	/**
	 * APK更新操作入口
	 * 
	 * @param activity
	 * @param apkUpdateCallback
	 */
	public static void getUpdate(final Activity activity,
			final IApkUpdateCallback apkUpdateCallback) {
		final Environment env = Environment.getInstance(activity);
		// Stays 0 when the plugin package is not installed, so the server is queried with
		// version=0.
		int version = 0;
		String versionName = "";
		Log.d(DRASAREX_TAG, "开始查询插件更新");

		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(APK_URI,
					PackageManager.GET_CONFIGURATIONS);
			version = info.versionCode;
			versionName = info.versionName;
			Log.d(DRASAREX_TAG, "当前版本信息: " + "versionName: " + versionName + " "
					+ "version: " + version);
		} catch (NameNotFoundException e) {
			Log.e(DRASAREX_TAG, "获取版本失败，包不存在" + e.toString());
		}
		// For example, with version code 3 this builds <api
		// root>/plugin/update?version=3&platform=2.
		String drasarexApkApi = env.getApiRoot() + "/plugin/update" + "?version="
				+ version + "&platform=" + OS_TYPE_ANDROID;
		// No timeout is given, so HttpUtil falls back to DEFAULT_NETWORK_TIMEOUT.
		AsyncHttpGet asyncHttpGet = new AsyncHttpGet();
		// AsyncHttpGet calls this for socket and connect timeouts and also for any other
		// IOException. A plain network failure therefore lets payment go on with the installed
		// version rather than reporting an error.
		asyncHttpGet.setHttpTimeoutHandler(new HttpTimeoutHandler() {
			@Override
			public void runOnTimeOut() {
				Log.e(DRASAREX_TAG, "获取升级信息超时，使用现有版本进行支付");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						apkUpdateCallback.noUpdateHandler();
					}
				});
			}
		});
		HttpResultHandler httpResultHandler = new HttpResultHandler() {
			@Override
			public void success(final Object data) {
				// The result handler is called on the task's background thread, so each callback
				// is posted to the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// data is the value of the reply's data field; if its text is not a
							// JSON object, parsing throws and errorHandler runs.
							JSONObject json = new JSONObject(data.toString());
							String url = "";
							if (json.has("url")) {
								url = json.getString("url");
							}
							// Only a non-empty url counts as an update; the whole data object is
							// passed on so the callback can read its other fields.
							if (url != null && url.length() > 0) {
								Log.e(DRASAREX_TAG, "url of new apk is: " + url);
								apkUpdateCallback.hasUpdateHandler(json);
							} else {
								// 最新版本
								apkUpdateCallback.noUpdateHandler();
							}
						} catch (Exception e) {
							apkUpdateCallback.errorHandler();
							Log.e(DRASAREX_TAG, "JSON解析失败: " + e.toString());
						}
					}
				});
			}

			@Override
			public void error(int code, String message, Object data) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						apkUpdateCallback.errorHandler();
					}
				});
			}
		};
		asyncHttpGet.setHttpResultHandler(httpResultHandler);
		asyncHttpGet.execute(drasarexApkApi);
	}

	/**
	 * 执行下载安装流程
	 * 
	 * @param activity
	 * @param apkUrl 
	 * @param handler
	 * @param progressDialog
	 */
	public static void downloadAndInstallAPK(Activity activity, String apkUrl,
			Handler handler, ProgressDialog progressDialog) {
		try {
			final AsyncDownload asyncDownload = new AsyncDownload(
					progressDialog, handler);
			asyncDownload.execute(apkUrl, APK_FILE_NAME);
			// If the dialog is cancelled during the download, cancel(true) stops the task and may
			// interrupt its thread.
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					asyncDownload.cancel(true);
				}
			});
		} catch (Exception e) {
			// An exception from starting the task is only logged here; the caller is not told.
			Log.e(DRASAREX_TAG, "[downloadAndInstallAPK]出错: " + e.toString());
		}
	}

}
