/*
 * Downloads an APK with a cancellable progress dialog, then records it and hands it to UpdateUtil
 * for install. doInBackground streams the file to a temporary file and renames it to the name
 * taken from the URL. The progress dialog is fed through publishProgress with the byte count of
 * each chunk. onPostExecute saves the package as a Label and starts the install only when the
 * download finished. A cancelled run deletes the temp file and ends quietly.
 */
package cn.ixritia.mmi.desk.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.manager.net.http.manager.HttpManager;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.util.UpdateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

/**
 * 下载应用
 */
public class DownloadApkTask extends AsyncTask<String, Integer, Integer> {
    private static final String DEBUG_TAG = "DownloadApkTask";
    ProgressDialog progress;
    private MainActivity main;
    private long length;
    private long done;
    /**
     * Lets onProgressUpdate set the dialog maximum once, on the first chunk, after length is known
     * from the background thread.
     */
    private boolean isSetMax = false;
    /**
     * Set on the UI thread by the dialog's cancel listener and read by the download loop, which
     * checks it once per chunk.
     */
    private boolean isCanceled = false;
    private String apkName;
    private File temp;

    public DownloadApkTask(MainActivity main) {
        this.main = main;
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(main);
        progress.setTitle("正在下载");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCanceled = true;
            }
        });
        progress.show();
        super.onPreExecute();
    }


    @Override
    protected Integer doInBackground(String... params) {
        // Computed before the request, so onPostExecute can still build the final path when the
        // download fails.
        apkName = getApkName(params[0]);
        Log.i(DEBUG_TAG, apkName);
        HttpEntity entity = null;
        InputStream in = null;
        OutputStream out = null;

        try {
            entity = HttpManager.getInstance().getHttpEntity(params[0]);
            in = entity.getContent();
            // Content length can be -1 when the server does not send it; the maximum then becomes
            // 0.
            length = entity.getContentLength();

            temp = FileManager.getInstance().createTempDownloadAPK(AppContext.DOWNLOAD_APK_TEMP_NAME);
            out = new FileOutputStream(temp);
            byte buff[] = new byte[1024];
            while (true) {
                int count = in.read(buff);
                if (count == -1) {
                    break;
                }
                // Checked only after a read that returned data, so a cancel during the final read
                // lets the download complete.
                if (isCanceled) {
                    //取消下载 删除临时文件

                    if (temp.exists())
                        temp.delete();
                    return null;
                }

                out.write(buff, 0, count);
                //每递增一次便会调用 onProgressUpdate
                this.publishProgress(count);
            }
            out.flush();
            out.close();
            in.close();
            // The final name is used only after the full stream is written, so FileManager.APK +
            // apkName exists only for a finished download.
            FileManager.getInstance().changeDownloadApkName(temp, apkName);
            return 1;
        } catch (IOException e) {
            //处理IOException
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached after an IOException; the null result produces the failure toast unless the user
        // cancelled.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // For a length of 2,500,000 bytes the maximum is 2441, that is 2,500,000 / 1024 with the
        // remainder dropped.
        if (!isSetMax) {
            isSetMax = true;
            //设置最大值
            progress.setMax((int) length / 1024);
        }
        //递增进度增加
        // Counted in bytes, shown in KB, so reads under 1 KB still move the bar.
        done += values[0];
        // Reads of 1024, 1024 and 512 bytes give done = 2560 and a bar at 2.
        progress.setProgress((int) (done / 1024));

    }

    @Override
    protected void onPostExecute(Integer result) {
        if (null != progress)
            progress.dismiss();
        // Built even after failure; a null apkName would make the path end in "null", but the
        // result check below still blocks the install.
        File file = new File(FileManager.APK + apkName);
        // Only a finished download is recorded and installed, never a file an earlier one left.
        if (result != null && file != null && file.exists()) {
            saveToDB(file);
            UpdateUtil.update(main, file);
        } else if (!isCanceled) {
            // A cancelled download reaches here with a null result and shows nothing.
            Toast.makeText(main, "网络连接失败,请检查网络设置!", Toast.LENGTH_LONG).show();
        }
        super.onPostExecute(result);
    }


    private void saveToDB(File file) {
        PackageManager pm = main.getPackageManager();
        // Returns null for a file that is not a readable package, and in that case nothing is
        // saved.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        if (null != packageInfo) {
            String packageName = packageInfo.packageName;
            // Deleting first keeps a single Label per package, with the package name used as both
            // its name and its url.
            DBManager.getInstance().deleteLabelByUrl(packageName);
            Label label = new Label();
            label.name = packageName;
            label.url = packageName;
            label.is_install = 3;
            DBManager.getInstance().insertLabel(label);
        }
    }


    private String getApkName(String url) {
        if (url != null && url.length() > 0) {
            int slashIndex = url.lastIndexOf('/');
            String[] sub = url.split("/");
            if (sub != null && sub.length > 1) {
            }
            // Takes the last path segment; split drops trailing empty pieces, so "a/b/app.apk"
            // gives "app.apk" and "a/b/" gives "b", while null or empty input is returned
            // unchanged.
            url = sub[sub.length - 1];
        }
        return url;
    }


}
