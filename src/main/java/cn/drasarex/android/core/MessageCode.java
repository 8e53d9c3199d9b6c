/*
 * Message codes for init, update, download, certificate check, pay-type query, order and network
 * events. They are not numbered in declaration order (15 sits between 5 and 6), but every value is
 * distinct, so a new code must take an unused number.
 */
package cn.drasarex.android.core;

public class MessageCode {

	/**
	 * 初始化成功
	 */
	public static final int MSG_INIT_SUCCESS = 0;
	/** 
	 * 初始化失败
	 */
	public static final int MSG_INIT_FAILED = 1;
	/**
	 * 网络错误
	 */
	public static final int MSG_NET_FAILED = 2;
	/**
	 * JSON解析失败
	 */
	public static final int MSG_JSON_FAILED = 3;
	/**
	 * 检测有新版本
	 */
	public static final int MSG_HAS_UPDATE = 4;
	/**
	 * 没有新版本
	 */
	public static final int MSG_NO_UPDATE = 5;
	/**
	 * 获取插件升级信息出错
	 */
	public static final int MSG_GET_UPDATE_ERROR = 15;
	/**
	 * 下载APK成功
	 */
	public static final int MSG_DOWNLOAD_SUCCESS = 6;
	/**
	 * 下载APK失败
	 */
	public static final int MSG_DOWNLOAD_FAILED = 7;
	/**
	 * 取消下载
	 */
	public static final int MSG_DOWNLOAD_CANCELED = 17;
	/**
	 * APK证书校验通过
	 */
	public static final int MSG_APK_VALIDATE_OK = 8;
	/**
	 * APK证书校验失败
	 */
	public static final int MSG_APK_NOT_VALIDATE = 9;

	/**
	 * 获取可用支付方式超时
	 */
	public static final int MSG_QUERY_PAYTYPE_TIMEOUT = 10;
	/**
	 * 获取本地可用支付方式成功
	 */
	public static final int MSG_QUERY_LOCAL_PAYTYPE_SUCCESS = 11;
	/**
	 * 获取本地可用支付方式失败
	 */
	public static final int MSG_QUERY_LOCAL_PAYTYPE_ERROR = 18;

	/**
	 * 非本平台伪造订单
	 */
	public static final int MSG_WRONG_DRASAREX_ORDER = 12;
	public static final int MSG_GET_DRASAREX_ORDER = 13;
	/**
	 * 后台错误
	 */
	public static final int MSG_DRASAREX_BACKEND_ERROR = 14;
	public static final int MSG_NETWORK_TIMEOUT = 16;

	/**
	 * These seven hold the same numbers as ErrorCode, from PARAMS_ERROR (1000) through
	 * THIRD_PLATFORM_ERROR (3000), one for one.
	 */
	public static final int MSG_PARAMS_ERROR = 1000;
	public static final int MSG_DATA_ERROR = 1001;
	public static final int MSG_SIGN_ERROR = 1002;
	public static final int MSG_DUPLICATE_ORDER_ERROR = 1003;
	public static final int MSG_LIMIT_ERROR = 1004;
	public static final int MSG_SERVER_ERROR = 2000;
	public static final int MSG_THIRD_PLATFORM_ERROR = 3000;

}
