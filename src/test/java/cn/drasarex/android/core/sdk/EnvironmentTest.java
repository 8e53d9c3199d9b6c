package cn.drasarex.android.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cn.drasarex.android.core.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

	@Test
	public void missingOrUnknownPluginIsNotCertified() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Environment environment = Environment.getInstance(activity);
		assertEquals(Configuration.APK_CERT_UNKNOWN, environment.getCert());

		PackageInfo info = new PackageInfo();
		info.packageName = Configuration.APK_URI;
		info.signatures = new Signature[] { new Signature("308201a5") };
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertNotNull("the signature reaches the MD5 comparison", activity.getPackageManager()
				.getPackageInfo(Configuration.APK_URI, PackageManager.GET_SIGNATURES).signatures[0]);
		assertEquals(Configuration.APK_CERT_UNKNOWN, environment.getCert());
	}
}
