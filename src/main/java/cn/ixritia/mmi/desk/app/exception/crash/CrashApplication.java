/*
 * Sets up crash reporting from a flag in the default SharedPreferences. onCreate reads
 * "acra.enable", which defaults to true, and when it is on, passes ErrorReporter the two report
 * addresses and the context. It also listens for later changes to that flag and re-initializes or
 * disables ErrorReporter to match. Each getInstance overload keeps its own instance, but both read
 * the one static mContext. getInstance(context) must therefore run before getCrashResources or
 * onCreate is used on either instance. getCrashResources packs localized dialog and email strings
 * plus an icon id into a Bundle keyed by the RES_ constants.
 */
package cn.ixritia.mmi.desk.app.exception.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.util.TimeUitl;

import java.io.File;

public final class CrashApplication implements SharedPreferences.OnSharedPreferenceChangeListener {

	protected static final String LOG_TAG = "ACRA";
	public static final String PREF_ENABLE_ACRA = "acra.enable";

	public static final String RES_EMAIL_SUBJECT = "RES_EMAIL_SUBJECT";
	public static final String RES_EMAIL_TEXT = "RES_EMAIL_TEXT";
	public static final String RES_DIALOG_TITLE = "RES_DIALOG_TITLE";
	public static final String RES_DIALOG_TEXT = "RES_DIALOG_TEXT";
	public static final String RES_DIALOG_ICON = "RES_DIALOG_ICON";
	public static final String RES_BUTTON_REPORT = "RES_BUTTON_REPORT";
	public static final String RES_BUTTON_CANCEL = "RES_BUTTON_CANCEL";
	public static final String RES_BUTTON_RESTART = "RES_BUTTON_RESTART";

	/**
	 * getInstance() never returns this context-built object, so the two are separate instances
	 * sharing only mContext.
	 */
	private static CrashApplication sInstanceHasContext = null;
	private static CrashApplication sInstanceNoContext = null;
	private static Context mContext;

	private CrashApplication() {
	}

	private CrashApplication(Context context) {
		mContext = context;
	}

	public static CrashApplication getInstance(Context context) {
		if (sInstanceHasContext == null) {
			sInstanceHasContext = new CrashApplication(context);
		}
		// Reassigned on every call, so the latest context wins even after the instance exists.
		mContext = context;
		return sInstanceHasContext;
	}

	public static CrashApplication getInstance() {
		if (sInstanceNoContext == null) {
			sInstanceNoContext = new CrashApplication();
		}
		return sInstanceNoContext;
	}

	public String[] getReportEmail() {
		return new String[] { AppContext.ERROR_REPORT_EMAIL,
				AppContext.ERROR_REPORT_EMAIL_2 };
	}

	public Bundle getCrashResources() {
		Bundle result = new Bundle();

		result.putString(RES_EMAIL_SUBJECT, mContext.getResources()
				.getText(R.string.mobosquare_email_subject).toString());
		result.putString(RES_EMAIL_TEXT, mContext.getResources()
				.getText(R.string.mobosquare_email_text).toString());
		result.putString(RES_DIALOG_TITLE, mContext.getResources()
				.getText(R.string.mobosquare_dialog_title).toString());
		result.putString(RES_DIALOG_TEXT, mContext.getResources()
				.getText(R.string.mobosquare_dialog_text).toString());
		result.putString(RES_BUTTON_REPORT, mContext.getResources()
				.getText(R.string.mobosquare_report).toString());
		result.putString(RES_BUTTON_CANCEL, mContext.getResources()
				.getText(R.string.mobosquare_exit).toString());
		result.putString(RES_BUTTON_RESTART, "");
		result.putInt(RES_DIALOG_ICON, R.drawable.icon_yicha_desk);

		return result;
	}

	/**
	 * The file is named from the current local time plus ".txt" and created through FileManager.
	 */
	public static File getCrashReportFile() {
		return FileManager.getInstance().createErrorLog(
				TimeUitl.currentLocalTimeString() + ".txt");
	}

	public void onCreate() {
		SharedPreferences prefs = getACRASharedPreferences();
		// SharedPreferences holds listeners weakly; the static instance field keeps this one alive
		// so it keeps receiving changes.
		prefs.registerOnSharedPreferenceChangeListener(this);

		boolean enableAcra = true;
		// If the stored value under this key is not a boolean, getBoolean throws
		// ClassCastException; the catch leaves enableAcra at true.
		try {
			enableAcra = prefs.getBoolean(PREF_ENABLE_ACRA,
					isCrashReportEnableByDefault());
		} catch (Exception e) {
		}
		if (enableAcra) {
			initAcra();
		} else {
			Log.d(LOG_TAG, "ACRA is disabled for " + mContext.getPackageName()
					+ ".");
		}
	}

	private void initAcra() {
		Log.d(LOG_TAG, "ACRA is enabled for " + mContext.getPackageName()
				+ ",intializing...");
		final ErrorReporter errorReporter = ErrorReporter.getInstance();
		errorReporter.setReportEmail(getReportEmail());
		errorReporter.init(mContext);
	}

	public void onCrashed(Thread t, Throwable e) {
	}

	public void onRestart() {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Every key change in the default preferences reaches here, so other keys must be filtered
		// out.
		if (PREF_ENABLE_ACRA.equals(key)) {
			Boolean enableAcra = true;
			try {
				enableAcra = sharedPreferences.getBoolean(key,
						isCrashReportEnableByDefault());
			} catch (Exception e) {
			}

			if (enableAcra) {
				initAcra();
			} else {
				ErrorReporter.getInstance().disable();
			}
		}
	}

	public void setCrashReportEnable(boolean enable) {
		SharedPreferences prefs = getACRASharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_ENABLE_ACRA, enable);
		// commit writes synchronously and notifies registered listeners, so changing the flag here
		// runs onSharedPreferenceChanged.
		editor.commit();
	}

	public SharedPreferences getACRASharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Always true, so both read sites treat an unset flag as enabled.
	 */
	public boolean isCrashReportEnableByDefault() {
		return true;
	}
}
