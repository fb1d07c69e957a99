/*
 * Runs as an Android service and hands its lifecycle callbacks to a proxy object obtained by
 * reflection from the plugin's LorvoRo singleton. In onCreate it builds the shared class loader
 * from the bin APK, registers the device, initializes the plugin with pluginDebug and this service
 * class, forwards queued chat listeners, then fetches the proxy and calls its onCreate.
 * onStartCommand and onDestroy fetch the proxy again if it is still null, and onBind uses it as it
 * is; each forwards to the method of the same name, prints any failure and keeps the base
 * behaviour.
 */
package com.lorvoro.sdk.entry;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.List;

public class LorvoroService extends Service {

    /**
     * Static, so it is shared by every instance; setProxy writes this same field.
     */
    private static Object proxy;
    public static String ACTION_LOGIN_FINISH = "command_finish_login";
    public static String EXTRA_RESULT = "extra_result";
    public static String ACTION_LOGIN = "command_login";
    public static String ACTION_CANCEL_LOGIN = "command_cancel_login";

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = null;
        try {
            Method method = proxy.getClass().getMethod("onBind", Intent.class);
            method.setAccessible(true);
            binder = (IBinder) method.invoke(proxy, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setForeground(true);
        // Uses the path getters that take a context, which do not depend on Init having set
        // appContext.
        LorvoroSDK.getInstance().createDexClassLoader(LorvoroSDK.getInstance().getApkPath(getApplicationContext()),
                LorvoroSDK.getInstance().getDexOutputDir(getApplicationContext()));
        LorvoroSDK.getInstance().registerMachine();

        // init sdk
        try {

            Class<?> lorvoroClass = LorvoroSDK.globalDexClassLoader.loadClass("com.mmi.ui.LorvoRo");
            if (lorvoroClass != null) {
                Method getInstanceMethod = lorvoroClass.getDeclaredMethod("getInstance");
                Object lorvoro = getInstanceMethod.invoke(null);
                Method method = lorvoroClass.getDeclaredMethod("init", Context.class, boolean.class,
                        Class.class);
                method.invoke(lorvoro, getApplicationContext(), LorvoroSDK.getInstance().pluginDebug,
                        LorvoroService.class);
                // Holds the SDK lock while forwarding; addChatListener now sees the loader and
                // passes each listener to the plugin, and the reentrant lock lets it nest.
                synchronized (LorvoroSDK.getInstance()) {
                    List<ChatListener> list = LorvoroSDK.getInstance().chatListeners;
                    ChatListener listener = null;
                    for (int i = 0; i < list.size(); ++i) {
                        listener = list.get(i);
                        LorvoroSDK.getInstance().addChatListener(listener);
                    }
                    list.clear();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try { // get service proxy

            Class<?> lorvoroClass = LorvoroSDK.globalDexClassLoader
                    .loadClass("com.mmi.ui.LorvoRo");
            Method getInstanceMethod = lorvoroClass.getDeclaredMethod("getInstance");
            Object lorvoro = getInstanceMethod.invoke(null);
            Method getProxyMethod = lorvoroClass.getDeclaredMethod("getServiceProxy");
            proxy = getProxyMethod.invoke(lorvoro);
            // getDeclaredMethod finds only methods declared on the proxy's own runtime class, not
            // on its superclasses.
            Method method = proxy.getClass().getDeclaredMethod("onCreate");
            method.setAccessible(true);
            method.invoke(proxy);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (proxy == null) {
                Class<?> lorvoroClass = LorvoroSDK.globalDexClassLoader
                        .loadClass("com.mmi.ui.LorvoRo");
                Method getInstanceMethod = lorvoroClass.getDeclaredMethod("getInstance");
                Object lorvoro = getInstanceMethod.invoke(null);
                Method getProxyMethod = lorvoroClass.getDeclaredMethod("getServiceProxy");
                proxy = getProxyMethod.invoke(lorvoro);
            }

            Method method = proxy.getClass().getDeclaredMethod("onDestroy");
            method.setAccessible(true);
            method.invoke(proxy);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips forwarding and just returns the base value.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        try {
            
            if (proxy == null) {
                Class<?> lorvoroClass = LorvoroSDK.globalDexClassLoader
                        .loadClass("com.mmi.ui.LorvoRo");
                Method getInstanceMethod = lorvoroClass.getDeclaredMethod("getInstance");
                Object lorvoro = getInstanceMethod.invoke(null);
                Method getProxyMethod = lorvoroClass.getDeclaredMethod("getServiceProxy");
                proxy = getProxyMethod.invoke(lorvoro);
            }

            Method method = proxy.getClass().getDeclaredMethod("onStartCommand", Intent.class,
                    int.class, int.class);
            method.setAccessible(true);
            method.invoke(proxy, intent, flags, startId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the base value whatever the proxy returned, and also when forwarding failed.
        return super.onStartCommand(intent, flags, startId);
    }

    public Object getProxy() {
        return proxy;
    }

    public void setProxy(Object proxy) {
        this.proxy = proxy;
    }
}
