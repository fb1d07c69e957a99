/*
 * Drives WelcomeActivity to check the first run. It checks the splash background, the cleared
 * first-init flag, a MainActivity start that waits more than one idle second and passes on the
 * type extra, the home-screen shortcut broadcast and the saved activation flag. A second test
 * shows that no shortcut is broadcast once activation was reported, or when a launcher favorites
 * provider already lists the app's label. The manifest's permissions are granted before each test.
 * Both tests end by polling until the activation flag is saved.
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ViewGroup;

import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.ui.WelcomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	@Rule
	public Host host = new Host();

	private Application app;

	/** A phone of the app's target grants the manifest's permissions at install. */
	@Before
	public void install() throws Exception {
		// Grants everything the manifest requests, so permission checks in the code under test see
		// them granted, as the javadoc describes.
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	@Test
	public void firstRunReportsActivationAsksForShortcutAndOpensMain() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(app, WelcomeActivity.class).putExtra("type", 2)).setup().get();
		ViewGroup content = welcome.findViewById(android.R.id.content);
		assertEquals(R.drawable.welcome, shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());
		assertFalse(PropertyManager.getInstance().isFirstInit());

		// Nothing is started after one idle second, but the start comes within the second one. So
		// the splash's delay is over one second and at most two.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("type", -1));
		assertTrue(welcome.isFinishing());

		// The shortcut's launch intent points back at WelcomeActivity, so a tap on it replays the
		// splash.
		Intent shortcut = shortcut();
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		waitForActivation();
	}

	@Test
	public void noShortcutOnceActivatedOrWhenTheLauncherHasOne() throws Exception {
		// With the flag already set, the splash must send no shortcut broadcast.
		PropertyManager.getInstance().setSendActivationMsg(true);
		splash();
		assertNull(shortcut());

		PropertyManager.getInstance().setSendActivationMsg(false);
		// Registers the Launcher provider below under this authority, so the second splash finds
		// its own label there and skips the shortcut.
		Robolectric.setupContentProvider(Launcher.class, "com.android.launcher2.settings");
		splash();
		assertNull(shortcut());
		waitForActivation();
	}

	/** The launcher's favorites, holding a shortcut with the app's label. */
	public static class Launcher extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The cursor takes whatever columns the caller asked for. A row is added only when the
			// first selection argument equals the app's label; any other name gets an empty
			// cursor. A null or empty args array throws here.
			MatrixCursor c = new MatrixCursor(columns);
			if (getContext().getString(R.string.app_name).equals(args[0]))
				c.addRow(new Object[] { args[0], 0 });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Builds and resumes a fresh splash and idles two seconds, which covers its delayed start (see
	 * the first test). The activity itself isn't kept.
	 */
	private static void splash() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/**
	 * Returns the first INSTALL_SHORTCUT broadcast sent so far in this test, or null when there is
	 * none; later ones are ignored.
	 */
	private Intent shortcut() {
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (INSTALL_SHORTCUT.equals(i.getAction()))
				return i;
		return null;
	}

	/** The report stand-in answers "0" when every field came; only then is the flag saved. */
	private static void waitForActivation() throws InterruptedException {
		// Polls up to 200 times, 50 ms apart (about 10 s). Each round idles the main looper so
		// that work posted there can finish and save the flag.
		for (int i = 0; i < 200 && !PropertyManager.getInstance().isSendActivationMsg(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(PropertyManager.getInstance().isSendActivationMsg());
	}
}
