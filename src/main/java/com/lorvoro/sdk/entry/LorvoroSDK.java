/*
 * Bootstraps a plugin package that is loaded at runtime and forwards calls into it. Init creates
 * the working directories and works out a device id. It then does one of three things: promotes a
 * staged update from the update directory into the local bin directory, uses the local package if
 * the bundled raw version code is not newer, or starts an UpdateTask. Once a package is in place,
 * onInitFinished starts LorvoroService, which builds the shared DexClassLoader from the bin APK,
 * and then launches the entry activity if startLorvoro is waiting and begins a DownloadTask.
 * Version and UUID records go through Java serialization in readObject and writeObject, and chat,
 * voice and mini-model calls reach the plugin's LorvoRo class by reflection.
 */
package com.lorvoro.sdk.entry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LorvoroSDK {

    public static final String TAG = "LorvoroSDK";

    /**
     * Created on the first getInstance call, which has no locking.
     */
    private static LorvoroSDK instance = null;
    /**
     * Set once by createDexClassLoader from LorvoroService.onCreate and null before that; the
     * reflective forwarders below either check it or depend on it.
     */
    public static DexClassLoader globalDexClassLoader = null;
    /**
     * Both flags come from the first two digits of dbg.cfg; sdkLogDebug goes to SdkLog.init and
     * pluginDebug is handed to the plugin's init by LorvoroService.
     */
    private boolean sdkLogDebug = false;
    boolean pluginDebug = false;
    public static final String AD_KEY = "LORVORO_ADVERTISEMENT_ID";
    public static final String APP_KEY = "LORVORO_APPLICATION_REGID";
    /**
     * Evaluated once when the class loads, so the external storage path is fixed for the process.
     */
    public static final String SDK_DIR_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/" + "LorvoRo";
    /**
     * The three relative names are appended to the bin or update directory; a package is the
     * ver.cfg and sdk.apk pair.
     */
    public static final String SDK_PATH_REL_VERSION = "/ver.cfg";
    public static final String SDK_PATH_REL_APK = "/sdk.apk";
    public static final String SDK_PATH_REL_TMP = "/sdk.tmp";
    /**
     * Directory holding the uuid and debug config files.
     */
    private static final String sdkDir = SDK_DIR_ROOT + "/sdk";
    // server config
    private static String serverUrl = "http://ap.portal.example:8001/AppPortlet/";
    Context appContext = null;
    private Bundle initParams;
    private String adId;
    private String appRegId;
    private String deviceId;
    /**
     * Cleared only by exitLorvoRo, so startLorvoro launches at most once until then.
     */
    private boolean started = false;
    /**
     * Set by onInitFinished; startLorvoro launches directly only after this is true.
     */
    private boolean initialized = false;
    /**
     * Makes Init's setup run only once per process, while later calls still replace initParams.
     */
    private boolean initStarted = false;
    /**
     * Shown by startLorvoro while init is pending; onInitFinished launches the activity with the
     * dialog's context.
     */
    private ProgressDialog progressDialog = null;
    private static final String uuidFile = sdkDir + "/uuid.cfg";
    private static final String debugConfigFile = sdkDir + "/dbg.cfg";
    /**
     * Holds listeners added before the class loader exists; LorvoroService.onCreate forwards them
     * to the plugin and clears the list while holding this instance's lock.
     */
    List<ChatListener> chatListeners = new ArrayList<ChatListener>();

    private LorvoroSDK() {
    }

    /**
     * Adds the device id and the local version name to initParams, then passes the bundle both as
     * one nested extra and flattened into the intent's extras.
     */
    private void launchSdkActivity(Context context) {
        Intent intent = new Intent(context, LorvoroEntryActivity.class);
        Version version = (Version) readObject(getLocalBinDir() + SDK_PATH_REL_VERSION);
        initParams.putString("LORVORO_SDK_UUID", deviceId);
        initParams.putString("LORVORO_SDK_VERSION", version.getVersionName());
        intent.putExtra("LORVORO_SDK_INIT_PARAME", initParams);
        intent.putExtras(initParams);
        SdkLog.log(TAG, "launch..., version" + version.getVersionName() + ", intent = " + intent.toString());
        context.startActivity(intent);
        // overridePendingTransition exists only on Activity, so a launch from another kind of
        // context keeps the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_up_in, 0);
        }
    }

    private static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies lib/<CPU_ABI>/<libFile> from the APK into the sdklib directory under the same name;
     * an ABI with no such entry is skipped without error.
     */
    private void extractLib(ZipFile zip, String libFile)   {
        try {
            String libDir = getInstance().getLibDir();
            String cpuArch = Build.CPU_ABI;
            String libPathInArc = "lib/" + cpuArch + "/";
            {

                ZipEntry zipEntry = zip.getEntry(libPathInArc + libFile);
                if (null != zipEntry) {
                    InputStream is = zip.getInputStream(zipEntry);
                    // A failed copy is turned into an exception that the catch below rethrows
                    // unchecked, so extractNativeLibs sees it and reports false.
                    if (!createFileFormInputStream(is, libDir + "/" + libFile)) {
                        throw new IOException(libFile);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The caller reports the failure.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns false if the APK can't be opened or any library copy fails; with needRestart it also
     * deletes the local package and starts a fresh UpdateTask, so Init does not reach
     * onInitFinished on that path.
     */
    private boolean extractNativeLibs(boolean needRestart) {
        boolean result = true;
        try {
            ZipFile zipFile = new ZipFile(new File(getInstance().getApkPath()));
            extractLib(zipFile, "libopencorecommon.so");
            extractLib(zipFile, "libpvdecodergsmamr.so");
            extractLib(zipFile, "libpvencodergsmamr.so");
            extractLib(zipFile, "libamr.so");
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            if (needRestart) {
                deleteLocalFiles();
                startUpdateTask();
            }
        }

        return result;
    }

    /**
     * Uses ANDROID_ID, except on API 8 where a random UUID is kept in uuid.cfg; the first run
     * there writes it and later runs read it back.
     */
    private String getDeviceId() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String id = android.provider.Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (sdkVersion == Build.VERSION_CODES.FROYO) {
            LorvoroUUID uuid = (LorvoroUUID) readObject(uuidFile);
            if (uuid != null) {
                id = uuid.uuid;
            } else {
                id = UUID.randomUUID().toString();
                writeObject(new LorvoroUUID(id), uuidFile);
            }
        }
        return id;
    }

    /**
     * Returns null when the package lookup fails, which getBinDir then turns into the path
     * "null/bin".
     */
    private String getDataDir(Context context) {
        PackageManager pm = context.getPackageManager();
        String dataDir = null;

        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            dataDir = info.dataDir;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataDir;

    }

    private String getBinDir(Context context) {
        return getDataDir(context) + "/bin";
    }

    /**
     * Reads only the first line; for example "10" enables SDK logging only and "01" enables plugin
     * debug only, while a missing file, a short line or non-digits leave both flags off.
     */
    private void loadDebugConfig() {
        BufferedReader fileIn = null;
        try {
            if (!checkFileExists(debugConfigFile)) {
                return;
            }
            fileIn = new BufferedReader(new FileReader(debugConfigFile));
            String line = fileIn.readLine();
            if (line.length() >= 2) {
                int sdkDebugFlag = Integer.parseInt(line.substring(0, 1));
                int lorvoroDebugFlag = Integer.parseInt(line.substring(1, 2));
                if (sdkDebugFlag != 0) {
                    this.sdkLogDebug = true;
                }
                if (lorvoroDebugFlag != 0) {
                    this.pluginDebug = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean checkFileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * mkdir creates only the last path component, so the parent must already exist;
     * createDirectories relies on this order.
     */
    public static File checkFolder(String path) {
        File file = new File(path);
        if (!checkFileExists(path)) {
            file.mkdir();
        }
        return file;
    }

    public static Boolean createFileFormInputStream(InputStream inputStream, String outputFile) {
        return createFileFormInputStream(inputStream, outputFile, false);
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns true only after a full write
     * and flush; it also closes the input stream, and isAppend false truncates the output.
     */
    public static Boolean createFileFormInputStream(InputStream inputStream, String outputFile,
            boolean isAppend) {
        Boolean result = false;
        BufferedInputStream bufferedIn = null;
        BufferedOutputStream bufferedOut = null;
        try {
            byte[] buffer = new byte[4096];
            bufferedIn = new BufferedInputStream(inputStream);
            int len = 0;
            len = bufferedIn.read(buffer);
            bufferedOut = new BufferedOutputStream(new FileOutputStream(outputFile, isAppend));
            while (len > 0) {
                bufferedOut.write(buffer, 0, len);
                len = bufferedIn.read(buffer);
            }
            bufferedOut.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedOut != null) {
                try {
                    bufferedOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedIn != null) {
                try {
                    bufferedIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Run only after both staged files were copied into bin, so the next Init does not promote
     * them again.
     */
    private void deleteUpdateFiles() {
        deleteFile(getUpdateDir() + SDK_PATH_REL_VERSION);
        deleteFile(getUpdateDir() + SDK_PATH_REL_APK);
        deleteFile(getUpdateDir() + SDK_PATH_REL_TMP);
    }

    /**
     * Makes hasLocalPackage false so that the UpdateTask started afterwards begins without a local
     * package.
     */
    private void deleteLocalFiles() {
        deleteFile(getLocalBinDir() + SDK_PATH_REL_VERSION);
        deleteFile(getLocalBinDir() + SDK_PATH_REL_APK);
    }

    /**
     * Compares the integer on the first line of the raw ver resource with the local Version code;
     * raw 12 against local 11 gives true, and any failure, including a missing local record, gives
     * false.
     */
    private boolean isUpdateAvailable() {
        boolean result = false;
        try {
            Resources res = appContext.getResources();
            InputStream is = res.openRawResource(R.raw.ver);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String nextLine = reader.readLine();
            reader.close();

            int updateCode = Integer.parseInt(nextLine);
            Version localVersion = (Version) readObject(getLocalBinDir() + SDK_PATH_REL_VERSION);
            if (updateCode > localVersion.getVersionCode()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void startUpdateTask() {
        new UpdateTask(this).execute();
    }

    public static LorvoroSDK getInstance() {
        if (instance == null) {
            instance = new LorvoroSDK();
        }
        return instance;
    }

    /**
     * initialized is set before the dialog check, so startLorvoro calls after this point launch
     * directly instead of showing the dialog again.
     */
    final void onInitFinished() {
        startLorvoroService();
        initialized = true;
        // The dialog is showing only if startLorvoro ran before init finished; its context is the
        // Activity that was passed there.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            launchSdkActivity(progressDialog.getContext());
        }
        // Starts the background download on every completed init, whichever branch of Init led
        // here.
        runDownload();
    }

    /**
     * Builds three seed bytes: 109, then two bytes derived from the name of
     * ReflectProbe's String constructor.
     */
    final byte[] getNameSeedBytes() {
        // If the constructor lookup fails, bytes 1 and 2 stay 0.
        byte[] seedBytes = new byte[3];
        for (seedBytes[0] = 0; seedBytes[0] < 109; ++seedBytes[0]) {
        }
        try {
            Constructor constructor = ReflectProbe.class.getConstructor(String.class);
            String sign = constructor.getName();
            seedBytes[1] = (byte) (sign.getBytes()[0] + 10);
            seedBytes[2] = (byte) (sign.getBytes()[1] - 6);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return seedBytes;
    }
    
    /**
     * Hands DownloadTask the local version record, which is null if ver.cfg is unreadable, and
     * passes 10000 to start.
     */
    private void runDownload() {
        Version localVersion = (Version) readObject(getLocalBinDir() + SDK_PATH_REL_VERSION);
        DownloadTask downloadTask = new DownloadTask(appContext, serverUrl, appRegId, localVersion);
        downloadTask.start(10 * 1000);

    }

    /**
     * Both files must exist; a version file without its APK does not count as a package.
     */
    private boolean hasUpdatePackage() {
        boolean ret = false;
        String verPath = getUpdateDir() + SDK_PATH_REL_VERSION;
        String apkPath = getUpdateDir() + SDK_PATH_REL_APK;
        if (checkFileExists(verPath) && checkFileExists(apkPath)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Uses the same two-file rule as hasUpdatePackage, applied to the bin directory.
     */
    private boolean hasLocalPackage() {
        boolean ret = false;
        String verPath = getLocalBinDir() + SDK_PATH_REL_VERSION;
        String apkPath = getLocalBinDir() + SDK_PATH_REL_APK;
        if (checkFileExists(verPath) && checkFileExists(apkPath)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Deserializes only Version and LorvoroUUID; any failure, including a refused class, returns
     * null and deletes the file, so the next read starts fresh.
     */
    public static Object readObject(String path) {
        Object result = null;
        ObjectInputStream ois = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ois = new ObjectInputStream(in) {
                // Only the SDK's own records are read back; any other class is refused unbuilt.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!Version.class.getName().equals(desc.getName())
                            && !LorvoroUUID.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName());
                    }
                    return super.resolveClass(desc);
                }
            };
            result = ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
            deleteFile(path);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
        }

        return result;
    }

    /**
     * Overwrites the file and returns true only after the stream closed without error.
     */
    public static boolean writeObject(Object object, String path) {
        boolean result = false;
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(path));
            oos.writeObject(object);
            oos.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (oos != null) {
                try {
                    oos.close();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return result;
    }

    private String getAppDataDir() {
        PackageManager pm = appContext.getPackageManager();
        String dataDir = null;

        try {
            ApplicationInfo info = pm.getApplicationInfo(appContext.getPackageName(), 0);
            dataDir = info.dataDir;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataDir;
    }

    /**
     * Depends on appContext, so it is meaningful only after Init; the getBinDir(Context) variants
     * serve callers that have only their own context.
     */
    final String getLocalBinDir() {
        return getAppDataDir() + "/bin";
    }

    /**
     * SDK_DIR_ROOT must come before sdkDir because checkFolder creates one level at a time.
     */
    private void createDirectories() {
        checkFolder(SDK_DIR_ROOT);
        checkFolder(getLocalBinDir());
        checkFolder(getUpdateDir());
        checkFolder(sdkDir);
    }

    private void startLorvoroService() {
        Intent intent = new Intent(appContext, LorvoroService.class);
        appContext.startService(intent);
    }

    /**
     * 初始化SDK 参数：
     * LORVORO_ADVERTISEMENT_ID - 广告ID
     * LORVORO_APPLICATION_REGID - 应用注册ID
     */
    public void Init(Context context, Bundle initParams) {
        // A null bundle is ignored entirely, so no state is recorded and later startLorvoro calls
        // do nothing.
        if (initParams == null) {
            return;
        }

        // Replaced on every call, even when setup has already run, so launchSdkActivity uses the
        // latest bundle.
        this.initParams = initParams;
        if (!initStarted) {
            loadDebugConfig();
            SdkLog.init(context, sdkLogDebug);
            this.adId = initParams.getString(AD_KEY);
            this.appRegId = initParams.getString(APP_KEY);
            // The application context is kept for the process lifetime instead of the caller's
            // context.
            this.appContext = context.getApplicationContext();
            createDirectories();
            deviceId = getDeviceId();
            initStarted = true;

            SdkLog.log(TAG, "check is the latest version...");
            if (hasUpdatePackage())   // 检测是否有最新的代码包并复制到指定的目录中
            {
                try {
                    String updateVerFile = getUpdateDir() + SDK_PATH_REL_VERSION;
                    String sdkVerFile = getLocalBinDir() + SDK_PATH_REL_VERSION;
                    // A failed copy keeps the update files for the next start.
                    if (!createFileFormInputStream(new FileInputStream(updateVerFile), sdkVerFile)) {
                        throw new IOException(sdkVerFile);
                    }

                    String updatePackage = getUpdateDir() + SDK_PATH_REL_APK;
                    String sdkPackage = getLocalBinDir() + SDK_PATH_REL_APK;
                    if (!createFileFormInputStream(new FileInputStream(updatePackage), sdkPackage)) {
                        throw new IOException(sdkPackage);
                    }

                    // Runs only after both copies succeed; an exception skips it and leaves the
                    // staged files in place.
                    deleteUpdateFiles();

                    // With needRestart true, an extraction failure resets the local package and
                    // starts an UpdateTask instead of finishing init.
                    if (extractNativeLibs(true)) {
                        onInitFinished();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (hasLocalPackage() && isUpdateAvailable() == false) {
                onInitFinished();

            } else {
                startUpdateTask();
            }
        }
    }

    /**
     * 注册设备， 把设备信息和应用信息关联
     */
    void registerMachine() {
        // Needs globalDexClassLoader, which LorvoroService.onCreate creates just before calling
        // this method.
        try {
            Class regMachineCmd = globalDexClassLoader
                    .loadClass("com.mmi.sdk.lorvoro.net.http.command.RegMachineCommand");
            if (null != regMachineCmd) {
                Constructor cs = regMachineCmd.getConstructor(String.class, String.class);
                // These constructor arguments are passed as they stand.
                String jsonData = "1";
                String userId = "2";
                Object regMachineCommand = cs.newInstance(jsonData, userId);

                String brand = Build.MODEL;
                String sysVer = android.os.Build.VERSION.RELEASE;
                String uuid = deviceId;
                Method method = regMachineCmd.getDeclaredMethod("set", String.class, String.class,
                        String.class, String.class, String.class, String.class);
                method.setAccessible(true);
                // The arguments go in this order: app registration id, device model, "Android", OS
                // release, an empty string and the device id.
                method.invoke(regMachineCommand, appRegId, brand, "Android", sysVer, "",
                        uuid);
                method = regMachineCmd.getDeclaredMethod("execute", Context.class, String.class);
                method.setAccessible(true);
                method.invoke(regMachineCommand, appContext, serverUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Until the class loader exists, listeners are queued without duplicates; afterwards each one
     * goes straight to the plugin's static addRoomListener.
     */
    public void addChatListener(ChatListener listener) {
        synchronized (this) {
            if (globalDexClassLoader == null) {
                if (!chatListeners.contains(listener)) {
                    chatListeners.add(listener);
                }
            } else {

                try {
                    Class<?> lorvoroClass = globalDexClassLoader.loadClass("com.mmi.ui.LorvoRo");

                    if (lorvoroClass != null) {
                        Method addRoomListenerMethod = lorvoroClass.getDeclaredMethod(
                                "addRoomListener", Object.class);
                        addRoomListenerMethod.invoke(null, listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Only the first call takes effect; the parent is the system loader's parent, so classes
     * resolve from the boot classpath and the APK rather than from the host app.
     */
    public void createDexClassLoader(String apkPath, String outputDir) {
        ClassLoader clsLoader = ClassLoader.getSystemClassLoader();
        if (globalDexClassLoader == null) {
            globalDexClassLoader = new DexClassLoader(apkPath, outputDir, null, clsLoader.getParent());
        }
    }

    /**
     * Only resets started, so a later startLorvoro can launch again.
     */
    public void exitLorvoRo() {
        started = false;
    }

    public String getApkPath() {
        return getLocalBinDir() + SDK_PATH_REL_APK;
    }

    public String getApkPath(Context context) {
        return getBinDir(context) + SDK_PATH_REL_APK;
    }

    public String getDexOutputDir() {
        return getLocalBinDir();
    }

    public String getDexOutputDir(Context context) {
        return getBinDir(context);
    }

    /**
     * Creates <dataDir>/sdklib on demand and returns null when the data directory is unknown.
     */
    public String getLibDir() {
        String libDir = null;
        String dataDir = getAppDataDir();
        if (dataDir != null) {
            checkFolder(dataDir + "/sdklib");
            libDir = dataDir + "/sdklib";

        }
        return libDir;
    }

    public String getUpdateDir() {
        return getAppDataDir() + "/update";
    }

    /**
     * Returns false while the class loader is missing or when the reflective call fails.
     */
    public boolean isMiniModel() {
        boolean result = false;
        if (globalDexClassLoader == null) {
            return result;
        }
        try {
            Class<?> lorvoroClass = globalDexClassLoader
                    .loadClass("com.mmi.ui.LorvoRo");
            if (lorvoroClass != null) {
                Method method = lorvoroClass.getDeclaredMethod("isMiniModel");
                result = (Boolean) method.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Removes the listener from the pending queue and also asks the plugin's removeRoomListener to
     * drop it.
     */
    public void removeChatListener(ChatListener listener) {
        synchronized (this) {
            chatListeners.remove(listener);
        }
        try {
            Class<?> lorvoroClass = globalDexClassLoader.loadClass("com.mmi.ui.LorvoRo");

            if (lorvoroClass != null) {
                Method method = lorvoroClass.getDeclaredMethod("removeRoomListener", Object.class);
                method.invoke(null, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before a successful Init or while already started; before init completes it
     * shows a dialog and leaves the launch to onInitFinished.
     */
    public void startLorvoro(Activity activity) {
        if (initParams != null && !started) {
            started = true;
            if (!initialized) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("正在初始化Qplus...");
                }
                progressDialog.show();
            } else {
                launchSdkActivity(activity);
            }
        }
    }

    /**
     * Returns the plugin's Integer result, or 1 when the class or method can't be reached or
     * invoked.
     */
    public int startVoice() {
        int result = 1;
        try {

            Class<?> lorvoroClass = globalDexClassLoader.loadClass("com.mmi.ui.LorvoRo");

            if (lorvoroClass != null) {
                Method method = lorvoroClass.getDeclaredMethod("startVoice");
                result = (Integer) method.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void stopVoice() {
        try {
            Class<?> lorvoroClass = globalDexClassLoader.loadClass("com.mmi.ui.LorvoRo");

            if (lorvoroClass != null) {
                Method method = lorvoroClass.getDeclaredMethod("stopVoice");
                method.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
