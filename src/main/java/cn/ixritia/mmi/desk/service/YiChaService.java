/*
 * Starts the app's background data loaders whenever it is started with the network up, and keeps a
 * connectivity receiver registered for its lifetime. Each start first records the current network
 * state in PropertyManager and registers the receiver once. If the network is up, it launches
 * threads that load the app list, categories, web sites and sub-categories. When the network later
 * comes up, HasEnableNetWork starts this service again, so the same loaders run once connectivity
 * appears.
 */
package cn.ixritia.mmi.desk.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.task.LoadMyAppThread;
import cn.ixritia.mmi.desk.task.LoadSubCategoryThread;
import cn.ixritia.mmi.desk.task.LoadWebSiteThread;
import cn.ixritia.mmi.desk.task.UpdateCategoryThread;
import cn.ixritia.mmi.desk.util.NetWorkUtil;

/**
 * 服务类
 */
public class YiChaService extends Service {

    public static final String ACTION_INIT = "service.action.init";

    /**
     * Non-null exactly while the receiver is registered, which lets register skip duplicates and
     * lets onDestroy skip unregistering when nothing was registered.
     */
    private HasEnableNetWork hasEnableNetWork;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("WidgetService", "onCreate");
    }


    /**
     * Every start repeats all four loaders while the network is up; none of them is guarded
     * against an earlier run still in progress.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        //注册网络变化
        checkNet();
        if (NetWorkUtil.isNetworkAvailable(this)) {
            //初始化app
            initApp();
            //初始化分类
            initCategory();
            //初始化web
            initWebSite();
            //初始化子分类
            initSubCategory();
        }
    }

    private void checkNet() {
        //注册网络变化
        PropertyManager.getInstance().netWorkOfStart(NetWorkUtil.isNetworkAvailable(this));
        // The flag is written before registering, so a connectivity broadcast that arrives right
        // after sees the current state and does not restart the service needlessly.
        register();
    }

    private void initApp() {
        // On the first run the flag is saved before the thread starts, so a later start takes the
        // else branch even if that first load fails.
        if (PropertyManager.getInstance().isFirstAppInit()) {
            PropertyManager.getInstance().saveAppInit();
            // 加载我的应用
            new LoadMyAppThread().start();
        }//判断是否保存了我的应用哪怕就一条。。。
        else {
            Cursor cursor = DBManager.getInstance().getLabel();
            // An empty label table triggers a reload; a null cursor skips both the load and the
            // close.
            if (null != cursor && cursor.getCount() < 1)
                new LoadMyAppThread().start();
            if (null != cursor)
                cursor.close();
        }
    }

    private void initCategory() {
        //更新分类
        new UpdateCategoryThread().start();
    }

    private void initWebSite() {
        new LoadWebSiteThread().start();
    }

    private void initSubCategory() {
        new LoadSubCategoryThread().start();
    }


    private void register() {
        //注册网络监听
        // Once per service, though every start comes here.
        if (hasEnableNetWork != null) {
            return;
        }
        // Registered on the application context, so it must be unregistered there too, which
        // onDestroy does.
        hasEnableNetWork = new HasEnableNetWork();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppContext.getInstance().app.registerReceiver(hasEnableNetWork, filter);
    }

    @Override
    public void onDestroy() {
        if (hasEnableNetWork != null) {
            AppContext.getInstance().app.unregisterReceiver(hasEnableNetWork);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("service", "service on bind");
        return null;
    }

}
