/*
 * Client side of an external payment plugin app. It checks that the plugin is installed and
 * carries a recognised signature; otherwise it prompts to install it from a bundled asset or a
 * downloaded file. When the checks pass, it launches the plugin's payment activity with the order
 * as JSON, and results return through the host activity's onActivityResult under the request codes
 * defined here. Orders can later be queried from the server and are accepted only when their
 * signature verifies. Download outcomes reach the private handler, which opens the installer or
 * shows an error dialog.
 */
package cn.drasarex.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.drasarex.android.core.Configuration;
import cn.drasarex.android.core.MessageCode;
import cn.drasarex.android.core.apk.ApkManager;
import cn.drasarex.android.core.apk.IApkUpdateCallback;
import cn.drasarex.android.core.network.AsyncDownload;
import cn.drasarex.android.core.network.AsyncHttpGet;
import cn.drasarex.android.core.sdk.Environment;
import cn.drasarex.android.core.signature.DrasarexSignatureUtil;
import cn.drasarex.android.core.ui.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class DrasarexAPI {
	// 错误码：启动支付失败
	public static final int START_PAY_FAILED = -1;
	
	// 请求码：安装APK
	public static final int REQUEST_CODE_INSTALL_APK = 2;
	// 请求码：启动支付
	public static final int REQUEST_CODE_START_PAY = 17;
	
	// 订单状态：未知
	public static final int ORDER_STATUS_UNKNOWN = 0;
	// 订单状态：订单未支付
	public static final int ORDER_STATUS_UNPAY = 1;
	// 订单状态：支付中
	public static final int ORDER_STATUS_PAYING = 2;
	// 订单状态：订单已支付成功
	public static final int ORDER_STATUS_PAY_SUCCESS = 3;
	// 订单状态：订单已支付失败
	public static final int ORDER_STATUS_PAY_FAILURE = 4;
	// 订单状态：交易被取消
	public static final int ORDER_STATUS_CANCELED = 5;
	
	// 签名验证公匙
	public static final String DRASAREX_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+LbVjvKzWbUwKGJCS3sa/HLUTs5Z496dBOTY3ZEJnH0jZl/hLAtyE0J6xu8ZVjIrhYKYSSuPF11zUY14vOjji5hJqyNEHag3lJrJ1YYnGDIG0A1Ggiq+XzYUyThrEeJgcgWHUf7EB2TNLILN1QpRUUAjdPXUSDqz8RCwQsPEs0QIDAQAB";
	// 聚易付订单ID
	public static final String GET_DRASAREX_ORDER_ID = "drasarex_order_id";
	
	/**
	 * Host activity; the handler's branches use it to start the installer and to show dialogs.
	 */
	private Activity activity;
	private String appKey;
	private int apkCert = 0;// 0:debug 1:release
	private boolean isTest = false;//测试模式
	private Environment environment;

	/**
	 * Environment is a shared singleton, so certificate lookups use the activity from the first
	 * construction in the process.
	 */
	public DrasarexAPI(Activity activity, String appKey) {
		this.activity = activity;
		this.appKey = appKey;
		environment = Environment.getInstance(activity);
		// 支付插件证书验证
		apkCert = environment.getCert();
	}

	/**
	 * Every path returns 0. The method either shows an install prompt and stops, or hands the
	 * order to the plugin, whose outcome arrives later through onActivityResult with
	 * REQUEST_CODE_START_PAY.
	 */
	public int startPay(final Activity activity, Order order) {
		if (!isApkInstalled(activity, "cn.drasarex.apk")) {// 如果聚易付移动支付服务没有安装
			Log.d("DRASAREX_TAG", "[startPay]用户尚未安装支付插件");
			// Installation starts only if the user confirms; cancelling just closes the dialog and
			// no payment starts.
			DialogInterface.OnClickListener clickedOk = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Log.d("DRASAREX_TAG", "[startPay]开始安装");
					if (!installAPK(activity)) {
						Log.e("DRASAREX_TAG", "[startPay]安装聚易付移动支付服务失败");
					}
				}
			};

			// 确认是否安装
			DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					Log.d("DRASAREX_TAG", "[startPay]用户取消安装");
					dialog.dismiss();
				}
			};
			DialogUtil.showAlertDlg(activity, null,
					"您需要安装聚易付移动支付服务以完成支付", 
					"立即安装", clickedOk, 
					"暂不安装", cancelClick);

			return 0;
		}

		// The certificate is read again here rather than taken from the field, so a plugin
		// installed or replaced after construction is judged by its current signature.
		int apkCert = environment.getCert();
		// UNKNOWN covers both a foreign signature and a failed lookup, so both cases ask for
		// reinstallation.
		if (apkCert == Configuration.APK_CERT_UNKNOWN) {// 如果聚易付移动支付服务非法
			Log.d("DRASAREX_TAG", "[startPay]非法的支付插件");
			DialogInterface.OnClickListener clickedOk = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Log.d("DRASAREX_TAG", "[startPay]开始重新安装");
					if (!installAPK(activity)) {
						Log.e("DRASAREX_TAG", "[startPay]安装聚易付移动支付服务失败");
					}
				}
			};

			// 确认是否安装
			DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					Log.d("DRASAREX_TAG", "[startPay]用户取消安装");
					dialog.dismiss();
				}
			};
			DialogUtil.showAlertDlg(activity, null,
					"您需要重新安装聚易付移动支付服务以完成支付", 
					"立即安装", clickedOk, 
					"暂不安装", cancelClick);
			return 0;
		} else {
			try {
				// The package info is used only for the version log line. If the plugin has
				// vanished since the check, NameNotFoundException is logged and no activity
				// starts.
				PackageManager pm = activity.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo("cn.drasarex.apk",
						PackageManager.GET_CONFIGURATIONS);
				int version = packageInfo.versionCode;
				String versionName = packageInfo.versionName;
				Log.d("DRASAREX_TAG", "versionName: "+versionName+" version: "+version);
				// The app key is written into the caller's Order before serialising, so it travels
				// inside orderData.
				order.setAppKey(appKey);
				// 将订单数据传递给聚易付
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("cn.drasarex.apk",
						"cn.drasarex.apk.activity.SelectPayTypeActivity"));
				intent.putExtra("orderData", order.toJSON().toString());
				if (isTest) {//if the app is testing,add param
					intent.putExtra("isTest", true);
				}
				activity.startActivityForResult(intent, REQUEST_CODE_START_PAY);
			} catch (PackageManager.NameNotFoundException ex) {
				Log.e("DRASAREX_TAG", "[startPay]启动支付插件异常:" + ex.toString());
			}
			return 0;
		}
	}

	/**
	 * Presence test only: NameNotFoundException means not installed, and the requested activity
	 * list is not used.
	 */
	private static boolean isApkInstalled(Activity activity, String uri) {
		boolean installed = false;
		try {
			PackageManager pm = activity.getPackageManager();
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			// apk没有安装
			installed = false;
		}
		return installed;
	}
	
	/**
	 * Returns true both when the bundled copy was handed to the installer and when the
	 * asynchronous download request was merely started. True therefore does not mean the plugin is
	 * installed; failures on the download path show up later as dialogs.
	 */
	public boolean installAPK(final Activity activity) {
		if (installApkFromAssets(activity, "drasarex.apk")) {
			Log.d("DRASAREX_TAG", "install from assets");
			return true;
		}
		Log.d("DRASAREX_TAG", "install from internet");
		// Each callback posts its UI work through runOnUiThread, so dialogs appear on the UI
		// thread whichever thread calls back.
		ApkManager.getUpdate(activity, new IApkUpdateCallback() {
			@Override
			public void errorHandler() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogInterface.OnClickListener clickedOk = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						};
						DialogUtil.showAlertDlg(activity, null, "下载支付插件失败，请稍候再试",
								"确定", clickedOk, null, null);
					}
				});
			}

			@Override
			public void noUpdateHandler() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogInterface.OnClickListener clickedOk = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						};
						DialogUtil.showAlertDlg(activity, null, "无法获取支付插件的下载地址，请稍候再试",
								"确定", clickedOk, null, null);
					}
				});
			}

			@Override
			public void hasUpdateHandler(final JSONObject info) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// A missing url or version_name throws and is reported as
							// MSG_DOWNLOAD_FAILED through the handler.
							String url = info.getString("url");
							String versionName = info.getString("version_name");
							ProgressDialog downloadProgressDialog = new ProgressDialog(
									activity);

							downloadProgressDialog
									.setMessage("聚易付移动支付服务(" + versionName + ")"
											+ "下载中...");
							downloadProgressDialog.setIndeterminate(true);
							downloadProgressDialog
									.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

							downloadProgressDialog.setCancelable(false);

							// The file name passed to execute must match the path opened in the
							// handler's success branch, /sdcard/Drasarex/drasarex.apk.
							final AsyncDownload asyncDownload = new AsyncDownload(
									downloadProgressDialog, handler);
							asyncDownload.execute(url, "drasarex.apk");
						} catch (Exception e) {
							handler.sendEmptyMessage(MessageCode.MSG_DOWNLOAD_FAILED);
						}
					}
				});
			}
		});
		return true;
	}

	/**
	 * Copies the named asset to /sdcard/Drasarex/ in 1024-byte chunks and opens the package
	 * installer on the copy. Any exception, such as a missing asset or unwritable storage, returns
	 * false, which makes installAPK fall back to the download.
	 */
	private boolean installApkFromAssets(Activity activity, String apkFileName) {
		AssetManager assetManager = activity.getAssets();  
		InputStream in = null;  
		OutputStream out = null;  
		try {  
			int read;  
			in = assetManager.open(apkFileName);
			new File("/sdcard/Drasarex/").mkdirs();
			out = new FileOutputStream("/sdcard/Drasarex/" + apkFileName); 
			byte[] buffer = new byte[1024];  
			while((read = in.read(buffer)) != -1) {  
				out.write(buffer, 0, read);  
			}  
			// Streams are closed and nulled before the installer launches, so the file is complete
			// and the catch block does not close them again.
			in.close();  
			in = null;  
			out.flush();  
			out.close();  
			out = null;  
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File("/sdcard/Drasarex/"+apkFileName)),
					"application/vnd.android.package-archive");
			activity.startActivityForResult(intent,
					REQUEST_CODE_INSTALL_APK);
			return true;
		} catch (Exception ex) {  
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
			return false;
		}  
	}

	/**
	 * 从SD卡安装apk
	 * 
	 * @param activity
	 * @param apkFileName
	 */
	private boolean installApkFromSdCard(Activity activity, String apkFileName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File apkFile = new File("/sdcard/Drasarex/" + apkFileName);
			if (!apkFile.exists())
				return false;
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			activity.startActivityForResult(intent,
					REQUEST_CODE_INSTALL_APK);
			return true;
		} catch (Exception ex) {
			Log.e("DRASAREX_TAG", ex.toString());
			return false;
		}
	}
	
	/**
	 * @param appKey
	 * @param drasarexOrderId
	 * @param sign
	 * @return verified order data, null if the query or verification fails
	 */
	public String queryOrderString(String appKey, Long drasarexOrderId, String sign) {
		AsyncHttpGet asyncHttpGet = new AsyncHttpGet();
		StringBuffer stringBuffer = new StringBuffer();
		// The URL takes the form root/order/query/{id}?app_key=...&sign=... with values appended
		// as given. For example, id 42 gives .../order/query/42?app_key=K&sign=S.
		stringBuffer.append(environment.getApiRoot() + "/order/query/");
		stringBuffer.append(drasarexOrderId + "?");
		stringBuffer.append("app_key=" + appKey + "&");
		stringBuffer.append("sign=" + sign);
		String result = "";
		String dataJsonString; 
		try {
			// get() waits for the request to finish, so the caller's thread blocks here. Any
			// failure here or in parsing ends in the catch and a null result.
			result = asyncHttpGet.execute(stringBuffer.toString()).get();
			JSONObject jsonResult = new JSONObject(result);
			// The code field is parsed as a base-10 integer, and only 0 counts as success. A
			// non-numeric code throws into the catch.
			int code = Integer.parseInt(jsonResult.getString("code"), 10);
			if (code == 0) {
				dataJsonString = jsonResult.getString("data");
				// The data string is returned only if its signature verifies; the util also always
				// leaves pay_type out of the signed string.
				if (DrasarexSignatureUtil
						.validateDrasarexSign(
								dataJsonString,
								DRASAREX_PUBLIC_KEY,
								new String[] { "sign",
										"sign_type" })) {
					return dataJsonString;
				} else {
					Log.e("DRASAREX_TAG", "验证订单信息失败");
					return null;
				}
			} else {
				Log.e("DRASAREX_TAG",
						"查询订单失败:"
								+ jsonResult.getString("message")
								+ ",code:" + code);
			}
		} catch (Exception e) {
			Log.e("DRASAREX_TAG", "查询订单异常: " + e.toString());
		}
		return null;
	}
	
	/**
	 * @param appKey
	 * @param drasarexOrderId
	 * @param sign
	 */
	public JSONObject queryOrderJSON(String appKey, Long drasarexOrderId, String sign) {
		// A null from the query passes straight through, whether it came from a failed request, a
		// non-zero code or a bad signature.
		String orderString = queryOrderString(appKey, drasarexOrderId, sign);
		if (orderString == null) {
			return null;
		} else {
			try {
				return new JSONObject(orderString);
			} catch (Exception ex) {
				Log.e("DRASAREX_TAG", "解析订单数据异常: "+ex.toString());
				return null;
			}
		}
	}


	/**
	 * The no-argument Handler binds to the Looper of the thread constructing this object, so
	 * construction must happen on a thread that has one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Opens the installer on the file the download wrote, under the same name passed to
			// AsyncDownload.
			case MessageCode.MSG_DOWNLOAD_SUCCESS:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File("/sdcard/Drasarex/drasarex.apk")),
						"application/vnd.android.package-archive");
				activity.startActivityForResult(intent,
						REQUEST_CODE_INSTALL_APK);
				break;
			case MessageCode.MSG_DOWNLOAD_FAILED:
				// runOnUiThread keeps the dialog on the UI thread; if the handler already runs
				// there, the runnable executes at once.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogInterface.OnClickListener clickedOk = 	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						};
						DialogUtil.showAlertDlg(activity, null, "下载聚易付移动支付服务失败，请稍候再试", "确定", clickedOk, null, null);
					}
				});
				break;
			case MessageCode.MSG_DOWNLOAD_CANCELED:
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogInterface.OnClickListener clickedOk = 	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						};
						DialogUtil.showAlertDlg(activity, null, "下载已取消", "确定", clickedOk, null, null);
					}
				});
				break;
			default:
				break;
			}
		}
	};
}
