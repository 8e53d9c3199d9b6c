package cn.drasarex.android.core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.drasarex.android.core.ErrorCode;
import cn.drasarex.android.core.MessageCode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrasarexErrorCodeHandlerTest {

	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	private Message handle(int code, String message) {
		DrasarexErrorCodeHandler.handle(code, message, null, handler);
		shadowOf(Looper.getMainLooper()).idle();
		return messages.get(messages.size() - 1);
	}

	@Test
	public void knownCodeKeepsItsOwnWhat() {
		Message msg = handle(ErrorCode.SIGN_ERROR, "签名错误");
		assertEquals(MessageCode.MSG_SIGN_ERROR, msg.what);
		assertEquals("签名错误", msg.obj);
	}

	@Test
	public void unknownCodeBecomesBackendErrorWithDefaultText() {
		Message msg = handle(42, null);
		assertEquals(MessageCode.MSG_DRASAREX_BACKEND_ERROR, msg.what);
		assertEquals("未知错误，请与开发人员联系[42]", msg.obj);
	}
}
