/*
 * Stores simple app flags in private SharedPreferences, using one preferences file and one boolean
 * key per flag, with a setter and a getter for each. getInstance(Context) must run once before the
 * no-argument getInstance, which otherwise returns null. The context kept by that first call
 * serves all later reads and writes. Writes use commit, so they are saved synchronously before the
 * setter returns.
 */
package cn.ixritia.mmi.desk.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * @ClassName: PropertyManager
 */
public class PropertyManager {
	private Context context;
	private static PropertyManager property;
	
	private PropertyManager(Context context) {
		this.context = context;
	}
	
	/**
	 * @Description 只是用做初始化作用
	 * @param context
	 * @return      
	 */
	public static PropertyManager getInstance(Context context) {
		if(property == null) {
			property = new PropertyManager(context);
		}
		return property;
	}
	
	public static PropertyManager getInstance(){
		return property;
	}
	
	/**
	 * The no-image flag is stored under the key isLoad, which isNoImageMode reads back.
	 */
	public void saveWebSetting(boolean isNoImageMode) {
		SharedPreferences spf = context.getSharedPreferences("web_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean("isLoad", isNoImageMode);
		edit.commit();
	}
	
	
	/**
	 * @Description 默认WebView加载不加载图片
	 * @return true 无图模式(不加载图片);false 正常模式
	 */
	public boolean isNoImageMode() {
		SharedPreferences spf = context.getSharedPreferences("web_setting", Context.MODE_PRIVATE);
		// Defaults to false: images load until the user picks no-image mode, which saves true.
		return spf.getBoolean("isLoad", false);
	}
	
	/**
	 * Only ever writes false, so after one call isFirstInit reports false from then on; nothing
	 * here sets it back to true.
	 */
	public void saveInit(){
		SharedPreferences spf = context.getSharedPreferences("init", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean("isFirstInit", false);
		edit.commit();
	}
	
	
	/**
	 * @Description 用于判断是否是第一进入程序
	 * @return      
	 */
	public boolean isFirstInit() {
		SharedPreferences spf = context.getSharedPreferences("init", Context.MODE_PRIVATE);
		return spf.getBoolean("isFirstInit", true);
	}
	
	public void saveAppInit(){
		SharedPreferences spf = context.getSharedPreferences("app_init", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean("isAppInit", false);
		edit.commit();
	}
	
	/**
	 * Defaults to true until saveAppInit has run, and is independent of the init file that
	 * isFirstInit reads.
	 */
	public boolean isFirstAppInit() {
		SharedPreferences spf = context.getSharedPreferences("app_init", Context.MODE_PRIVATE);
		return spf.getBoolean("isAppInit", true);
	}
	
	/**
	 * @Description 程序启动时,是否开启数据流量。true用，false不用
	 * @param isEnable      
	 */
	public void netWorkOfStart(boolean isEnable) {
		SharedPreferences spf = context.getSharedPreferences("net_work", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean("isEnable", isEnable);
		edit.commit();
	}
	
	/**
	 * Defaults to true, so mobile data counts as enabled until netWorkOfStart(false) is saved.
	 */
	public boolean netWorkOfStart() {
		SharedPreferences spf = context.getSharedPreferences("net_work", Context.MODE_PRIVATE);
		return spf.getBoolean("isEnable", true);
	}
	
	
	/**
	 * @Description 保存是否已发送激活消息
	 * @param isSend      
	 */
	public void setSendActivationMsg(boolean isSend) {
		SharedPreferences spf = context.getSharedPreferences("activation_msg", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean("isSend", isSend);
		edit.commit();
	}
	
	/**
	 * Defaults to false until setSendActivationMsg(true) is saved.
	 */
	public boolean isSendActivationMsg() {
		SharedPreferences spf = context.getSharedPreferences("activation_msg", Context.MODE_PRIVATE);
		return spf.getBoolean("isSend", false);
	}
	
}
