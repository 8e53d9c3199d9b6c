package cn.drasarex.android.core.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DrasarexErrorCodeHandler {
	public static void handle(int code, String message, Object data, Handler handler) {
		if (handler == null) { // without a handler the error is only logged
			Log.e("DrasarexErrorCodeHandler", String.valueOf(message));
		} else {
			Message msg = new Message();
			msg.obj = message == null 
					? "未知错误，请与开发人员联系["+code+"]" 
					: message;
					
			switch (code) {
			case 1000:
				msg.what = 1000;
				break;
			case 1001:
				msg.what = 1001;
				break;
			case 1002:
				msg.what = 1002;
				break;
			case 1003:
				msg.what = 1003;
				break;
			case 1004:
				msg.what = 1004;
				break;
			case 2000:
				msg.what = 2000;
				break;
			case 3000:
				msg.what = 3000;
				break;
			case -1:
				msg.what = 14;
				break;
			default:
				msg.what = 14;
			}
			handler.sendMessage(msg);
		}
	}
}
