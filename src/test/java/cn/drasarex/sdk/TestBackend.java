package cn.drasarex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.drasarex.stub.PayServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Test helper: the payment backend stand-in, and waiting for background work. */
public class TestBackend {

	private static HttpServer server;

	/** Starts the stand-in once and points the SDK at it; returns the API root. */
	public static String useStandIn() throws IOException {
		if (server == null) {
			server = PayServer.start(0);
		}
		String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
		System.setProperty("drasarex.api.root", root);
		return root;
	}

	/** Points the SDK at a loopback port where nothing listens. */
	public static void useUnreachableRoot() throws IOException {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("drasarex.api.root", "http://127.0.0.1:" + closed.getLocalPort() + "/v1");
	}

	/** Runs the main looper until done, for at most ten seconds. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
