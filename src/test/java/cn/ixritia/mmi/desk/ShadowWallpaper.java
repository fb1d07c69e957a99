/*
 * Shadows WallpaperManager so the class can load, keeping the last bitmap set in a public field
 * that tests read.
 */
package cn.ixritia.mmi.desk;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's wallpaper. Robolectric 4.18.1's own WallpaperManager shadow names a class of
 * Android 16 (android.app.wallpaper.WallpaperDescription) that android-all 15 lacks, so
 * WallpaperManager can't even load with it; this one keeps the bitmap that is set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {
	/**
	 * Null until setBitmap runs. Each call replaces it, and a null argument is stored as given.
	 */
	public Bitmap bitmap;

	@Implementation
	protected void setBitmap(Bitmap b) {
		bitmap = b;
	}
}
