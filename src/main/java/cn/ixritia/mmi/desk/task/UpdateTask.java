package cn.ixritia.mmi.desk.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ixritia.mmi.desk.app.AppContext;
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
	private long done;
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
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpEntity content = HttpManager.getInstance().getHttpEntity(
					params[0]);
			in = content.getContent();
			length = content.getContentLength();
			temp = FileManager.getInstance().createTempAPK(
					AppContext.APK_TEMP_NAME);
			out = new FileOutputStream(temp);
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
			FileManager.getInstance().changeApkName(temp, AppContext.APK_NAME);
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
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
		// Counted in bytes, shown in KB, so reads under 1 KB still move the bar.
		done += values[0];
		progress.setProgress((int) (done / 1024));
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (progress != null) {
			progress.dismiss();
		}
		File f = new File(FileManager.TEMP + AppContext.APK_NAME);
		// Only a finished download is installed, never an apk that an earlier one left.
		if (result != null && f != null && f.exists()) {
			UpdateUtil.update(main, f);
		} else if (!isCanceled) {
			Toast.makeText(main, "网络连接失败,请检查网络设置!", Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(result);
	}
}
