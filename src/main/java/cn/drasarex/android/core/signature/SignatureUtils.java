package cn.drasarex.android.core.signature;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class SignatureUtils {

	public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * RSA验签
	 * 
	 * @param content 待签名数据
	 * @param sign 签名值(Base64)
	 * @param publicKey 公钥(Base64, X.509)
	 * @return 验证通过返回true
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(
					Base64.decode(publicKey, Base64.DEFAULT)));
			java.security.Signature signature = java.security.Signature
					.getInstance(SIGN_ALGORITHMS);
			signature.initVerify(pubKey);
			signature.update(content.getBytes("utf-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
