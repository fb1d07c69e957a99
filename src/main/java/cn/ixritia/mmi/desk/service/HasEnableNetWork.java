/*
 * Reacts to connectivity broadcasts by starting the init service the first time the network is
 * seen as up since the stored flag was last cleared; the service itself resets that flag and
 * registers this receiver.
 */
package cn.ixritia.mmi.desk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.util.NetWorkUtil;

/**
 * 检测网络的Receiver
 */
public class HasEnableNetWork extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isHasNetWork = NetWorkUtil.isNetworkAvailable(context);
        // The stored flag blocks repeated starts: once it is set to true, later connectivity
        // broadcasts do nothing until YiChaService writes false again.
        if (isHasNetWork && !PropertyManager.getInstance().netWorkOfStart()) {
            PropertyManager.getInstance().netWorkOfStart(isHasNetWork);
            context.sendBroadcast(new Intent());
            //启动服务init
            Intent i = new Intent(context, YiChaService.class);
            // onStart in YiChaService runs the same checks whatever the action is, so this start
            // repeats the network check and then the loaders.
            i.setAction(YiChaService.ACTION_INIT);
            context.startService(i);
        }
    }

}
