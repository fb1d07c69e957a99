/*
 * Reads version and package data from APK archives through the PackageManager, cuts URL-derived
 * file names down for display, and records an archive's package as a label row in the local
 * database. getApkVersion and saveToDB both use the Context held by the single instance that
 * getInstance creates. The two short-name methods build on getApkName.
 */
package cn.ixritia.mmi.desk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.model.Label;

import java.io.File;

/**
 * 软件apk包相关工具类
 */
public class ApkUtil {

	private static ApkUtil apkUtil;
	private Context context;

	private ApkUtil() {
	}

	private ApkUtil(Context context) {
		this.context = context;
	}

	/**
	 * 获取一个apk util
	 * @param context
	 * @return
	 */
	public static ApkUtil getInstance(Context context) {
		// Only the first caller's Context is kept. Later callers get the same instance whatever
		// Context they pass.
		if (apkUtil == null) {
			apkUtil = new ApkUtil(context);
		}
		return apkUtil;
	}

	/**
	 * 获取apk包的版本号, 返回-1表示无此APK
	 * @return
	 */
	public int getApkVersion(String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			return info.versionCode;
		}
		// getPackageArchiveInfo gives null when the path is missing or can't be parsed as an
		// archive, so both cases end here.
		return -1;
	}
	
	
	/**
	 * 获取apk短名：不显示	...
	 * @param s_url
	 * @return
	 */
	public String getShortApkName(String s_url){
		String s = getApkName(s_url);
		if (s != null) {
			// Names longer than 10 characters keep only their first 10, e.g. "abcdefghijkl.apk"
			// becomes "abcdefghij". A null URL passes through as null.
			int l = 10;
			int len = s.length();
			if (len > l) {
				s = s.substring(0, 10);
			}
		}
		return s;
	}
	
	/**
	 * 获取带省略号的短名
	 * @param s_url
	 * @return
	 */
	public String getSuffixedShortApkName(String s_url){
		String s = getApkName(s_url);
		if (s != null) {
			int l = 10;
			int len = s.length();
			if (len > l) {
				s = s.substring(0, 10);
				// The ellipsis is added only when the name was actually cut, so "app.apk" comes
				// back unchanged.
				s = s + "...";
			}
		}
		return s;
	}
	
	/**
	 * 获取apk包名：取url最后一个"/"之后的部分，url为null或空时原样返回
	 * @param s_url
	 * @return
	 */
	public String getApkName(String s_url){
		String apkName = s_url;
		if (s_url != null && s_url.length() > 0) {
			String[] s_values = s_url.split("/");
			apkName = s_values[s_values.length - 1];
		}
		return apkName;
	}

	
	/**
	 * 把本地file对象存入本地数据库
	 * @param file
	 */
	public void saveToDB(File file) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			String packageName = info.packageName;
			// Deleting before inserting keeps repeated saves of the same package from stacking up
			// rows under one url.
			DBManager.getInstance().deleteLabelByUrl(packageName);
			Label label = new Label();
			label.name = packageName;
			label.url = packageName;
			label.is_install = 3;
			DBManager.getInstance().insertLabel(label);
		}
	}

}
