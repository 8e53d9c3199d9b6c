package cn.drasarex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {

	private JSONObject orderJSON;

	public Order(JSONObject orderJSON) {
		this.orderJSON = orderJSON;
	}

	public void setAppKey(String appKey) {
		try {
			orderJSON.put("app_key", appKey);
		} catch (JSONException e) {
		}
	}

	public JSONObject toJSON() {
		return orderJSON;
	}
}
