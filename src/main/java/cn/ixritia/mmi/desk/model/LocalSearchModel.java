/*
 * One local search result whose type is one of the four constants below; the package, class and
 * version fields start empty, the version code at 0 and appIcon null.
 */
package cn.ixritia.mmi.desk.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class LocalSearchModel {
	final static public int APP = 0;
	final static public int CONTACT = 1;
	final static public int SMS = 2;
	final static public int HISTORY = 3;
	public int type;
	public long session_id;
	public String text;
	public String number;
	public Uri contact_id;
	public String icon;
	
	public String packageName = "";
	public String className = "";
	public String versionName = "";
	public int versionCode = 0;
	public Drawable appIcon = null;
}
