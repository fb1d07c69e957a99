/*
 * Background job that copies the bundled package and its version record into the SDK's local bin
 * directory. Back on the UI thread, it calls onInitFinished only when both writes succeeded. The
 * version resource is parsed before anything is written, so a malformed resource stops the job
 * before any file is created.
 */
package com.lorvoro.sdk.entry;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Installs the bundled package as the local one: res/raw/sdk becomes sdk.apk and res/raw/ver
 * (line 1 version code, line 2 version name) becomes ver.cfg in the local bin dir. Then finishes
 * the SDK init.
 */
public class UpdateTask extends AsyncTask<Void, Void, Boolean> {

    private LorvoroSDK sdk;

    public UpdateTask(LorvoroSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            Resources res = sdk.appContext.getResources();
            String binDir = sdk.getLocalBinDir();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    res.openRawResource(R.raw.ver)));
            // A missing or non-numeric line throws here. The catch below then leaves result false,
            // and no file is touched.
            int versionCode = Integer.parseInt(reader.readLine().trim());
            String versionName = reader.readLine().trim();
            reader.close();
            if (LorvoroSDK.createFileFormInputStream(res.openRawResource(R.raw.sdk),
                    binDir + LorvoroSDK.SDK_PATH_REL_APK)) {
                // This runs only when the apk copy reported success, so a failed copy leaves
                // ver.cfg unwritten by this task.
                result = LorvoroSDK.writeObject(new Version(versionCode, versionName),
                        binDir + LorvoroSDK.SDK_PATH_REL_VERSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkLog.log(LorvoroSDK.TAG, "install local package: " + result);
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On false the SDK init is not finished here, and the failure shows only in the log line
        // above.
        if (result) {
            sdk.onInitFinished();
        }
    }
}
