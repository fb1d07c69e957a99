package cn.ixritia.mmi.desk.task;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ixritia.mmi.desk.manager.net.NetContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SetWallpaperTask extends AsyncTask<String, Void, Boolean> {
	private Context c;

	public SetWallpaperTask(Context c) {
		this.c = c;
	}

	@Override
	public Boolean doInBackground(String... params) {
		Boolean result = false;
		try {
			URL myFileUrl = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setConnectTimeout(NetContext.HTTPTIMEOUT);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// Content that is no image decodes to null and leaves the wallpaper as it was.
			if (bitmap != null) {
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(c);
				wallpaperManager.setBitmap(bitmap);
				result = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public void onPostExecute(Boolean result) {
		if (result) {
			Toast.makeText(c, "壁纸设置成功!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(c, "修改壁纸失败!", Toast.LENGTH_LONG).show();
		}
	}
}
