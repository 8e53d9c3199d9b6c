package cn.drasarex.android.core.network;

import static org.junit.Assert.assertEquals;

import cn.drasarex.sdk.TestBackend;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpPostTest {

	private HttpServer server;
	private String base;
	private final List<String> results = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// echoes the form body back as the data of a successful answer
		server.createContext("/echo", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = ("{\"code\":0,\"data\":\"" + form + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/text", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String post(String path) throws Exception {
		AsyncHttpPost post = new AsyncHttpPost();
		post.setParams(Arrays.<NameValuePair>asList(new BasicNameValuePair("order", "a b"),
				new BasicNameValuePair("name", "支付")));
		post.setHttpResultHandler(new HttpResultHandler() {
			public void success(Object data) {
				results.add("data:" + data);
			}

			public void error(int code, String message, Object data) {
				results.add("error:" + code + ":" + message);
			}
		});
		post.execute(base + path);
		TestBackend.idleUntil(() -> !results.isEmpty());
		return results.get(0);
	}

	@Test
	public void formParametersReachTheServer() throws Exception {
		assertEquals("data:order=a+b&name=%E6%94%AF%E4%BB%98", post("/echo"));
	}

	@Test
	public void wrongStatusAndNonJSONAnswerReachError() throws Exception {
		assertEquals("error:404:404", post("/missing"));
		results.clear();
		assertEquals("error:-1:ok", post("/text"));
	}
}
