/*
 * Maps names to soft references to bitmaps, so the garbage collector may free the bitmaps under
 * memory pressure.
 */
package cn.ixritia.mmi.desk.manager.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 
 * @ClassName: ImageCache
 */
public class ImageCache {
	private HashMap<String, SoftReference<Bitmap>> imgCache = new HashMap<String, SoftReference<Bitmap>>();
	
	public void putBitmap(String name,Bitmap bmp) {
		SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bmp);
		imgCache.put(name, reference);
	}
	
	/**
	 * May return null even while isContainName is true, once the bitmap has been reclaimed; the
	 * entry itself stays until removekey.
	 */
	public Bitmap getBitmap(String name) {
		if(!imgCache.containsKey(name)) 
			return null;
		return imgCache.get(name).get();
	}
	
	public boolean isContainName(String name){
		return imgCache.containsKey(name);
	}
	
	public void removekey(String name) {
		imgCache.remove(name);
	}
}
