/*
 * Receives the result of ApkManager.getUpdate on the UI thread: error, no update, or update data.
 */
package cn.drasarex.android.core.apk;

import org.json.JSONObject;

public interface IApkUpdateCallback {
	
	
	void errorHandler();
	
	void noUpdateHandler();
	
	void hasUpdateHandler(JSONObject updateInfo);
	

}
