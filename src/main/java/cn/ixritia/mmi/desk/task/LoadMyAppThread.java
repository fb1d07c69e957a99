package cn.ixritia.mmi.desk.task;

import android.content.Intent;
import android.util.Log;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.manager.net.http.manager.HttpManager;
import cn.ixritia.mmi.desk.page.base.BaseActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class LoadMyAppThread extends Thread {

	@Override
	public void run() {
		Log.d("LoadMyAppThread", "LoadMyAppThread");
		// 获取我的应用
		int result = -1;
		try {
			result = HttpManager.getInstance().getMyApps();

			AppContext.getInstance().app.sendBroadcast( // 发送我已经安装的程序
					new Intent(BaseActivity.ACTION_MY_APP_REFRESH).putExtra("result",
							result));
		} catch (ClientProtocolException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		} finally {
			if (result == -1) { // 获取失败
				new InitAppTask().start();
			}
		}

	}
}
