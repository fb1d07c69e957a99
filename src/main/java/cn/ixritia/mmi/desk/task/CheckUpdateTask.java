/*
 * Checks the server for a newer version while a progress dialog is shown, then offers to download
 * it. doInBackground asks HttpManager for an update response and pulls the APK address from it.
 * onPostExecute closes the dialog and picks one of three outcomes: an update prompt whose confirm
 * button runs UpdateTask, a network failure toast, or an up-to-date toast.
 */
package cn.ixritia.mmi.desk.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.manager.net.http.manager.HttpManager;
import cn.ixritia.mmi.desk.page.ui.MainActivity;

import java.io.IOException;

/**
 * 检测更新
 */
public class CheckUpdateTask extends AsyncTask<String, String, Integer> {
    /**
     * The activity used for the dialogs, toasts and the follow-up UpdateTask; it must still be
     * showing when the check finishes.
     */
    private MainActivity main;
    private boolean hasUpdate = false;
    public String apkUrl;
    ProgressDialog progress;

    public CheckUpdateTask(MainActivity main) {
        this.main = main;
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(main);
        progress.setMessage("正在检测是否有更新");
        progress.show();
        super.onPreExecute();
    }


    @Override
    protected Integer doInBackground(String... params) {
        // The result is null for a completed check and -1 for a failed one; hasUpdate and apkUrl
        // carry the actual answer to onPostExecute.
        try {
            String response = HttpManager.getInstance().checkUpdate(AppContext.getInstance().osProperties);
            if (null != response)
                if (response.contains("@#@")) {
                    // For a response "A@#@B", apkUrl becomes "A"; a response without the separator
                    // means no update.
                    apkUrl = response.split("@#@")[0];
                    hasUpdate = true;
                    Log.d("CheckUpdateTask", response);
                }

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return null;
    }


    @Override
    protected void onPostExecute(Integer result) {
        if (null != progress)
            progress.dismiss();
        // hasUpdate is tested first, so a response that carried an update always prompts even
        // though the result is null.
        if (hasUpdate) {
            //有更新
            AlertDialog.Builder builder = new AlertDialog.Builder(main);
            builder.setTitle("提示");
            builder.setMessage("发现新版本,是否更新?");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Starts the download only on confirm; cancelling just closes the prompt and
                    // does nothing further.
                    new UpdateTask(main).execute(apkUrl);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (result != null) {
            // The check itself failed: no word on the version.
            Toast.makeText(main, "网络连接失败,请检查网络设置!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(main, "已是最新版本", Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }
}
