/*
 * Base activity that listens for app-wide refresh broadcasts and routes each recognised action to
 * an overridable hook method. A RefreshReceiver is registered in onCreate, unregistered in onPause
 * and registered again in onResume, so broadcasts arrive only between onCreate or onResume and the
 * next onPause. The nullable receiver field records whether one is currently registered.
 * Subclasses override the empty hooks they need, and showHint also runs on connectivity changes.
 */
package cn.ixritia.mmi.desk.page.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.util.NetWorkUtil;

public class BaseActivity extends Activity{
	
	
	public static final String ACTION_MY_APP_REFRESH = "action.my_app_refresh";
	
	public static final String ACTION_WEB_SITE_REFRESH = "action.website_refresh";
	
	public static final String ACTION_CANCEL_DELETE = "action.cancel.delete_app";
	
	public static final String ACTION_REFRESH_CATEGORY = "action.refresh_category";
	
	public static final String ACTION_APPCENTER = "action.refresh_appcenter";
	
	public static final String ACTION_CHANGE_BG = "action.refresh_appcenter_bg";
	
	public static final String APP_UPDATE = "action.update";
	
	public static final String ACTION_REFRESH_SUB_CATEGORY = "action.refresh_sub_category";
	
	/**
	 * This is the platform connectivity action, and it is dispatched to showHint rather than to a
	 * refresh hook.
	 */
	public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	
	/**
	 * This field is non-null only while a receiver is registered, and onPause and onResume test it
	 * so the receiver is never registered or unregistered twice.
	 */
	private RefreshReceiver receiver;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new RefreshReceiver();
        // Because it is registered here, the onResume that follows onCreate finds receiver
        // non-null and skips a second registration.
        registerReceiver(receiver, getFilter());
    }

	@Override
	protected void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
			// Nulling the field after unregistering tells the next onResume that a new receiver is
			// needed.
			receiver = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (receiver == null) {
			receiver = new RefreshReceiver();
			registerReceiver(receiver, getFilter());
		}
	}
	
	/**
	 * These hooks are empty, so a subclass overrides only the ones whose broadcasts it handles,
	 * and the other actions do nothing.
	 */
	public void myAppRefresh(){};
	
	public void webSiteRefresh(){};
	
	public void cancelDelete(){};
	
	public void openApp(String url, String infoId, String um_id){};
	
	public void openDetail(String url, String infoId, String um_id){};
	
	public void refreshAppCenter(){};
	
	public void refreshAppCenter_bg(){};
	
	public void updateVersion(){};
	
	public void refreshSubCategory(){};
	
	public void showHint(){
		boolean hasNetWork = NetWorkUtil.isNetworkAvailable(this);
		boolean isFirst = PropertyManager.getInstance().netWorkOfStart();
		// The toast appears only when the network is unavailable and
		// PropertyManager.netWorkOfStart() returns true; if either is false, nothing is shown.
		if(!hasNetWork && isFirst){
			Toast.makeText(this, "网络连接失败,请检查网络设置!", Toast.LENGTH_LONG).show();
		}
	}
	 
    
    class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	        Log.d("BaseActivity", "action" + action);
			// The constant is compared on the left, so a null action matches no branch instead of
			// throwing, and unmatched actions fall through silently.
			if(ACTION_MY_APP_REFRESH.equals(action)){
				myAppRefresh();
			}else if(ACTION_WEB_SITE_REFRESH.equals(action)){
				webSiteRefresh();
			}else if(ACTION_CANCEL_DELETE.equals(action)){
				cancelDelete();
			}else if(ACTION_APPCENTER.equals(action)){
				refreshAppCenter();
			}else if(ACTION_CHANGE_BG.equals(action)){
				refreshAppCenter_bg();
			}else if(APP_UPDATE.equals(action)){
				updateVersion();
			}else if(ACTION_REFRESH_SUB_CATEGORY.equals(action)){
				refreshSubCategory();
			}else if(CONNECTIVITY_CHANGE.equals(action)){
				showHint();
			}
		}
    	
    }
    
    /**
     * A new filter listing the action constants is built for each registration, so a new action
     * needs both an entry here and a branch in onReceive.
     */
    private IntentFilter getFilter(){
    	IntentFilter filter = new IntentFilter();
	   	filter.addAction(ACTION_MY_APP_REFRESH);
	   	filter.addAction(ACTION_WEB_SITE_REFRESH);
	   	filter.addAction(ACTION_CANCEL_DELETE);
	   	filter.addAction(ACTION_REFRESH_CATEGORY);
	   	filter.addAction(ACTION_APPCENTER);
	   	filter.addAction(ACTION_CHANGE_BG);
	   	filter.addAction(APP_UPDATE);
	   	filter.addAction(ACTION_REFRESH_SUB_CATEGORY);
	   	filter.addAction(CONNECTIVITY_CHANGE);
	   	return filter;
    }
     
}
