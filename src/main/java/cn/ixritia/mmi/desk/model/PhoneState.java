/*
 * Takes a snapshot of device and network details in the constructor, from TelephonyManager, Build
 * and the default display's metrics. The id joins the device id with the screen size, and MCC is
 * set from the leading digits of the subscriber id.
 */
package cn.ixritia.mmi.desk.model;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class PhoneState {
	public String id;
	public String imei;
	public String imsi;
	public String productName;
	public String compony;
	public String phonetype;
	public int netType;
	public String screenSize;
	public String sdk;
	public String osVersion;
	public String cell_id;
	public int MCC;
	public String password = "123456";
	public boolean isNetOK = false;
	public boolean isScreentOn = true;
	public PhoneState(Context context)
	{
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Device and subscriber ids may be null, for example when no SIM is present.
        imei = tm.getDeviceId();
        imsi = tm.getSubscriberId();
        productName = Build.PRODUCT;
        compony = Build.BRAND;
        osVersion = Build.VERSION.RELEASE;
        sdk = Build.VERSION.SDK;
        phonetype = "AND";
        netType = tm.getNetworkType();
		CellLocation cellLocation = tm.getCellLocation();
		// cell_id is set only for GSM or CDMA locations; any other type, or a null location,
		// leaves it null.
		if (cellLocation instanceof GsmCellLocation) {
			cell_id = cellLocation==null?"0":String.valueOf(((GsmCellLocation) cellLocation).getCid());
		} else if (cellLocation instanceof CdmaCellLocation) {
			cell_id = cellLocation==null?"0":String.valueOf(((CdmaCellLocation) cellLocation).getBaseStationId());
		}
		
		WindowManager windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// For example a display 720 pixels wide and 1280 high gives "720x1280".
		screenSize = dm.widthPixels + "x" + dm.heightPixels;
        // With a null device id the id begins with "null", from string concatenation.
        id = imei + screenSize;
        // -1 marks a missing subscriber id; a prefix not listed below leaves MCC at its default 0.
        if(imsi==null||"".equals(imsi))
        {
        	MCC = -1;
        }else{
	        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {// 中国移动
	        	MCC = 0;
	        } else if (imsi.startsWith("46001")) {// 中国联通
	        	MCC = 1;
	        }else if (imsi.startsWith("46003")) {//中国电信
	        	MCC = 3;
	        }
        }
	}
}
