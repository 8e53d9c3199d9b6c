/*
 * Holds shared constants for the plugin: display names, the package name and file name of the
 * plugin APK, request and platform codes, the network timeout, certificate and signature type
 * codes, and the log tag used across the code.
 */
package cn.drasarex.android.core;

public class Configuration {

	public final static String DRASAREX_COMPANY_NAME = "示例科技";
	public final static String DRASAREX_PLUGIN_NAME = "演示插件";

	public final static String DRASAREX_ORDER_ID_REF = "drasarex_order_id";
	public final static String APK_URI = "cn.drasarex.apk";
	public final static int REQUEST_CODE_START_PAY = 0x11;
	public final static String DOWNLOAD_FOLDER = "/sdcard/Drasarex/";
	public final static String APK_FILE_NAME = "drasarex.apk";
	public final static String DOWNLOAD_SUCCESS = "OK";
	public final static int OS_TYPE_ANDROID = 2;
	/**
	 * HttpUtil passes this to HttpConnectionParams, which counts milliseconds, so 60 * 60 gives
	 * 3600 ms, or 3.6 seconds, for both the connect and the read timeout.
	 */
	public final static int DEFAULT_NETWORK_TIMEOUT = 60 * 60;
	public final static int APK_CERT_DEBUG = 0;
	public final static int APK_CERT_RELEASE = 1;
	public final static int APK_CERT_UNKNOWN = 2;

	public final static String DEFAULT_LOG_FILE = "drasarex.log";

	public final static String DRASAREX_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+LbVjvKzWbUwKGJCS3sa/HLUTs5Z496dBOTY3ZEJnH0jZl/hLAtyE0J6xu8ZVjIrhYKYSSuPF11zUY14vOjji5hJqyNEHag3lJrJ1YYnGDIG0A1Ggiq+XzYUyThrEeJgcgWHUf7EB2TNLILN1QpRUUAjdPXUSDqz8RCwQsPEs0QIDAQAB";

	/**
	 * 签名类型：MD5
	 */
	public final static int SIGN_TYPE_MD5 = 0x01;
	/**
	 * 签名类型：RSA
	 */
	public final static int SIGN_TYPE_RSA = 0x02;

	/**
	 * Tag，导入包使位置共调用
	 */
	public final static String DRASAREX_TAG = "DRASAREX_TAG";
	
}
