/*
 * Checks for a newer SDK package and downloads it. start runs run on a new thread after the given
 * delay. run asks the server for an update; when one is offered, it downloads the package to the
 * temp path under LorvoroSDK's update dir, writes the Version object, and renames the temp file to
 * the final apk name. Every failure ends the task quietly, with at most a printed stack trace.
 */
package com.lorvoro.sdk.entry;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches a newer SDK package into the update dir; the next Init moves it into place.
 *
 * Protocol: GET serverUrl + "sdkupdate?appRegId=" + appRegId + "&versionCode=" + local code
 * (appRegId URL-encoded as UTF-8, "" when null). The answer (HTTP 200, UTF-8 text) is empty when
 * nothing newer exists, otherwise three lines: versionCode, versionName, absolute http URL of the
 * package. The package is fetched with a plain GET of that URL into sdk.tmp; then ver.cfg is
 * written and sdk.tmp is renamed to sdk.apk.
 */
public class DownloadTask implements Runnable {

    private String serverUrl;
    private String appRegId;
    /**
     * The local version; only its code is sent to the server.
     */
    private Version version;

    /**
     * The context argument is not stored.
     */
    public DownloadTask(Context context, String serverUrl, String appRegId, Version version) {
        this.serverUrl = serverUrl;
        this.appRegId = appRegId;
        this.version = version;
    }

    public void start(final long delayMs) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupt during the wait cancels the check.
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    return;
                }
                DownloadTask.this.run();
            }
        }).start();
    }

    public void run() {
        try {
            // serverUrl is joined as it is, so it must end where "sdkupdate" can follow directly,
            // such as with a slash.
            String query = serverUrl + "sdkupdate?appRegId="
                    + URLEncoder.encode(appRegId == null ? "" : appRegId, "UTF-8")
                    + "&versionCode=" + version.getVersionCode();
            SdkLog.log(LorvoroSDK.TAG, "check update: " + query);
            HttpURLConnection conn = (HttpURLConnection) new URL(query).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // Any status other than 200 ends the check without downloading anything.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "UTF-8"));
            String code = reader.readLine();
            String name = reader.readLine();
            String apkUrl = reader.readLine();
            reader.close();
            conn.disconnect();
            // An empty first line means there is no update, and a missing third line is treated
            // the same way. When the third line exists the second one does too, so name is not
            // null below.
            if (code == null || code.trim().length() == 0 || apkUrl == null) {
                return;
            }

            String updateDir = LorvoroSDK.getInstance().getUpdateDir();
            String tmpPath = updateDir + LorvoroSDK.SDK_PATH_REL_TMP;
            conn = (HttpURLConnection) new URL(apkUrl.trim()).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // The && stops early, so the body is only read on a 200 response. A false result from
            // createFileFormInputStream means the package was not saved.
            boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK
                    && LorvoroSDK.createFileFormInputStream(conn.getInputStream(), tmpPath);
            conn.disconnect();
            // ver.cfg is written before the rename, so sdk.apk only appears together with a
            // matching ver.cfg. A non-numeric code throws NumberFormatException here, after the
            // package has already been downloaded to sdk.tmp.
            if (ok && LorvoroSDK.writeObject(new Version(Integer.parseInt(code.trim()), name.trim()),
                    updateDir + LorvoroSDK.SDK_PATH_REL_VERSION)) {
                new File(tmpPath).renameTo(new File(updateDir + LorvoroSDK.SDK_PATH_REL_APK));
                SdkLog.log(LorvoroSDK.TAG, "update package ready: " + name);
            }
        } catch (Exception e) {
            // Every exception, including a parse error in the version code, ends the task here.
            e.printStackTrace();
        }
    }
}
