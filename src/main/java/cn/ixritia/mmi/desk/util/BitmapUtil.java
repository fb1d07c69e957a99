/*
 * Decodes images in two passes. The first pass reads only the bounds, calculateInSampleSize picks
 * a power-of-two reduction from them, and the second pass decodes at that reduced size, so large
 * images take less memory.
 */
package cn.ixritia.mmi.desk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类: decodes images scaled down to about the requested size.
 */
public class BitmapUtil {

	/**
	 * Reads the whole stream, because the bounds pass and the decode pass both need the data. The
	 * stream is closed afterwards. Returns null if the data is not an image.
	 */
	public static Bitmap decodeSampledBitmapFromStream(InputStream is,
			int reqWidth, int reqHeight) throws IOException {
		// The whole compressed image is held in memory next to the decoded bitmap.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		// Closed here, so callers must not use the stream again.
		is.close();
		byte[] data = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this returns no bitmap; it only fills outWidth and
		// outHeight for the sample-size calculation.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Returns null if the file is missing or not an image.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Same bounds pass as the stream version, but it reads the file directly, so nothing is
		// buffered.
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Largest power of two that keeps both sides at least the requested size, e.g. 160x160 asked
	 * at 37x37 gives 4 (40x40).
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Both sides must allow the next halving, so the smaller ratio decides. Example: 400x100
		// asked at 50x50 gives 2, because 400/2=200 and 100/2=50 both pass, but 100/4=25 is below
		// 50.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
