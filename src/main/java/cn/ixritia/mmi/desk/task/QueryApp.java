/*
 * Adds to data one LocalSearchModel of type APP for each launcher activity whose label contains
 * the key, ignoring case. Each entry gets the package, class name and icon needed to open that
 * app. The caller's list is only appended to, never cleared.
 */
package cn.ixritia.mmi.desk.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.ixritia.mmi.desk.model.LocalSearchModel;

import java.util.List;

/**
 * 查询已安装的应用
 * 
 * Launchable apps whose label contains the key, ignoring case like the SQL "like" of
 * QueryContact and QuerySMS.
 */
public class QueryApp {

	public void query(Context context, List<LocalSearchModel> data, String key) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		// key must not be null, and an empty key matches every launchable app. Both sides are
		// lowercased with the default locale.
		String lowerKey = key.toLowerCase();
		for (ResolveInfo ri : apps) {
			String label = ri.loadLabel(pm).toString();
			if (label.toLowerCase().contains(lowerKey)) {
				LocalSearchModel search = new LocalSearchModel();
				search.text = label;
				search.type = LocalSearchModel.APP;
				// An app with several launcher activities produces one entry per activity.
				search.packageName = ri.activityInfo.packageName;
				search.className = ri.activityInfo.name;
				search.appIcon = ri.loadIcon(pm);
				data.add(search);
			}
		}
	}
}
