/*
 * Supplies four pages, each the window decor view of an activity embedded through the main
 * activity's LocalActivityManager. The position picks the activity: 0 MyApps, 1 WebSite, 2
 * AppCenter, and any other position DownloadSite. convertView is never reused, because each page
 * is the live window of its own activity.
 */
package cn.ixritia.mmi.desk.page.adapter;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.ui.appcenter.AppCenter;
import cn.ixritia.mmi.desk.page.ui.myapp.DownloadSite;
import cn.ixritia.mmi.desk.page.ui.myapp.MyApps;
import cn.ixritia.mmi.desk.page.ui.website.WebSite;

public class ImageAdapter extends BaseAdapter {

	/**
	 * getCount returns the length of this array, which is 4.
	 */
	private static final int[] ids = { R.drawable.icon_yicha_desk,
			R.drawable.icon_yicha_desk, R.drawable.icon_yicha_desk,
			R.drawable.icon_yicha_desk };
	private MainActivity main;
	private LocalActivityManager aManager;

	public ImageAdapter(MainActivity main) {

		this.main = main;
		aManager = main.getLocalActivityManager();
	}

	public int getCount() {
		return ids.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Intent i;
		if (position == 0) {
			i = new Intent(main, MyApps.class);
		} else if (position == 1) {
			i = new Intent(main, WebSite.class);
		} else if (position == 2) {
			i = new Intent(main, AppCenter.class);
		} else {
			i = new Intent(main, DownloadSite.class);
		}

		// The activity id is the position as a string, for example "1". Starting again with the
		// same id and a matching intent brings back the existing activity's window rather than a
		// new one.
		View v = aManager
				.startActivity(String.valueOf(position), i)
				.getDecorView();
		Log.d("ImageAdapter", String.valueOf(position));
		return v;

	}
}
