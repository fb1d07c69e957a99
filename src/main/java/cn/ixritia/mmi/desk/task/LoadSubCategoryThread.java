/*
 * On its own thread, makes HttpManager fetch the search sub-categories. It then broadcasts
 * ACTION_REFRESH_SUB_CATEGORY through the application so screens reload them. If the fetch throws
 * a network, protocol or JSON error, the trace is printed and no broadcast is sent.
 */
package cn.ixritia.mmi.desk.task;

import android.content.Intent;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.manager.net.http.manager.HttpManager;
import cn.ixritia.mmi.desk.page.base.BaseActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 更新搜索子分类
 * 
 * The icons are still downloading (DownLoadSubCategoryImg) when the refresh is sent.
 */
public class LoadSubCategoryThread extends Thread {
	@Override
	public void run() {
		try {
			HttpManager.getInstance().getSubCategory();
			AppContext.getInstance().app.sendBroadcast( // 发送刷新子分类的广播
					new Intent(BaseActivity.ACTION_REFRESH_SUB_CATEGORY));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
