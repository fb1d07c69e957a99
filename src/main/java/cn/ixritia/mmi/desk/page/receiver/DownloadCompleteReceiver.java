/*
 * Handles the system download-complete broadcast by looking up the finished download by its id.
 * When the download succeeded, it shows a toast, finds the APK in the app's external files
 * directory by a name derived from the download URI, records it through ApkUtil and passes it to
 * UpdateUtil. The DownloadManager and ApkUtil are fetched lazily and cached in fields of this
 * receiver instance.
 */
package cn.ixritia.mmi.desk.page.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import cn.ixritia.mmi.desk.util.ApkUtil;
import cn.ixritia.mmi.desk.util.UpdateUtil;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {
	
	private DownloadManager mDownloadManager;
	
	private ApkUtil mApkUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.i("DownloadCompleteReceiver", intent.toString());
        // Only the download-complete action is handled; any other action does nothing.
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
        	if(mDownloadManager==null){
        		mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        	}
        	if(mApkUtil==null){
        		mApkUtil = ApkUtil.getInstance(context.getApplicationContext());
        	}
        	long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = mDownloadManager.query(query);
            // An empty cursor means DownloadManager has no row for this id, and nothing is shown.
            if (c != null && c.moveToFirst()) {
            	int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if(DownloadManager.STATUS_SUCCESSFUL==status){
                	String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                	System.out.println("Url : "+ url);
                	Toast.makeText(context, mApkUtil.getSuffixedShortApkName(url) + "下载完成!", Toast.LENGTH_SHORT).show();
            		// The file is expected under getExternalFilesDir(null) with the name
            		// ApkUtil.getApkName(url) gives; if it is not there, nothing is saved or
            		// installed.
            		File apkfile = new File(context.getExternalFilesDir(null)+"/"+mApkUtil.getApkName(url));
            	    if(apkfile!=null && apkfile.exists()){
            	    	mApkUtil.saveToDB(apkfile);
            	    	UpdateUtil.update(context, apkfile);
            	    }
                }
            }
            // The cursor is closed outside the success check, so it is also released for failed,
            // pending or empty results.
            if (c != null) {
                c.close();
            }
        }
    }
}
