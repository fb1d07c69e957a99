/*
 * Collects the s_id column of every row from DBManager.getLabel into an array, using the cursor's
 * row count as its length.
 */
package cn.ixritia.mmi.desk.util;

import android.database.Cursor;

import cn.ixritia.mmi.desk.app.db.DBManager;

/**
 * 提供一系列获取软件安装的工具方法
 */
public class InstallAppUtil {

	/**
	 * 获取当前已安装应用的服务ID
	 * 
	 * @return
	 */
	public static long[] getInstallAppID() {
		DBManager db = DBManager.getInstance();
		Cursor cursor = db.getLabel();
		int size = cursor.getCount();
		// This stays null when the cursor has no rows, so callers get null rather than an empty
		// array.
		long[] appIDs = null;
		if (size > 0) {
			appIDs = new long[size];
			int i = 0;
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("s_id"));
				appIDs[i] = id;
				i++;
			}
		}
		cursor.close();
		return appIDs;
	}

}
