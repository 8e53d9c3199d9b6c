package cn.drasarex.android.core.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cn.drasarex.android.core.encrypt.EncryptUtil;

public class Environment {
	private static Environment instance = null;
	private Activity activity;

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
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo("cn.drasarex.apk",
					PackageManager.GET_SIGNATURES);
			signature = packageInfo.signatures[0];
		} catch (Exception e) {
			return 2;
		}
		if (signature != null) {
			signature.toCharsString();
			String sigMd5 = EncryptUtil.md5(
					signature.toCharsString(), "utf-8");
			if (cerMd5Debug.equals(sigMd5)) {
				return 0;
			} else if (cerMd5Release.equals(sigMd5)) {
				return 1;
			} else {
				return 2;
			}
		} else {
			return 2;
		}
	}
	public String getApiRoot() {
		String apiRoot = System.getProperty("drasarex.api.root");
		if (apiRoot != null) { // 设置了drasarex.api.root时使用该地址
			return apiRoot;
		}
		switch (getCert()) {
		case 0: //debug
			return "http://engine.qa.paysvc.example:18000/v1";
		case 1: //release
			return "https://api.paysvc.example/v1";
		default:
			return "https://api.paysvc.example/v1";
		}
	}
}
