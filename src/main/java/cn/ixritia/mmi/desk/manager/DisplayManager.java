/*
 * Lazily created singleton that reads the display metrics once, from the first Activity passed to
 * getInstance, and converts between pixels and density-independent pixels with them.
 */
package cn.ixritia.mmi.desk.manager;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * 
 * @ClassName: DisplayManager
 */
public class DisplayManager {
	private static DisplayManager displayManager;
	private DisplayMetrics metrics;
	private Activity activity;
	
	private DisplayManager() {
	}
	
	private DisplayManager(Activity activity) {
		this.activity = activity;
		this.getParams();
	}
	
	@SuppressWarnings("deprecation")
	private void getParams() {
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.i("DisplayManager", metrics.toString());
	}
	
	/**
	 * Later calls reuse the first instance and ignore their activity argument.
	 */
	public static DisplayManager getInstance(Activity activity){
		if(displayManager == null) {
			displayManager = new DisplayManager(activity);
		}
		return displayManager;
	}
	
	public DisplayMetrics getMetrics() {
		return metrics;
	}
	
	/**
	 * Truncates toward zero: at density 1.5, 100 px becomes 66 dp.
	 */
	public int convertPxToDp(int px) {
		return ((int)(px/metrics.density));
	}
	
	/**
	 * At density 1.5, 10 dp becomes 15 px; any fraction is dropped.
	 */
	public int convertDpToPx(int dp) {
		return ((int)(dp * metrics.density));
	}

}
