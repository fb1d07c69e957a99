/*
 * JUnit rule run around every test. before starts StandInServer and recursively removes
 * FileManager.ROOTPATH. after sets to null each listed class's static, non-final fields whose type
 * is either that class itself or Context.
 */
package cn.ixritia.mmi.desk;

import android.content.Context;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.app.exception.crash.CrashApplication;
import cn.ixritia.mmi.desk.manager.DisplayManager;
import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.manager.cache.CacheManager;
import cn.ixritia.mmi.desk.manager.net.http.manager.HttpManager;
import cn.ixritia.mmi.desk.manager.net.http.service.HttpService;
import cn.ixritia.mmi.desk.util.ApkUtil;
import cn.ixritia.mmi.desk.util.DownloadApkHelper;

import com.lorvoro.sdk.entry.LorvoroSDK;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The phone around the app under Robolectric. Before a test the stand-in server of stubs/server
 * is up (the hosts file in stubs/ points the code's host names at it) and the app's folder on the
 * SD card (a fixed path, so on this machine's disk) is empty. After a test the app's singletons
 * are dropped, since Robolectric keeps static fields from one test to the next while each test
 * gets a new Application: the next one makes them anew as on a fresh start.
 */
public class Host extends ExternalResource {
	/**
	 * Only these classes are cleared. A singleton held in any other class survives from one test
	 * to the next.
	 */
	private static final Class<?>[] HOLDERS = { AppContext.class, DBManager.class,
			PropertyManager.class, CrashApplication.class, FileManager.class, CacheManager.class,
			DisplayManager.class, HttpManager.class, HttpService.class, ApkUtil.class,
			DownloadApkHelper.class, LorvoroSDK.class };

	@Override
	protected void before() throws IOException {
		StandInServer.start();
		delete(new File(FileManager.ROOTPATH));
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion. The
		// result of delete is ignored, so leftovers do not fail the setup.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@Override
	protected void after() {
		try {
			for (Class<?> holder : HOLDERS) {
				for (Field f : holder.getDeclaredFields()) {
					int m = f.getModifiers();
					// Final fields are skipped, and static fields of other types, such as flags,
					// keep their values.
					if (Modifier.isStatic(m) && !Modifier.isFinal(m)
							&& (f.getType() == holder || f.getType() == Context.class)) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (IllegalAccessException e) {
			// Turning the exception into an AssertionError fails the test instead of leaving stale
			// singletons behind.
			throw new AssertionError(e);
		}
	}
}
