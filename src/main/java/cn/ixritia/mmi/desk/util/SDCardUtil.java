/*
 * Reports whether external storage is mounted with at least 10 MB free. It works out free space
 * from StatFs block counts and logs the figures.
 */
package cn.ixritia.mmi.desk.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

/**
 * sdcard工具类
 *
 */
public class SDCardUtil {
	/**
	 * 检查sdcard是否已挂载且剩余空间不少于10MB
	 * 
	 * @return
	 */
	public static boolean checkSDcard() {
		boolean flag = false;
		long minSize = 10; // 10MB
		String sdcardState = Environment.getExternalStorageState();
		// 判断sdcard是否可用
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();
			// Available blocks times block size, divided by 1024 twice, gives whole megabytes
			// rounded down: 5000 blocks of 4096 bytes is 20,480,000 bytes, which is 19 MB.
			long freeSpace = availableBlocks * blockSize / 1024 / 1024;

			Log.d("", "block大小:" + blockSize + ",block数目:" + totalBlocks);
			Log.d("", "可用的block数:" + availableBlocks + ",剩余空间:" + freeSpace
					+ "MB");
			// Exactly 10 MB counts as enough. Storage that is not in the MEDIA_MOUNTED state,
			// including read-only media, returns false without reading StatFs.
			if (freeSpace >= minSize) {
				flag = true;
			}
		}
		return flag;
	}

}
