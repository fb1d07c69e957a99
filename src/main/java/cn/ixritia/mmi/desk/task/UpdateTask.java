package cn.ixritia.mmi.desk.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.manager.net.http.manager.HttpManager;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.util.UpdateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

public class UpdateTask extends AsyncTask<String, Integer, Integer> {
	ProgressDialog progress;
	private MainActivity main;
	private boolean isSetMax = false;
	private boolean isCanceled = false;
	private long length;
	private File temp;

	public UpdateTask(MainActivity main) {
		this.main = main;
	}

	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(main);
		progress.setTitle("正在下载");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isCanceled = true;
			}
		});
		progress.show();
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			HttpEntity content = HttpManager.getInstance().getHttpEntity(
					params[0]);
			InputStream in = content.getContent();
			length = content.getContentLength();
			temp = FileManager.getInstance().createTempAPK(
					"YiChaDesk.apttemp");
			OutputStream out = new FileOutputStream(temp);
			int count;
			byte buffer[] = new byte[1024];
			while ((count = in.read(buffer)) != -1) {
				if (isCanceled) {
					if (temp.exists()) {
						temp.delete();
					}
					return null;
				} else {
					out.write(buffer, 0, count);
					publishProgress(count);
				}
			}
			out.flush();
			out.close();
			in.close();
			FileManager.getInstance().changeApkName(temp,"YiChaDesk.apk");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (!isSetMax) {
			isSetMax = true;
			progress.setMax((int) length / 1024);
		}
		progress.incrementProgressBy(values[0] / 1024);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (progress != null) {
			progress.dismiss();
		}
		File f = new File("/mnt/sdcard/YiDesk/Temp/YiChaDesk.apk");
		if (f != null && f.exists()) {
			UpdateUtil.update(main, f);
		}
		super.onPostExecute(result);
	}
}
