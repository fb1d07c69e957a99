package cn.ixritia.mmi.desk.task;

import android.content.Intent;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.page.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化我的应用
 * 
 */
public class InitAppTask extends Thread {
	@Override
	public void run() {
		StringBuilder sb = new StringBuilder();
		String line = null;
		InputStream in = null;
		try {
			in = AppContext.getInstance().app.getAssets().open(
					"default_app.dat");
			BufferedReader br = new BufferedReader(new InputStreamReader(in,
					"GBK"));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			in.close();
			JSONObject jobj = new JSONObject(sb.toString());
			JSONArray array = jobj.getJSONArray("appList");

			for (int i = 0; i < array.length(); i++) {
				Label app = new Label();
				app.jsonToModel(array.getJSONObject(i));
				DBManager.getInstance().insertLabel(app);
			}
			AppContext.getInstance().app.sendBroadcast( // 发送 ‘首页刷新’
					new Intent(BaseActivity.ACTION_MY_APP_REFRESH));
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
