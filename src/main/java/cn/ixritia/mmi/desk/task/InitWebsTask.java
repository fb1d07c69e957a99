package cn.ixritia.mmi.desk.task;

import android.content.Intent;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.model.WebSiteItem;
import cn.ixritia.mmi.desk.model.WebSiteType;
import cn.ixritia.mmi.desk.page.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化我的网址
 * 
 */
public class InitWebsTask extends Thread {

	@Override
	public void run() {
		StringBuilder sb = new StringBuilder();
		String line = null;
		InputStream in = null;
		try {
			in = AppContext.getInstance().app.getAssets().open(
					"default_webs.dat");
			BufferedReader br = new BufferedReader(new InputStreamReader(in,
					"GBK"));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			in.close();
			JSONObject jobj = new JSONObject(sb.toString());
			JSONArray array = jobj.getJSONArray("wtList");
			DBManager.getInstance().deleteWebType();
			for (int i = 0; i < array.length(); i++) {
				WebSiteType web = new WebSiteType();
				web.jsonToModel(array.getJSONObject(i));
				long type_id = DBManager.getInstance().insertWebSiteType(web);
				for (WebSiteItem item : web.getItems()) {
					item.parent_id = type_id;
					DBManager.getInstance().insertWebSiteItem(item);
				}
			}
			AppContext.getInstance().app.sendBroadcast( // 发送网址刷新
					new Intent(BaseActivity.ACTION_WEB_SITE_REFRESH));
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
