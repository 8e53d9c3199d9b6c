package cn.drasarex.android.core.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.drasarex.android.core.Configuration;
import cn.drasarex.android.core.MessageCode;
import cn.drasarex.sdk.TestBackend;
import cn.drasarex.stub.PayServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkManagerTest {

	private Activity activity;
	private String root;
	private final List<String> results = new ArrayList<String>();
	private final List<Integer> messages = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};
	private final File apk = new File(Configuration.DOWNLOAD_FOLDER + Configuration.APK_FILE_NAME);

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = TestBackend.useStandIn();
		apk.delete();
	}

	private String getUpdate() throws Exception {
		results.clear();
		ApkManager.getUpdate(activity, new IApkUpdateCallback() {
			public void errorHandler() {
				report("error");
			}

			public void noUpdateHandler() {
				report("none");
			}

			public void hasUpdateHandler(JSONObject updateInfo) {
				report(updateInfo.optString("url"));
			}
		});
		TestBackend.idleUntil(() -> !results.isEmpty());
		return results.get(0);
	}

	/** Callbacks are to run on the main thread, where the app may show its UI. */
	private void report(String result) {
		results.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off the main thread: " + result);
	}

	private int download(String url, ProgressDialog dialog) throws Exception {
		ApkManager.downloadAndInstallAPK(activity, url, handler, dialog);
		TestBackend.idleUntil(() -> !messages.isEmpty());
		assertFalse(dialog.isShowing());
		return messages.get(0);
	}

	@Test
	public void missingPluginGetsTheUpdateUrl() throws Exception {
		assertEquals(root + "/plugin/drasarex.apk", getUpdate());
	}

	@Test
	public void updateErrorAndTimeOutPaths() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = Configuration.APK_URI;
		info.versionCode = PayServer.PLUGIN_VERSION_CODE;
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertEquals("none", getUpdate());

		System.setProperty("drasarex.api.root", root.replace("/v1", "/v0"));
		assertEquals("error", getUpdate());

		TestBackend.useUnreachableRoot();
		assertEquals("none", getUpdate());
	}

	@Test
	public void downloadWritesThePluginFile() throws Exception {
		String url = root + "/plugin/drasarex.apk";
		assertEquals(MessageCode.MSG_DOWNLOAD_SUCCESS, download(url, new ProgressDialog(activity)));
		try (InputStream served = new URL(url).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void missingFileFails() throws Exception {
		assertEquals(MessageCode.MSG_DOWNLOAD_FAILED,
				download(root + "/plugin/missing.apk", new ProgressDialog(activity)));
	}

	@Test
	public void cancelledDialogCancelsTheDownload() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write(new byte[4]);
			exchange.close();
		});
		slow.start();
		try {
			ProgressDialog dialog = new ProgressDialog(activity);
			ApkManager.downloadAndInstallAPK(activity,
					"http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.apk", handler, dialog);
			dialog.cancel();
			shadowOf(Looper.getMainLooper()).idle();
			release.countDown();
			TestBackend.idleUntil(() -> !messages.isEmpty());
			assertEquals(List.of(MessageCode.MSG_DOWNLOAD_CANCELED), messages);
		} finally {
			slow.stop(0);
		}
	}
}
