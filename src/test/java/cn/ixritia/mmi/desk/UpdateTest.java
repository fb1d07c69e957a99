/*
 * Drives the update flow through MainActivity. AsyncTasks queue on a PausedExecutorService and run
 * only when the test calls runAll, and each runAll is followed by a main-looper idle so that
 * results, dialogs and toasts appear. The first test seeds the temp apk so the startup prompt
 * appears at once. It then checks a cancelled download, a finished one that opens the installer,
 * an unreachable address, and an app already at version 2. The second starts without the file,
 * polls until the startup check fetches it, and checks what a yes does when the file is not newer
 * or is gone.
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.task.UpdateTask;
import cn.ixritia.mmi.desk.util.ApkUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Updates. The stand-in server offers versionCode 2 (YiChaDesk-2.apk); the app is 1. At
 * start MyApps asks at once when Temp/YiChaDesk.apk is newer, else CheckUpdateThread fetches it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The prompt that both the startup check and the menu check show.
	 */
	private static final String ASK = "发现新版本,是否更新?";

	@Rule
	public Host host = new Host();

	private final File temp = new File(FileManager.TEMP, "YiChaDesk.apk");
	private MainActivity main;

	/**
	 * The dialog must be an AlertDialog. The idle lets whatever the click posted run before the
	 * next assert.
	 */
	private static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Menu "检查更新", the task's work done: the latest dialog. */
	private Dialog check(PausedExecutorService background) {
		// Menu.FIRST + 2 is the update item. Its task waits on the paused executor until runAll,
		// and the idle then shows the resulting dialog or toast.
		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		background.runAll();
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void menuCheckDownloadsUpdateAndOpensInstaller() throws Exception {
		temp.getParentFile().mkdirs();
		// The version-2 apk is put in place before MainActivity starts, so the start path finds a
		// newer file and asks at once instead of fetching.
		Files.copy(new File("target/stubs-apk/YiChaDesk-2.apk").toPath(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ASK, shadowOf(atStart).getMessage());
		PausedExecutorService background = new PausedExecutorService();
		// From here on, AsyncTasks queue on this executor and run only when runAll is called.
		ShadowPausedAsyncTask.overrideExecutor(background);

		// Cancelling the download deletes the partial file.
		Dialog offer = check(background);
		// The menu check must open its own dialog, not return the startup one.
		assertNotSame(atStart, offer);
		assertEquals(ASK, shadowOf((AlertDialog) offer).getMessage());
		click(offer, DialogInterface.BUTTON_POSITIVE);
		// The latest dialog is now the download's progress dialog. Cancelling it before the task
		// runs leaves Temp with no files at all, and the seeded apk is removed too.
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		background.runAll();
		ShadowLooper.idleMainLooper();
		assertEquals(0, temp.getParentFile().list().length);
		assertNull(shadowOf(main).getNextStartedActivity());

		click(check(background), DialogInterface.BUTTON_POSITIVE);
		background.runAll();
		ShadowLooper.idleMainLooper();
		// The installer is opened with the file URI of the downloaded apk, which reads as version
		// 2.
		assertEquals(Uri.fromFile(temp), shadowOf(main).getNextStartedActivity().getData());
		assertEquals(2, ApkUtil.getInstance(main).getApkVersion(temp.getPath()));
		// The download fails: the apk that the last one left is not installed, and the user is told.
		new UpdateTask(main).execute("http://nowhere.example/YiChaDesk.apk");
		background.runAll();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("网络连接失败,请检查网络设置!", ShadowToast.getTextOfLatestToast());

		// With the app at 2, the offered version 2 is not newer, so the check only shows a toast.
		AppContext.getInstance().osProperties.appVersion = 2;
		check(background);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startFetchesNewerReleaseThenAsksBeforeInstalling() throws Exception {
		temp.delete();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls up to 100 times, 100 ms apart (about 10 s), idling each round until the startup
		// fetch has produced a dialog.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ASK, shadowOf(ask).getMessage());
		assertEquals(2, ApkUtil.getInstance(main).getApkVersion(temp.getPath()));

		// A yes when the file is not newer (the app is at 2 now) or gone only tells so. (A newer
		// one is installed and the process ends with System.exit: not run here.)
		AppContext.getInstance().osProperties.appVersion = 2;
		click(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals("抱歉,新版本丢失", ShadowToast.getTextOfLatestToast());
		// With the file deleted, an action.update broadcast shows a new prompt, and a yes then
		// reports the software missing.
		temp.delete();
		main.sendBroadcast(new Intent("action.update"));
		ShadowLooper.idleMainLooper();
		assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("抱歉,软件丢失", ShadowToast.getTextOfLatestToast());
	}
}
