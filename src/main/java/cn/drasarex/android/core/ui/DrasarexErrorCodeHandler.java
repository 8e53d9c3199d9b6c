/*
 * Turns an error code and message into a Message for the caller's Handler, or only logs the
 * message when no handler is given. The data argument is not read.
 */
package cn.drasarex.android.core.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.drasarex.android.core.ErrorCode;
import cn.drasarex.android.core.MessageCode;

public class DrasarexErrorCodeHandler {
	public static void handle(int code, String message, Object data, Handler handler) {
		if (handler == null) { // without a handler the error is only logged
			Log.e("DrasarexErrorCodeHandler", String.valueOf(message));
		} else {
			Message msg = new Message();
			// A null message is replaced by a generic text that carries the numeric code, so the
			// handler always receives a non-null obj.
			msg.obj = message == null 
					? "未知错误，请与开发人员联系["+code+"]" 
					: message;
					
			switch (code) {
			case ErrorCode.PARAMS_ERROR:
				msg.what = MessageCode.MSG_PARAMS_ERROR;
				break;
			case ErrorCode.DATA_ERROR:
				msg.what = MessageCode.MSG_DATA_ERROR;
				break;
			case ErrorCode.SIGN_ERROR:
				msg.what = MessageCode.MSG_SIGN_ERROR;
				break;
			case ErrorCode.DUPLICATE_ORDER_ERROR:
				msg.what = MessageCode.MSG_DUPLICATE_ORDER_ERROR;
				break;
			case ErrorCode.LIMIT_ERROR:
				msg.what = MessageCode.MSG_LIMIT_ERROR;
				break;
			case ErrorCode.SERVER_ERROR:
				msg.what = MessageCode.MSG_SERVER_ERROR;
				break;
			case ErrorCode.THIRD_PLATFORM_ERROR:
				msg.what = MessageCode.MSG_THIRD_PLATFORM_ERROR;
				break;
			// UNKNOWN_ERROR and any unlisted code share the backend-error message code.
			case ErrorCode.UNKNOWN_ERROR:
				msg.what = MessageCode.MSG_DRASAREX_BACKEND_ERROR;
				break;
			default:
				msg.what = MessageCode.MSG_DRASAREX_BACKEND_ERROR;
			}
			handler.sendMessage(msg);
		}
	}
}
