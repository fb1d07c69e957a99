/*
 * Runs at process start: it builds the crash handler, shared context, database and property
 * singletons in that order, then starts the background service.
 */
package cn.ixritia.mmi.desk.app;

import android.content.Intent;

import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.app.exception.crash.CrashApplication;
import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.service.YiChaService;

public class Application extends android.app.Application {
	@Override
	public void onCreate() {
		super.onCreate();

		init();
		startService();
	}

	private void init() {
		// Each later singleton receives this Application, so their no-argument getInstance() calls
		// return non-null afterwards.
		CrashApplication.getInstance(this).onCreate();	
		AppContext.getInstance(this);
		DBManager.getInstance(this);
		PropertyManager.getInstance(this);
	}

	private void startService() {
		startService(new Intent(this, YiChaService.class));
	}
}
