package cn.ixritia.mmi.desk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.ixritia.mmi.desk.manager.net.NetContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 保存图片
 */
public class SaveImageTask extends AsyncTask<String, Void, Boolean> {
	private Context c;

	public SaveImageTask(Context c) {
		this.c = c;
	}
	@Override
	public Boolean doInBackground(String... params) {
		Boolean result = false;
		String imageUrl = params[0];
		String filename = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		File f = new File(Environment.getExternalStorageDirectory() + "/" + filename);

		if (f.exists()) {
			f.delete();
		}
		try {
			boolean canWirte = f.createNewFile();
			if (canWirte) {
				URL url = new URL(imageUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(NetContext.HTTPTIMEOUT);
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				int count;
				byte buffer[] = new byte[1024];
				FileOutputStream out = new FileOutputStream(f);
				try {
					while ((count = is.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
					is.close();
				}
				result = true;
			}
		} catch (Exception e) {
			result = false;
			Log.d("Exception", String.valueOf(e.getMessage()));
		}
		return result;
	}

	@Override
	public void onPostExecute(Boolean result) {
		if (result) {
			Toast.makeText(c, "图片已保存在sd卡!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(c, "无sd卡!", Toast.LENGTH_SHORT).show();
		}
	}
}
