/*
 * Verifies a server-signed JSON object. Every key except the excluded ones is sorted, and its
 * URL-decoded value is appended as key=value, with pairs joined by '&'. That string is checked
 * against the URL-decoded sign field with the given public key. A null input, an absent sign field
 * or any exception gives false.
 */
package cn.drasarex.android.core.signature;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DrasarexSignatureUtil {
	public static boolean validateDrasarexSign(String jsonString, String publicKey, String[] excludeParamsArray) {
		if (jsonString == null || publicKey == null) {
			return false;
		}
		JSONObject jsonObject = null;
		StringBuffer stringBuffer = new StringBuffer();
		HashMap<String, String> excludeParamsMap = new HashMap<String, String>();
		
		if (excludeParamsArray != null && excludeParamsArray.length > 0) {
			for (int i = 0, iMax = excludeParamsArray.length; i < iMax; i++) {
				excludeParamsMap.put(excludeParamsArray[i], "yes");
			}
		}
		// These three keys are always left out, whatever the caller passes. Duplicates in the
		// array are harmless because the map only records presence.
		excludeParamsMap.put("sign", "yes");
		excludeParamsMap.put("sign_type", "yes");
		excludeParamsMap.put("pay_type", "yes");
		
		try {
			jsonObject = new JSONObject(jsonString);
			if (!jsonObject.has("sign")) {
				System.out.println("没有获取到签名值");
				return false;
			}
			String sign = jsonObject.getString("sign");
			sign = URLDecoder.decode(sign, "utf-8");
			ArrayList<String> signParamsArrayList = new ArrayList<String>();
			
			for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
				String key = iterator.next();
				if (excludeParamsMap.get(key) != null) {
					continue;
				}
				signParamsArrayList.add(key);
			}
			
			String[] signParams = signParamsArrayList.toArray(new String[signParamsArrayList.size()]);
			// Keys sort in natural String order, so uppercase letters come before lowercase. For
			// example, {"b":"2","a":"x%20y","sign":"s"} yields a=x y&b=2.
			Arrays.sort(signParams);
			
			for (int i = 0, iMax = signParams.length; i<iMax; i++) {
				String key = signParams[i];
				String value = jsonObject.getString(key);
				System.out.println(key+":"+value.getClass().getName()+":"+value);
				String strValue = URLDecoder.decode(value, "utf-8");
				stringBuffer.append(key).append("=").append(strValue);
				// No '&' follows the last pair. With no signable keys the string is empty and is
				// still passed to doCheck.
				if (i+1 < iMax) {
					stringBuffer.append("&");
				}
			}
			System.out.println("签名串: "+stringBuffer.toString());
			System.out.println("mixpay签名: "+sign);
			return SignatureUtils.doCheck(stringBuffer.toString(), sign, publicKey);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
