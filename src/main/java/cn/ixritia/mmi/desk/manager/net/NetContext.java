/*
 * Holds a timeout value and the addresses the app requests. Most page addresses are built by
 * appending a path to HTTPROOT, so changing HTTPROOT moves all of them, while the download and
 * update addresses stand apart. UPDATE_VERSION already carries a query parameter, which is why
 * checkUpdate appends its own with '&'.
 */
package cn.ixritia.mmi.desk.manager.net;

/**
 * 
 * @ClassName: NetContext
 * @Description: 网络请求地址
 */
public class NetContext {
	//超时时间
	public static final int HTTPTIMEOUT = 20000;
	//服务器地址
	public static final String HTTPROOT = "http://portal.example/desk/";
	//测试地址
	public static final String HTTPROOT_TEST = "http://192.168.1.73:8080/desk_three/";
	//应用中心
	public static final String APP_CENTER = HTTPROOT + "reAppInit_new.view?start=0";
	//错误页面地址
	public static final String ERROR_PAGE = "file:///android_asset/e.html";
	/** 查询分类地址**/
	public static final String SEARCH_CATEGORY = HTTPROOT + "search.view";
	/** 查询亿搞子分类地址**/
	public static final String YICHA_SUBCATEGORY = HTTPROOT + "yigao/search.view";
	/** 我的应用地址**/
	public static final String MY_APPS = HTTPROOT + "defaultapp.view";
	/** 网址导航地址**/
	public static final String WEB_SITES = HTTPROOT + "website.view";
	/**
	 * Ends with '?', so callers append query parameters directly.
	 */
	public static final String DOWNLOAD_SITE = "http://download.example/ts/index.jsp?";
	
	/** 查询更新地址**/
	public static final String UPDATE_VERSION = "http://update.example/AppUpdate/CheckUpdate?type=1";
}
