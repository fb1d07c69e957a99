/*
 * Starts APK downloads through the system DownloadManager into the app's external files directory,
 * naming each file after the last path segment of its URL. Before enqueuing, it queries the
 * downloads this instance has already started that finished successfully. A finished file with the
 * same name goes to UpdateUtil.update and is not downloaded again. The id set lives only in the
 * single lazily created instance, so it starts empty in each new process.
 */
package cn.ixritia.mmi.desk.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

public class DownloadApkHelper {
	private Context context;
	/**
	 * Ids returned by enqueue. They are added but never removed.
	 */
	private Set<Long> set;
	private DownloadManager mDownloadManager;
	private ApkUtil mApkUtil;
	private static DownloadApkHelper helper;
	
	private DownloadApkHelper(){
	}
	
	private DownloadApkHelper(Context context){
		this.context = context;
		set = new HashSet<Long>();
		// ApkUtil receives the application context, while this helper keeps the caller's context
		// for toasts and the download destination.
		mApkUtil = ApkUtil.getInstance(this.context.getApplicationContext());
		mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}
	
	public static DownloadApkHelper getInstance(Context context){
		if(helper == null){
			helper = new DownloadApkHelper(context);
		}
		return helper;
	}
	
	public void download(String url){
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setVisibleInDownloadsUi(true);
		request.setMimeType("application/vnd.android.package-archive");
		String apkName = mApkUtil.getApkName(url);
		// A null type puts the file directly in the external files directory root.
		request.setDestinationInExternalFilesDir(context, null, apkName);
		if(null == set){
			set = new HashSet<Long>();
		}
		// With no earlier ids nothing could match, so the query is skipped.
		if(set.size() > 0){
			DownloadManager.Query query = new DownloadManager.Query();
			long[] ids = convertSetToArray(set);
			query.setFilterById(ids).setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
			Cursor cur = mDownloadManager.query(query);
			if (cur != null && cur.moveToFirst()) {
				do {
					int fileNameIdx = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					String fileName = cur.getString(fileNameIdx);
					if (mApkUtil.getApkName(url).equals(mApkUtil.getApkName(fileName))) {
						// The cursor is closed here because this path returns before the close
						// below.
						cur.close();
						Toast.makeText(context, "文件已存在", Toast.LENGTH_SHORT).show();
						UpdateUtil.update(context, fileName);
						return;
					}
				} while (cur.moveToNext());
			}
			cur.close();
		}
		
		long downId = mDownloadManager.enqueue(request);
		// The id is recorded so later calls can find this download once it succeeds.
		set.add(downId);
		Toast.makeText(context, "开始下载"+mApkUtil.getShortApkName(url)+"...", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 将id集合转换成id数组
	 * @param set
	 * @return
	 */
	private long[] convertSetToArray(Set<Long> set) {
		// Each boxed Long is unpacked into a primitive array, the form setFilterById takes.
		Object[] objArray = set.toArray();
		long[] ids = new long[objArray.length];
		for (int i = 0; i < objArray.length; i++) {
			Long id = (Long) objArray[i];
			ids[i] = id;
		}
		return ids;
	}
}
