/*
 * Checks the launch path end to end. The manifest's Application subclass is in place, the splash
 * starts MainActivity within two idle seconds and finishes, and MainActivity's
 * LocalActivityManager holds the four pages under the ids "0" to "3".
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.LocalActivityManager;
import android.content.Intent;

import cn.ixritia.mmi.desk.app.Application;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.ui.WelcomeActivity;
import cn.ixritia.mmi.desk.page.ui.appcenter.AppCenter;
import cn.ixritia.mmi.desk.page.ui.myapp.DownloadSite;
import cn.ixritia.mmi.desk.page.ui.myapp.MyApps;
import cn.ixritia.mmi.desk.page.ui.website.WebSite;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public Host host = new Host();

	@Test
	public void splashOpensMainScreenWithItsFourPages() {
		// Robolectric builds the manifest's Application and runs its onCreate before the test
		// body, so this confirms which class that was.
		assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		// Two seconds covers the splash's delayed start. getNextStartedActivity then takes the
		// first started intent off the list.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// MainActivity is built from the splash's own intent, so its extras reach it as they would
		// on a phone.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		LocalActivityManager pages = main.getLocalActivityManager();
		// Ids are strings: "0" MyApps, "1" WebSite, "2" AppCenter, "3" DownloadSite.
		assertTrue(pages.getActivity("0") instanceof MyApps);
		assertTrue(pages.getActivity("1") instanceof WebSite);
		assertTrue(pages.getActivity("2") instanceof AppCenter);
		assertTrue(pages.getActivity("3") instanceof DownloadSite);
	}
}
