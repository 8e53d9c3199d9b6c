/*
 * Called on the request's worker thread when it times out or hits another I/O error.
 */
package cn.drasarex.android.core.network;

/**
 * 接口调用返回超时的处理
 *
 */
public interface HttpTimeoutHandler {
	public void runOnTimeOut();
}
