/*
 * Fetches JSON lists from a server with HttpProxy POSTs and mirrors them into the local database
 * through DBManager, returning a status code where the reply carries one. Each reply is read as a
 * JSON array whose first object holds a "statu" code and the list under a key specific to the
 * method. Each sync deletes its table before inserting the new rows, and parent rows go in first
 * so the row ids they return can be set on their child rows. The search-category and sub-category
 * syncs then start background tasks to download icons for what was saved.
 */
package cn.ixritia.mmi.desk.manager.net.http.service;

import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.manager.net.http.proxy.HttpProxy;
import cn.ixritia.mmi.desk.model.Category;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.model.SearchEngine;
import cn.ixritia.mmi.desk.model.SubCategory;
import cn.ixritia.mmi.desk.model.WebSiteItem;
import cn.ixritia.mmi.desk.model.WebSiteType;
import cn.ixritia.mmi.desk.task.DownLoadSearchEngineImg;
import cn.ixritia.mmi.desk.task.DownLoadSubCategoryImg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {
	private static HttpService service;
	private HttpService()
	{
	}
	public static HttpService getInstance()
	{
		// Created on the first call and reused after that.
		if(service==null)
			service = new HttpService();
		return service;
	}
	private HttpProxy http = new HttpProxy();
	public InputStream getInputStream(String url) throws ClientProtocolException, IOException
	{
		return http.getInputStream(url);
	}
	public HttpEntity getHttpEntity(String url) throws ClientProtocolException, IOException
	{
		return http.getHttpEntity(url);
	}
	
	public String checkUpdate(String url) throws ClientProtocolException, IOException
	{
		return http.doPost(url);
	}
	
	public int getSearchCateogry(String url) throws ClientProtocolException, IOException
	{
		String str = http.doPost(url);
		// 110 is returned when the reply fails to parse before "statu" is read; once the status is
		// read, a later JSON error still returns the server's status.
		int result = 110;
		try {
			JSONArray array = new JSONArray(str);
			JSONObject obj = array.getJSONObject(0);
			result = obj.getInt("statu");
			JSONArray categories = obj.getJSONArray("tsList");
			// Categories are deleted only after status and list were read, so an unparsable reply
			// leaves the table as it was; an error partway through the list keeps just the
			// categories inserted so far.
			DBManager.getInstance().deleteCategory();
			for(int i=0;i<categories.length();i++)
			{
				Category c = new Category();
				c.jsonTOmodel(categories.getJSONObject(i));
				long pid = DBManager.getInstance().insertCategory(c);
				// getEngines never returns an empty list, so every category gets at least one
				// engine row, the built-in default when the server sent none.
				for(SearchEngine se : c.getEngines())
				{
					se.category_id = pid;
					DBManager.getInstance().insertSearchEngine(se);
				}
				// One download thread is started for each category.
				DownLoadSearchEngineImg task = new DownLoadSearchEngineImg(c.getEngines());
				task.start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int getMyApps(String url) throws ClientProtocolException, IOException, JSONException
	{
		String json = http.doPost(url);
		JSONArray array = new JSONArray(json);
		JSONObject obj = array.getJSONObject(0);
		int result = obj.getInt("statu");
		JSONArray objs = obj.getJSONArray("appList");
		// An empty list from the server keeps the old labels, unlike the other syncs, which clear
		// their table whatever the list holds.
		if(objs.length()>0)
			DBManager.getInstance().deleteLabels();
		for(int i=0;i<objs.length();i++)
		{
			Label app = new Label();
			app.jsonToModel(objs.getJSONObject(i));
			DBManager.getInstance().insertLabel(app);
		}
		return result;
	}
	public int getWebSites(String url) throws ClientProtocolException, IOException, JSONException
	{
		String json = http.doPost(url);
		JSONArray array = new JSONArray(json);
		JSONObject obj = array.getJSONObject(0);
		int result = obj.getInt("statu");
		JSONArray types = obj.getJSONArray("wtList");
		DBManager.getInstance().deleteWebType();
		for(int i=0;i<types.length();i++)
		{
			WebSiteType web = new WebSiteType();
			web.jsonToModel(types.getJSONObject(i));
			// The row id returned for the type becomes parent_id on each of its items.
			long typeId = DBManager.getInstance().insertWebSiteType(web);
			List<WebSiteItem> items = web.getItems();
			for(WebSiteItem item : items)
			{
				item.parent_id = typeId;
				DBManager.getInstance().insertWebSiteItem(item);
			}
			
		}
		return result;
	}
	
	public void getSubCateogry(String url) throws ClientProtocolException, IOException, JSONException
	{
		String str = http.doPost(url);
		JSONArray array = new JSONArray(str);
		JSONObject o = array.getJSONObject(0);
		JSONArray maxarray = o.getJSONArray("list");
		DBManager.getInstance().deleteSubCategory();
		// Collects every saved sub-category in insert order for the icon download task.
		List<SubCategory> data = new ArrayList<SubCategory>();
		for(int i=0;i<maxarray.length();i++)
		{
			SubCategory subCategory = new SubCategory();
			subCategory.jsonToModel(maxarray.getJSONObject(i));
			DBManager.getInstance().insertSubCategory(subCategory);
			data.add(subCategory);
		}
		// This local entry is always added last, even when the server list is empty. It has no icon,
		// so the download below stops before it.
		SubCategory l = new SubCategory();
		l.name = "本地搜索";
		l.sort_id = 9999;
		DBManager.getInstance().insertSubCategory(l);
		data.add(l);

		DownLoadSubCategoryImg task = new DownLoadSubCategoryImg(data);
		task.start();
	}
}
