/*
 * Holds process-wide app state as a lazily created singleton. The first getInstance(app) call
 * builds it and fills OSProperties with the SDK string and this package's versionCode, which is
 * also copied into the static version. The no-argument getInstance() only returns the stored
 * instance, so it yields null until the Application has called getInstance(app). The activity
 * references and flags are public fields with no access control of their own.
 */
package cn.ixritia.mmi.desk.app;

import android.content.pm.PackageManager;
import android.os.Build;

import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.ui.appcenter.AppCenter;
import cn.ixritia.mmi.desk.page.ui.myapp.MyApps;

public class AppContext {
	public static final String SDK_APPID = "YOUR_SDK_APPID";

	public Application app;
	private static AppContext context;

	public static final String ERROR_REPORT_EMAIL = "crash-report@mail.example";
	public static final String ERROR_REPORT_EMAIL_2 = "crash-report2@mail.example";

	public static final String APK_NAME = "YiChaDesk.apk";
	public static final String APK_TEMP_NAME = "YiChaDesk.apttemp";

	public static final String DOWNLOAD_APK_TEMP_NAME = "download.apktemp";

	public OSProperties osProperties;
	private static final String PACKAGE = "cn.ixritia.mmi.desk";
	/**
	 * Stays -1 when the package lookup fails, so -1 marks an unknown version.
	 */
	public static int version = -1;

	public static final String UMCLICK_FOR_SPEAK = "desk_speech_sound";
	
	public boolean isShake = false;
	public boolean isAppChanged = false;
	public long appChangeId = -1;

	public int currentSearchIndex = 0;
	
	public MainActivity main;
	public AppCenter appCenter;
	public MyApps myApp;

	private AppContext(Application app) {
		this.app = app;
		this.osProperties = new OSProperties();

		initOsProperties();
		initVersion();
	}

	public static AppContext getInstance(Application app) {
		// Later calls ignore their app argument and return the first instance.
		if (context == null) {
			context = new AppContext(app);
		}

		return context;
	}

	public static AppContext getInstance() {
		return context;
	}

	private void initOsProperties() {
		// Build.VERSION.SDK is the API level as a string, e.g. "8".
		osProperties.osVersion = Build.VERSION.SDK;

		try {
			osProperties.appVersion = app.getPackageManager().getPackageInfo(
					PACKAGE, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initVersion() {
		try {
			version = app.getPackageManager().getPackageInfo(
					PACKAGE, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
