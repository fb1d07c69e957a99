/*
 * Converts a website category between a web_site_type row, a JSON object and this object, which
 * also holds the category's list of WebSiteItem entries. When read from the database,
 * cursorToWebSiteType reads the row and then runs a second query through DBManager for the items
 * under that row's _id. When read from JSON, jsonToModel builds the items from the nested
 * "webList" array. getContentValues writes only the category columns, never the items. Equality
 * compares names only.
 */
package cn.ixritia.mmi.desk.model;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixritia.mmi.desk.app.db.DBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网站分类
 * 
 */
public class WebSiteType {

	public static final String TABLE = "web_site_type";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_S_ID = "s_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_TYPE_INDEX = "type_index";
	public static final String COLUMN_UM_CLICK_ID = "um_click_id";

	public int _id;
	public String s_id;
	public String name;
	public String icon;
	public int type_index;
	public String um_click_id;
	/**
	 * Null until cursorToWebSiteType or jsonToModel assigns a list.
	 */
	private List<WebSiteItem> items; // 子项

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_S_ID, s_id);
		cv.put(COLUMN_NAME, name);
		cv.put(COLUMN_ICON, icon);
		cv.put(COLUMN_TYPE_INDEX, type_index);
		cv.put(COLUMN_UM_CLICK_ID, um_click_id);
		return cv;
	}

	public static WebSiteType cursorToWebSiteType(Cursor cursor) {
		WebSiteType websiteType = new WebSiteType();
		websiteType._id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		websiteType.s_id = cursor.getString(cursor.getColumnIndex(COLUMN_S_ID));
		websiteType.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		websiteType.icon = cursor.getString(cursor.getColumnIndex(COLUMN_ICON));
		websiteType.type_index = cursor.getInt(cursor
				.getColumnIndex(COLUMN_TYPE_INDEX));
		// Each category row starts its own item query, so loading N categories runs N extra
		// queries. That query uses its own cursor and leaves the outer cursor's position
		// unchanged.
		websiteType.items = getItemsFromDB(websiteType._id);
		websiteType.um_click_id = cursor.getString(cursor
				.getColumnIndex(COLUMN_UM_CLICK_ID));
		return websiteType;
	}

	/**
	 * A fresh cursor starts before the first row, so moveToNext visits every row in turn. An empty
	 * result gives an empty list. The cursor is closed once the loop ends.
	 */
	private static List<WebSiteItem> getItemsFromDB(int parent_type) {
		List<WebSiteItem> items = new ArrayList<WebSiteItem>();

		Cursor cursor = DBManager.getInstance().getWebSiteItem(parent_type);
		while (cursor.moveToNext()) {
			WebSiteItem item = WebSiteItem.cursorToWebSiteItem(cursor);
			items.add(item);
		}
		cursor.close();
		return items;
	}

	/**
	 * Returns the internal list itself, so changes to it change this category. It is null on an
	 * instance that was never filled.
	 */
	public List<WebSiteItem> getItems() {
		return items;
	}

	public WebSiteType jsonToModel(JSONObject json) throws JSONException {
		this.name = json.getString("wtName");
		this.s_id = json.getString("wtId");
		this.type_index = json.getInt("wtSort");
		this.icon = json.getString("wtIcon");
		this.um_click_id = json.getString("umWtClick");

		// 子项
		JSONArray jsonArray = json.getJSONArray("webList");
		// Each call replaces the list rather than adding to it, so calling again does not
		// duplicate items.
		items = new ArrayList<WebSiteItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			WebSiteItem item = new WebSiteItem();
			// The items get only their JSON fields, and parent_id stays 0 until the caller links
			// them.
			item = item.jsonToModel(jsonArray.getJSONObject(i));
			items.add(item);
		}

		return this;
	}

	/**
	 * Compares only the names, as SubCategory does.
	 */
	@Override
	public boolean equals(Object o) {
		return this.name.equals(((WebSiteType) o).name);
	}

}
