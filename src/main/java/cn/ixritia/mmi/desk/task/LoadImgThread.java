/*
 * Downloads one icon from url on its own thread. When an SD card is present, the image is stored
 * there as a file first; it is then decoded and cached in CacheManager under the url's last path
 * segment. A successful load sends empty message 0 to the handler. Failures are only printed, and
 * no message is sent.
 */
package cn.ixritia.mmi.desk.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.manager.cache.CacheManager;
import cn.ixritia.mmi.desk.manager.net.http.manager.HttpManager;
import cn.ixritia.mmi.desk.util.SDCardUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载图标: saves it on the SD card and in the cache under the last path segment of the url, then
 * tells the handler (MyAppAdapter redraws on any message).
 */
public class LoadImgThread extends Thread {

	private Handler handler;
	private String url;

	public LoadImgThread(Handler handler, String url) {
		this.handler = handler;
		this.url = url;
	}

	@Override
	public void run() {
		// Example: "img/a.png" gives "a.png", and a url without a slash is used whole. The file
		// name and the cache key are the same, so two urls with the same last segment share one
		// entry.
		String imgName = url.substring(url.lastIndexOf("/") + 1);
		InputStream in = null;
		try {
			in = HttpManager.getInstance().getInputStream(url);
			Bitmap b;
			if (SDCardUtil.checkSDcard()) {
				File file = FileManager.getInstance().createImageFile(imgName);
				// The stream can only be read once, so it is written out in full before the file
				// is decoded.
				FileManager.getInstance().writeToFile(in, file);
				b = BitmapFactory.decodeFile(file.getAbsolutePath());
			} else {
				// 无存储卡时只放入缓存
				b = BitmapFactory.decodeStream(in);
			}
			// On failure the null entry MyAppAdapter put in the cache stays, so no new download
			// is started for this icon.
			if (b != null) {
				CacheManager.getInstance().cacheBitmap(imgName, b);
				// Sent from this worker thread; the handler runs the redraw on its own looper.
				handler.sendEmptyMessage(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed in both branches, including when writing or decoding throws.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
