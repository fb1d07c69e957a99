/*
 * Checks for an update and downloads the new APK without any UI, then announces it. The stream is
 * written to a temporary file and only then passed to changeApkName, so the APP_UPDATE broadcast
 * goes out only after the whole download has been written. Any IOException along the way stops the
 * thread without broadcasting.
 */
package cn.ixritia.mmi.desk.task;

import android.content.Intent;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.manager.net.http.manager.HttpManager;
import cn.ixritia.mmi.desk.page.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 自动检测更新并下载apk
 */
public class CheckUpdateThread extends Thread {

	@Override
	public void run() {
		try {
			String response = HttpManager.getInstance().checkUpdate(
					AppContext.getInstance().osProperties);
			if (null != response)
				if (response.contains("@#@")) {

					// As in CheckUpdateTask, the text before the first "@#@" is taken as the
					// download address.
					InputStream in = HttpManager.getInstance().getInputStream(
							response.split("@#@")[0]);
					File file = FileManager.getInstance().createTempAPK(
							AppContext.APK_TEMP_NAME);
					FileManager.getInstance().writeToFile(in, file);
					FileManager.getInstance().changeApkName(file,
							AppContext.APK_NAME);
					// 下载完毕后发送广播通知有更新可用
					AppContext
							.getInstance()
							.app
							.sendBroadcast(
									new Intent(BaseActivity.APP_UPDATE));
				}

		} catch (IOException e) {
			// Failures are only logged; nothing tells the user and nothing retries.
			e.printStackTrace();
		}
	}

}
