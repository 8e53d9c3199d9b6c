/*
 * Callback for a decoded API reply: its data on success, or a code, message and data on error.
 */
package cn.drasarex.android.core.network;

/**
 * 处理接口返回结果
 *
 */
public interface HttpResultHandler {

	public void success(Object data);
	
	public void error(int code,String message,Object data);
}
