/*
 * Checks CrashApplication's crash reporting. While enabled, the default handler is ErrorReporter:
 * it writes a report under FileManager.LOG, starts a mail intent containing the report, and passes
 * the throwable on to the handler it replaced. Disabling restores that handler, and onCreate does
 * not install ErrorReporter again.
 */
package cn.ixritia.mmi.desk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.ixritia.mmi.desk.app.exception.crash.CrashApplication;
import cn.ixritia.mmi.desk.app.exception.crash.ErrorReporter;
import cn.ixritia.mmi.desk.manager.FileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	@Rule
	public Host host = new Host();

	@Test
	public void crashIsWrittenMailedAndHandedOnWhileThePreferenceAllows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Getting the instance already installs ErrorReporter, as the first assert shows.
		CrashApplication crash = CrashApplication.getInstance(app);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
		crash.setCrashReportEnable(false);
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		assertFalse(before instanceof ErrorReporter);
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// A recording handler becomes the one replaced, so the handing on can be observed.
		Thread.UncaughtExceptionHandler previous = (t, e) -> handedOn.add(e);
		Thread.setDefaultUncaughtExceptionHandler(previous);
		try {
			crash.setCrashReportEnable(true);
			// nanoTime makes the message unique, so only this crash's report matches in the log
			// folder.
			Throwable e = new IllegalStateException("crash " + System.nanoTime());
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);

			String report = null;
			for (File f : new File(FileManager.LOG).listFiles()) {
				String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
				// The matching report is deleted once read, so a later run cannot match it again.
				if (text.contains(e.getMessage()) && f.delete())
					report = text;
			}
			assertNotNull(report);
			assertTrue(report.contains("Package: " + app.getPackageName()));
			assertTrue(report.contains("IllegalStateException"));
			Intent mail = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(crash.getReportEmail(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(app.getString(R.string.mobosquare_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(e.getMessage()));
			// Exactly one throwable, this one, reached the previous handler.
			assertEquals(List.of(e), handedOn);

			crash.setCrashReportEnable(false);
			assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
			// onCreate respects the disabled state, so the previous handler stays.
			crash.onCreate();
			assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
		} finally {
			// Restores the default handler, which is shared by the whole JVM, so that later tests
			// are unaffected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
