/*
 * Lazily created singleton that pairs each request with its fixed address from NetContext and
 * hands it to the HttpService singleton. It adds no logic beyond building the update-check URL,
 * and exceptions from HttpService pass straight through to the caller.
 */
package cn.ixritia.mmi.desk.manager.net.http.manager;

import cn.ixritia.mmi.desk.app.OSProperties;
import cn.ixritia.mmi.desk.manager.net.NetContext;
import cn.ixritia.mmi.desk.manager.net.http.service.HttpService;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 
 * @ClassName: HttpManager
 * @Description: http管理类
 */
public class HttpManager {

	
	/**
	 * Taken once, when the manager is first created.
	 */
	private HttpService httpService = HttpService.getInstance();
	private static HttpManager httpManager;
	private HttpManager() {}
	
	public static HttpManager getInstance() {
		if(httpManager == null) {
			httpManager = new HttpManager();
		}
		return httpManager;
	}
	
	public InputStream getInputStream(String url) throws IOException {
		return httpService.getInputStream(url);
	}
	
	public HttpEntity getHttpEntity(String url) throws IOException {
		return httpService.getHttpEntity(url);
	}
	
	/**
	 * Appends the app name and version to the update address, so with appVersion "2.1" the request
	 * goes to UPDATE_VERSION followed by "&appName=easyDesk&version=2.1"; the version is added
	 * without URL encoding.
	 */
	public String checkUpdate(OSProperties osPropertity) throws IOException {
		String desUrl =  NetContext.UPDATE_VERSION+"&appName=easyDesk" +"&version="+ osPropertity.appVersion;
		return httpService.checkUpdate(desUrl);
	}
	
	public int getCategory() throws IOException {
		return httpService.getSearchCateogry(NetContext.SEARCH_CATEGORY);
	}
	public int getMyApps() throws ClientProtocolException, IOException, JSONException{
		return httpService.getMyApps(NetContext.MY_APPS);
	}
	public int getWebSites() throws ClientProtocolException, IOException, JSONException {
		return httpService.getWebSites(NetContext.WEB_SITES);
	}
	
	public void getSubCategory() throws ClientProtocolException, IOException, JSONException {
		httpService.getSubCateogry(NetContext.YICHA_SUBCATEGORY);
	}
}
