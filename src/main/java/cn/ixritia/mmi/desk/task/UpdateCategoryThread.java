package cn.ixritia.mmi.desk.task;

import android.content.Intent;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.manager.net.http.manager.HttpManager;
import cn.ixritia.mmi.desk.page.base.BaseActivity;

import java.io.IOException;

/**
 * 更新我的应用分类
 * 
 * 
 */
public class UpdateCategoryThread extends Thread {
	@Override
	public void run() {
		try {
			HttpManager.getInstance().getCategory();
			AppContext.getInstance().app.sendBroadcast( // 发送刷新列表的广播
					new Intent(BaseActivity.ACTION_REFRESH_CATEGORY));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
