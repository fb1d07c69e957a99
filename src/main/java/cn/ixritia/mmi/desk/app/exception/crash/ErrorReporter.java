/*
 * Catches any uncaught exception in the process and turns it into a text report with package,
 * version, device, time and stack trace. The report is written to CrashApplication's crash report
 * file, CrashApplication is told of the crash, and a mail app is offered the report. init must run
 * before any crash, because it sets mContext and records the previous default handler.
 * uncaughtException always passes the crash on to that previous handler, and disable puts it back.
 */
package cn.ixritia.mmi.desk.app.exception.crash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.util.TimeUitl;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught-exception handler set up by CrashApplication. A crash is written to a report file under
 * FileManager.LOG, offered by e-mail and then handed on to the handler that was there before.
 */
public final class ErrorReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static ErrorReporter instance;
	/**
	 * The default handler found by the first init, or null if there was none. A null here means
	 * the crash goes no further than this reporter.
	 */
	private Thread.UncaughtExceptionHandler mDfltExceptionHandler;
	private Context mContext;
	/**
	 * Addresses put into EXTRA_EMAIL. The field stays null until setReportEmail is called.
	 */
	private String[] reportEmail;

	private ErrorReporter() {
	}

	public static ErrorReporter getInstance() {
		if (instance == null) {
			instance = new ErrorReporter();
		}
		return instance;
	}

	public void setReportEmail(String[] reportEmail) {
		this.reportEmail = reportEmail;
	}

	/**
	 * Called again on every enable; the previous handler is only taken when it is not this one.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would store this reporter as its own previous handler,
		// and uncaughtException would then call itself again and again.
		if (current != this) {
			mDfltExceptionHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Puts back the handler that was there before init.
	 */
	public void disable() {
		// The old handler is restored only while this reporter is still installed, so a handler
		// that other code set after init is kept.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(mDfltExceptionHandler);
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Reporting must never stop the crash from reaching the previous handler.
		try {
			// The report is saved before onCrashed and sendMail run, so the file exists even if
			// one of those steps throws.
			String report = createReport(e);
			File f = CrashApplication.getCrashReportFile();
			FileManager.getInstance().writeToFile(report.getBytes("UTF-8"), f);
			Log.e(CrashApplication.LOG_TAG, "crash report written to " + f);
			CrashApplication.getInstance().onCrashed(t, e);
			sendMail(report);
		} catch (Throwable ex) {
			Log.e(CrashApplication.LOG_TAG, "crash report failed", ex);
		}
		// Runs whether or not the try block failed.
		if (mDfltExceptionHandler != null) {
			mDfltExceptionHandler.uncaughtException(t, e);
		}
	}

	/**
	 * App version and device facts, then the stack trace.
	 */
	private String createReport(Throwable e) throws Exception {
		StringBuilder sb = new StringBuilder();
		// If getPackageInfo throws, the exception leaves through the throws clause and reaches the
		// catch in uncaughtException, so no file is written and no mail is offered.
		PackageInfo pi = mContext.getPackageManager().getPackageInfo(
				mContext.getPackageName(), 0);
		sb.append("Package: ").append(mContext.getPackageName()).append('\n');
		sb.append("Version: ").append(pi.versionName).append(" (")
				.append(pi.versionCode).append(")\n");
		sb.append("Device: ").append(Build.MANUFACTURER).append(' ')
				.append(Build.MODEL).append('\n');
		sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ")
				.append(Build.VERSION.SDK_INT).append(")\n");
		sb.append("Time: ").append(TimeUitl.currentLocalTimeString())
				.append("\n\n");
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		sb.append(sw.toString());
		return sb.toString();
	}

	/**
	 * Offers the report to a mail app, to the report addresses with the crash texts.
	 */
	private void sendMail(String report) {
		// Supplies the mail subject and the text that comes before the report.
		Bundle res = CrashApplication.getInstance().getCrashResources();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, reportEmail);
		intent.putExtra(Intent.EXTRA_SUBJECT,
				res.getString(CrashApplication.RES_EMAIL_SUBJECT));
		intent.putExtra(Intent.EXTRA_TEXT,
				res.getString(CrashApplication.RES_EMAIL_TEXT) + "\n\n" + report);
		// Needed because mContext may not be an Activity, and starting an activity from a context
		// that is not an Activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
