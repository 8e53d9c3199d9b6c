package cn.drasarex.android.core.encrypt;

import java.security.MessageDigest;

public class EncryptUtil {

	/**
	 * MD5摘要，返回小写十六进制串
	 * 
	 * @param text
	 * @param charset
	 * @return
	 */
	public static String md5(String text, String charset) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes(charset));
			StringBuffer stringBuffer = new StringBuffer();
			for (byte b : bytes) {
				stringBuffer.append(String.format("%02x", b & 0xff));
			}
			return stringBuffer.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
