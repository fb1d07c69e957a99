/*
 * Process-wide singleton that forwards bitmap caching by name to a single ImageCache, so every
 * caller shares the same entries.
 */
package cn.ixritia.mmi.desk.manager.cache;

import android.graphics.Bitmap;

/**
 * 
 * @ClassName: CacheManager
 * @Description: 缓存管理类
 */
public class CacheManager {
	
	private static CacheManager cache;
	//图片缓存
	private ImageCache imgCache = new ImageCache();
	
	private CacheManager() {}
	
	public static CacheManager getInstance() {
		if(cache == null) {
			cache = new CacheManager();
		}
		return cache;
	}
	
	/**
	 * Storing under an existing name replaces the earlier bitmap.
	 */
	public void cacheBitmap(String name,Bitmap bmp) {
		imgCache.putBitmap(name, bmp);
	}
	public Bitmap getBitmap(String name) {
		return imgCache.getBitmap(name);
	}
	public boolean isContainName(String name){
		return imgCache.isContainName(name);
	}
	public void removeKey(String name){
		imgCache.removekey(name);
	}
}
