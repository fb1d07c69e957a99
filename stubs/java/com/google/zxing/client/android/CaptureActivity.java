// Stand-in for the ZXing Barcode Scanner's CaptureActivity: no camera, it decodes the QR picture
// file named by the system property "desk.scan.image" and returns its text as SCAN_RESULT, or
// RESULT_CANCELED when there is no such file or no code in it.
package com.google.zxing.client.android;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = System.getProperty("desk.scan.image");
		Bitmap picture = path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
		setResult(RESULT_CANCELED);
		if (picture != null) {
			int width = picture.getWidth();
			int height = picture.getHeight();
			int[] pixels = new int[width * height];
			picture.getPixels(pixels, 0, width, 0, 0, width, height);
			try {
				String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(width, height, pixels)))).getText();
				// Only SCAN_RESULT is returned; ZXing's activity also returns the barcode format
				// with it.
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
			} catch (ReaderException e) {
				// no code in the picture: cancelled
			}
		}
		// Finishes during onCreate, unlike ZXing's activity, which stays open on the camera until
		// it reads a code.
		finish();
	}
}
