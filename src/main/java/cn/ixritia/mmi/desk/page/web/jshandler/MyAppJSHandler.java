/*
 * Exposes callbacks to app-page JavaScript. Adding an app saves a Label and signals the handler to
 * refresh; opening an app or its details passes through to the hosting activity; the ids of
 * installed apps are returned to the page. Each action that carries analytics ids logs an event
 * first.
 */
package cn.ixritia.mmi.desk.page.web.jshandler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.page.base.BaseActivity;
import cn.ixritia.mmi.desk.page.ui.appcenter.AppCenter;
import cn.ixritia.mmi.desk.page.ui.appcenter.BrowserForAppDetial;
import cn.ixritia.mmi.desk.page.ui.myapp.DownloadSite;
import cn.ixritia.mmi.desk.util.InstallAppUtil;

import com.mobclick.android.MobclickAgent;

/**
 * Callbacks for app pages; type selects both the handler message form and the activity class that
 * refresh() reloads. Only the methods marked @JavascriptInterface reach the page's script (the
 * manifest targets API 17 for that), not the rest of the object.
 */
public class MyAppJSHandler {

	private WebView mWebView;
	private BaseActivity baseActivity;
	/**
	 * Only 0 and 1 are tested, so refresh treats any other value as the download page.
	 */
	private int type;// 0,1,2(下载页面)
	private Handler handler = null;

	public MyAppJSHandler(WebView mWebView, BaseActivity baseActivity, int type,Handler handler) {
		this.mWebView = mWebView;
		this.baseActivity = baseActivity;
		this.type = type;
		this.handler=handler;
	}

	@JavascriptInterface
	public void onAdd(long _id, String title, String url, String icon, int sort, String um_click_for_add_id,
			String um_click_for_del_id, String um_at_click_id, String um_add_click) {
		// um_add_click is not stored on the label; it is only sent as the event value below.
		Label app = new Label();
		app.s_id=_id;
		app.name = title;
		app.icon = icon;
		app.url = url;
		app.sort_index = sort;
		app.um_click_for_add_id = um_click_for_add_id;
		app.um_click_for_del_id = um_click_for_del_id;
		app.um_at_click_id = um_at_click_id;
		DBManager.getInstance().insertLabel(app);

		MobclickAgent.onEvent(baseActivity, app.um_at_click_id, um_add_click);
		Log.d("url="+url, "icon="+icon);

		// Both branches send message what 2. Only types other than 0 attach the added id, as the
		// long "id" in the message data.
		if(type==0){
			if (handler != null) {
				handler.sendEmptyMessage(2);
			}
		}else {
			if(handler!= null){//用于刷新数据
				Message msg = handler.obtainMessage(2);
				msg.getData().putLong("id", _id);
				handler.sendMessage(msg);
			}
		}
	}

	@JavascriptInterface
	public void onOpen(String sname,String umAtClick,String umAddClick) {
		MobclickAgent.onEvent(baseActivity, umAtClick, umAddClick);// 统计
		baseActivity.openApp(sname, umAtClick, umAddClick);
		Log.d("MyAppJSHandler","app id="+sname);
	}

	/**
	 * @param sname 软件id
	 * @param umAtClick 统计id
	 * @param umDetailVisit 统计id
	 */
	@JavascriptInterface
	public void openDet(String sname,String umAtClick, String umDetailVisit) {
		// Uses umDetailVisit as the event id and umAtClick as its value, the reverse of onOpen's
		// argument order.
		MobclickAgent.onEvent(baseActivity, umDetailVisit, umAtClick);// 统计
		baseActivity.openDetail(sname, umAtClick,umDetailVisit);
		Log.d("MyAppJSHandler","app id="+sname);
	}

	@JavascriptInterface
	public long[] getInstallAppIds() {
		return InstallAppUtil.getInstallAppID();
	}

	@JavascriptInterface
	public void refresh(){
		// The cast must match the hosting activity's class, or the call from the page throws
		// ClassCastException.
		if(type==0){
			((AppCenter)baseActivity).loadUrl();
		}else if (type==1) {
			((BrowserForAppDetial)baseActivity).loadUrl();
		}else{
			((DownloadSite)baseActivity).loadUrl();
		}
	}

}
