package cn.drasarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DrasarexAPITest {

	private Activity activity;
	private DrasarexAPI api;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestBackend.useStandIn();
		new File("/sdcard/Drasarex/drasarex.apk").delete();
		api = new DrasarexAPI(activity, "app-key");
	}

	private void installUnknownPlugin() {
		PackageInfo info = new PackageInfo();
		info.packageName = "cn.drasarex.apk";
		info.versionCode = 1;
		info.signatures = new Signature[] { new Signature("308201a5") };
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private AlertDialog latestAlert(String message) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Waits for the install intent that follows a download from the stand-in. */
	private void assertInstallIntent() throws Exception {
		TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DrasarexAPI.REQUEST_CODE_INSTALL_APK, started.requestCode);
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals("file:///sdcard/Drasarex/drasarex.apk", started.intent.getData().toString());
		assertEquals("application/vnd.android.package-archive", started.intent.getType());
		assertTrue(new File("/sdcard/Drasarex/drasarex.apk").length() > 0);
	}

	private Order order() throws Exception {
		return new Order(new JSONObject().put("amount", 100));
	}

	@Test
	public void installApkDownloadsAndStartsTheInstaller() throws Exception {
		api.installAPK(activity);
		assertInstallIntent();
	}

	@Test
	public void installApkWithoutBackendAlerts() throws Exception {
		TestBackend.useUnreachableRoot();
		api.installAPK(activity);
		TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
		latestAlert("无法获取支付插件的下载地址，请稍候再试");
	}

	@Test
	public void startPayWithoutPluginOffersInstall() throws Exception {
		api.startPay(activity, order());
		AlertDialog dialog = latestAlert("您需要安装聚易付移动支付服务以完成支付");
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());

		api.startPay(activity, order());
		dialog = latestAlert("您需要安装聚易付移动支付服务以完成支付");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertInstallIntent();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void startPayWithUncertifiedPluginOffersReinstall() throws Exception {
		installUnknownPlugin();
		api.startPay(activity, order());
		AlertDialog dialog = latestAlert("您需要重新安装聚易付移动支付服务以完成支付");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertInstallIntent();
		assertNull("no order is handed over", shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void queryOrderRejectsUnsignedDataAndErrorAnswers() throws Exception {
		ShadowLog.clear();
		assertNull(api.queryOrderString("app-key", 42L, "c2lnbg"));
		assertNull(api.queryOrderJSON("app-key", 42L, "c2lnbg"));
		assertEquals(2, ShadowLog.getLogsForTag("DRASAREX_TAG").stream()
				.filter(log -> log.msg.equals("验证订单信息失败")).count());

		assertNull(api.queryOrderJSON("app-key", 42L, ""));
		assertTrue(ShadowLog.getLogsForTag("DRASAREX_TAG").stream()
				.anyMatch(log -> log.msg.startsWith("查询订单失败")));
	}
}
