/*
 * Numeric error codes: the 1000s for request problems, 2000 for server errors, 3000 for
 * third-party failures, and -1 when nothing more is known.
 */
package cn.drasarex.android.core;

public class ErrorCode {

	public final static int PARAMS_ERROR = 1000;
	public final static int DATA_ERROR = 1001;
	public final static int SIGN_ERROR = 1002;
	public final static int DUPLICATE_ORDER_ERROR = 1003;
	public final static int LIMIT_ERROR = 1004;

	public final static int SERVER_ERROR = 2000;
	public final static int THIRD_PLATFORM_ERROR = 3000;
	/**
	 * HttpUtil reports this when a reply cannot be parsed; being negative, it never matches an
	 * HTTP status.
	 */
	public final static int UNKNOWN_ERROR = -1;

}
