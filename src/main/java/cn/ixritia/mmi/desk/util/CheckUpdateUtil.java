/*
 * Compares the version code of the APK that FileManager has stored locally with the app version
 * held in AppContext. When the stored APK is newer, it asks the user whether to install it.
 * Confirming passes the file to UpdateUtil.update. A file that is not newer is deleted.
 */
package cn.ixritia.mmi.desk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.manager.FileManager;

import java.io.File;

public class CheckUpdateUtil {

	/**
	 * 检查版本
	 * @param context
	 */
	public void check(final Context context) {
		final File apkFile = FileManager.getInstance().loadApkFile();
		if (apkFile != null) {
			int newVersion = ApkUtil.getInstance(context).getApkVersion(apkFile.getAbsolutePath());
			int oldVersion = AppContext.getInstance().osProperties.appVersion;
			// An unreadable archive gives -1 from getApkVersion and so fails this test. Equal
			// versions fail it too, and both lead to the file's deletion.
			if (oldVersion < newVersion) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("发现新版本,是否安装?");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the dialog and leaves the file on disk.
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UpdateUtil.update(context, apkFile);
					}
				});
				builder.create().show();
			} else {
				apkFile.delete();
			}
		}
	}
}
