/*
 * Reacts to package install and removal broadcasts for apps already recorded in the label table.
 * It takes the package name from the intent data and returns early unless DBManager has a matching
 * installed-label row. It then updates that row's display value, and on install it also refreshes
 * the stored name from the launcher label. When an update reports changed rows and myApp exists,
 * initData reloads it.
 */
package cn.ixritia.mmi.desk.page.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.util.Log;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.model.Label;

import java.util.List;

/** 
 * 功能描述：监听app是否被安装或删除，如果是首页上的应用则更新应用状态_app被安装或删除时执行，
 */

public class InstallReceiver extends BroadcastReceiver {
	/** 调试标识 */
	private static final String DEBUG_TAG = "InstallReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Package broadcasts carry data such as package:com.example.app; dropping the first 8
		// characters, the length of "package:", leaves com.example.app.
		Log.i(DEBUG_TAG, intent.toString());
        
        /**获取Intent的action*/
        String action = intent.getAction();
        /**截取出被变化的包名*/
        String packName = intent.getDataString().substring(8);
        /**从数据库读出预安装应用的信息*/
        Cursor cursor = DBManager.getInstance().getLabelInstalled(packName);
    	// A null or empty cursor means the package is not tracked, so the broadcast is ignored,
    	// and an empty cursor is closed first.
    	if (cursor == null) {
    		return ;
    	}
    	if(cursor.getCount()==0){
    		cursor.close();
    		return ;
    	}
    	
		if (cursor.moveToFirst()) {
			Label.cursorToLabel(cursor);
			cursor.close();
			/**更新成功的数目*/
			int upSuccess = 0;
		    // Only the ADDED and REMOVED actions change anything; any other action leaves
		    // upSuccess at 0 and skips the refresh.
		    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				/**包名与数据库中对应包名匹配则更新该数据*/
				upSuccess = DBManager.getInstance().updateLabelDisplay(2,packName);
			    /**获取系统包管理器*/
			    PackageManager packageManager = context.getPackageManager();
		        /**创建action值为Main的Intent*/
		        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		        /**设置类别值为LAUNCHER*/
		        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        /**获取已安装应用列表*/
		        List<ResolveInfo> infoList = packageManager.queryIntentActivities(mainIntent,0);
		        /**遍历该列表*/
		        for (ResolveInfo info : infoList) {
		        	String appName = info.loadLabel(packageManager).toString();
		        	/**包名一致则更新数据库中该应用的名称*/
		        	if(packName.equals(info.activityInfo.packageName)){
		        		// Rows whose url column equals the package name get the launcher label as
		        		// their name. A package with several launcher activities is written once
		        		// per activity, so the last label wins.
		        		ContentValues values = new ContentValues();
		            	values.put("name", appName);
		            	DBManager.getInstance().getDb().update("label", values, "url=?",new String[]{packName});
		        	}	        	
			     }
		    }else  if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
		    	/**更新应用的显示状态*/
				upSuccess = DBManager.getInstance().updateLabelDisplay(3,packName);
		    }
		    
		  	/**更新成功*/
			if(upSuccess!=0 && AppContext.getInstance().myApp != null){
				/** 刷新首屏，刷新我的应用 */
				AppContext.getInstance().myApp.initData();
			}
		}
	}

}
