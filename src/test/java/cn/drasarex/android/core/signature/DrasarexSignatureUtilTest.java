package cn.drasarex.android.core.signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrasarexSignatureUtilTest {

	private KeyPair keyPair;
	private JSONObject order;

	@Before
	public void signOrder() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(keyPair.getPrivate());
		signature.update("app_key=key 1&drasarex_order_id=42&status=3".getBytes("utf-8"));
		order = new JSONObject();
		order.put("status", 3);
		order.put("drasarex_order_id", 42);
		order.put("app_key", URLEncoder.encode("key 1", "utf-8"));
		order.put("sign_type", "RSA");
		order.put("pay_type", 1);
		order.put("note", "left out");
		order.put("sign", URLEncoder.encode(
				Base64.getEncoder().encodeToString(signature.sign()), "utf-8"));
	}

	private String publicKey(KeyPair pair) {
		return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}

	@Test
	public void wellSignedOrderVerifies() {
		assertTrue(DrasarexSignatureUtil.validateDrasarexSign(order.toString(),
				publicKey(keyPair), new String[] { "note" }));
	}

	@Test
	public void changedUnsignedOrForeignOrdersFail() throws Exception {
		String[] exclude = { "note" };
		assertFalse("note is signed unless excluded", DrasarexSignatureUtil.validateDrasarexSign(
				order.toString(), publicKey(keyPair), null));
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		assertFalse(DrasarexSignatureUtil.validateDrasarexSign(order.toString(),
				publicKey(other), exclude));
		order.put("status", 1);
		assertFalse(DrasarexSignatureUtil.validateDrasarexSign(order.toString(),
				publicKey(keyPair), exclude));
		order.put("status", 3);
		order.remove("sign");
		assertFalse(DrasarexSignatureUtil.validateDrasarexSign(order.toString(),
				publicKey(keyPair), exclude));
	}
}
