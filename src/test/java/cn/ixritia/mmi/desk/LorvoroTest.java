/*
 * Robolectric tests of the floating Lorvoro button and LorvoroSDK's install and update flow. The
 * first test taps the button on MainActivity, waits for the init dialog, and runs the started
 * service and entry activity by hand. A fresh SDK init then adopts the downloaded update. The
 * second test seeds bin by hand and checks four cases: reuse, reinstall from the bundled resource,
 * dropping a bad update, and refusing unknown serialized classes. Helpers drive touches, read
 * saved Version objects and poll with the main looper idled.
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.ixritia.mmi.desk.page.ui.MainActivity;

import com.lorvoro.sdk.entry.LorvoroButton;
import com.lorvoro.sdk.entry.LorvoroEntryActivity;
import com.lorvoro.sdk.entry.LorvoroSDK;
import com.lorvoro.sdk.entry.LorvoroService;
import com.lorvoro.sdk.entry.Version;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LorvoroTest {
	private static final String REG_ID = "LORVORO_APPLICATION_REGID_PLACEHOLDER";

	@Rule
	public Host host = new Host();

	@Test
	public void tapOnFloatingButtonInstallsStartsAndFetchesUpdate() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// lorvoroBtn is private, and popupX reads the x position of the window holding it.
		View button = ReflectionHelpers.getField(main, "lorvoroBtn");
		int x = popupX(button);

		// A 20 px horizontal drag moves the popup left by 20 and counts as no tap, so no init
		// dialog opens.
		touch(button, MotionEvent.ACTION_DOWN, 20, 20);
		touch(button, MotionEvent.ACTION_MOVE, 0, 20);
		touch(button, MotionEvent.ACTION_UP, 0, 20);
		assertEquals(x - 20, popupX(button));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// A small diagonal drag of 6 px counts as a tap and starts the SDK init with its progress
		// dialog.
		touch(button, MotionEvent.ACTION_DOWN, 20, 20);
		touch(button, MotionEvent.ACTION_MOVE, 26, 14);
		touch(button, MotionEvent.ACTION_UP, 26, 14);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在初始化Qplus...", shadowOf(dialog).getMessage().toString());

		// Init runs in the background. Once the dialog closes, the entry activity has been started
		// with the app key and SDK version, and bin holds version 1.
		waitFor(() -> !dialog.isShowing());
		Intent entry = shadowOf(main).getNextStartedActivity();
		assertEquals(LorvoroEntryActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals(REG_ID, entry.getStringExtra(LorvoroSDK.APP_KEY));
		assertEquals("1.0", entry.getStringExtra("LORVORO_SDK_VERSION"));
		assertEquals(1, localVersion("bin").getVersionCode());
		// Other services may have been started first, so the loop skips ahead to LorvoroService.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!service.getComponent().getClassName().equals(LorvoroService.class.getName()))
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Running the service and the entry activity by hand leads to update/sdk.apk being written
		// with version 2.
		Robolectric.buildService(LorvoroService.class, service).create().startCommand(0, 1);
		Robolectric.buildActivity(LorvoroEntryActivity.class, entry).setup();

		waitFor(() -> new File(dir("update"), "sdk.apk").isFile());
		assertEquals(2, localVersion("update").getVersionCode());
		// Clearing the static instance acts as a new app run. Init then moves the update into bin
		// and removes it from update.
		ReflectionHelpers.setStaticField(LorvoroSDK.class, "instance", null);
		init(main);
		assertEquals(2, localVersion("bin").getVersionCode());
		assertFalse(new File(dir("update"), "sdk.apk").exists());
	}

	@Test
	public void laterRunsReuseOrReinstallAndTheButtonStartsOnATap() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LorvoroButton button = new LorvoroButton(activity);
		activity.setContentView(button);
		ShadowLooper.idleMainLooper();
		// Seeds a 5-byte package ("local") with version 1. The length check of 5 afterwards shows
		// that Init left it as it was.
		dir("bin").mkdirs();
		write(new File(dir("bin"), "sdk.apk"), "local");
		LorvoroSDK.writeObject(new Version(1, "1.0"), new File(dir("bin"), "ver.cfg").getPath());
		Bundle bundle = new Bundle();
		bundle.putString(LorvoroSDK.APP_KEY, REG_ID);
		LorvoroSDK.getInstance().Init(activity, bundle);
		assertEquals(5, new File(dir("bin"), "sdk.apk").length());

		// A 6 px drag along one axis starts nothing. A 4 px drag along both axes counts as a tap
		// and opens the entry activity.
		touch(button, MotionEvent.ACTION_DOWN, 20, 20);
		touch(button, MotionEvent.ACTION_MOVE, 20, 26);
		touch(button, MotionEvent.ACTION_UP, 20, 26);
		assertNull(shadowOf(activity).getNextStartedActivity());
		touch(button, MotionEvent.ACTION_DOWN, 20, 20);
		touch(button, MotionEvent.ACTION_MOVE, 24, 16);
		touch(button, MotionEvent.ACTION_UP, 24, 16);
		Intent entry = shadowOf(activity).getNextStartedActivity();
		assertEquals(LorvoroEntryActivity.class.getName(), entry.getComponent().getClassName());

		// a bundled res/raw/ver newer than the local package installs again
		LorvoroSDK.writeObject(new Version(0, "0.9"), new File(dir("bin"), "ver.cfg").getPath());
		rerun(activity);
		assertEquals(1, localVersion("bin").getVersionCode());
		// The file is longer than the 5 seeded bytes, so the bundled package was written.
		assertTrue(new File(dir("bin"), "sdk.apk").length() > 5);

		// an update package that is no zip is dropped and the bundled one installed
		write(new File(dir("update"), "sdk.apk"), "bad");
		LorvoroSDK.writeObject(new Version(3, "3.0"), new File(dir("update"), "ver.cfg").getPath());
		rerun(activity);
		assertFalse(new File(dir("update"), "sdk.apk").exists());
		assertEquals(1, localVersion("bin").getVersionCode());

		// a record file holding any class but the SDK's own is not read back, and is dropped
		File uuid = new File(dir("bin"), "uuid.cfg");
		LorvoroSDK.writeObject(new Date(), uuid.getPath());
		assertNull(LorvoroSDK.readObject(uuid.getPath()));
		assertFalse(uuid.exists());
	}

	/** The next run of the app: a new SDK instance, Init and start, until Lorvoro opens. */
	private static void rerun(Activity activity) throws InterruptedException {
		ReflectionHelpers.setStaticField(LorvoroSDK.class, "instance", null);
		init(activity);
		// peek waits without consuming the intent. The intent is then taken, so the next rerun
		// waits for a new one.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		shadowOf(activity).getNextStartedActivity();
	}

	private static void write(File f, String text) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes());
		}
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now. Idling after each event runs whatever the button
		// posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private static int popupX(View button) {
		return ((WindowManager.LayoutParams) button.getRootView().getLayoutParams()).x;
	}

	private static void init(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString(LorvoroSDK.APP_KEY, REG_ID);
		LorvoroSDK.getInstance().Init(activity, bundle);
		LorvoroSDK.getInstance().startLorvoro(activity);
	}

	private static File dir(String name) {
		// bin holds the installed package and update holds a fetched one, both under the app's
		// data dir.
		return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, name);
	}

	private static Version localVersion(String dir) {
		// The cast is applied to whatever readObject returns. A rejected file gives null, as the
		// last test shows.
		return (Version) LorvoroSDK.readObject(new File(dir(dir), "ver.cfg").getPath());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The loop polls up to 300 times at 50 ms, 15 s in all, and the final assert reports a
		// timeout.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}
}
