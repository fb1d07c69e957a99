/*
 * Opens the system package installer for an APK given either as a File or as a uri string. Both
 * overloads build a Uri and call install, which sends a VIEW intent with the APK mime type.
 */
package cn.ixritia.mmi.desk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装apk: opens the system package installer for the file.
 */
public class UpdateUtil {

	public static void update(Context context, File apkFile) {
		install(context, Uri.fromFile(apkFile));
	}

	/**
	 * @param localUri a DownloadManager local uri, e.g. "file:///.../x.apk"
	 */
	public static void update(Context context, String localUri) {
		// Parsed as given, so it must already be a full uri with a scheme; a plain path gives a
		// uri with no scheme.
		install(context, Uri.parse(localUri));
	}

	/**
	 * NEW_TASK because callers include a receiver and the application context.
	 */
	private static void install(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If no app handles the intent, the exception from startActivity is not caught here.
		context.startActivity(intent);
	}
}
