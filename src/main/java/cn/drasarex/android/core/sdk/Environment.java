/*
 * Reports which of two fixed certificate digests signs the payment plugin package. It then picks
 * the API root from that result, unless a system property overrides it. One shared instance holds
 * the activity used for package lookups.
 */
package cn.drasarex.android.core.sdk;

import static cn.drasarex.android.core.Configuration.APK_CERT_DEBUG;
import static cn.drasarex.android.core.Configuration.APK_CERT_RELEASE;
import static cn.drasarex.android.core.Configuration.APK_CERT_UNKNOWN;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cn.drasarex.android.core.encrypt.EncryptUtil;

public class Environment {
	private static Environment instance = null;
	private Activity activity;

	/**
	 * The instance is created once, and the activity passed on the first call is kept; later calls
	 * ignore their argument.
	 */
	public static synchronized Environment getInstance(Activity activity) {
		if (instance == null) {
			instance = new Environment();
			instance.activity = activity;
		}
		return instance;
	}

	public int getCert() {
		String cerMd5Debug = "b8948d1daf930c18931577ec154a2777";
		String cerMd5Release = "807ad2e3b51098c2c7447cfc4b203399";
		Signature signature = null;
		// Any failure in the lookup, such as the plugin not being installed, yields
		// APK_CERT_UNKNOWN. Only the first signing certificate is compared.
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo("cn.drasarex.apk",
					PackageManager.GET_SIGNATURES);
			signature = packageInfo.signatures[0];
		} catch (Exception e) {
			return APK_CERT_UNKNOWN;
		}
		if (signature != null) {
			// The MD5 of the certificate's character form must equal one of the two digests above;
			// any other digest counts as unknown.
			String sigMd5 = EncryptUtil.md5(
					signature.toCharsString(), "utf-8");
			if (cerMd5Debug.equals(sigMd5)) {
				return APK_CERT_DEBUG;
			} else if (cerMd5Release.equals(sigMd5)) {
				return APK_CERT_RELEASE;
			} else {
				return APK_CERT_UNKNOWN;
			}
		} else {
			return APK_CERT_UNKNOWN;
		}
	}
	public String getApiRoot() {
		String apiRoot = System.getProperty("drasarex.api.root");
		if (apiRoot != null) { // 设置了drasarex.api.root时使用该地址
			return apiRoot;
		}
		// An unknown certificate falls back to the same root as release, so only a debug-signed
		// plugin reaches the QA host.
		switch (getCert()) {
		case APK_CERT_DEBUG:
			return "http://engine.qa.paysvc.example:18000/v1";
		case APK_CERT_RELEASE:
			return "https://api.paysvc.example/v1";
		default:
			return "https://api.paysvc.example/v1";
		}
	}
}
