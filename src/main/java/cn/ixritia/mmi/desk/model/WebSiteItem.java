/*
 * Converts a single website entry between a web_item row, a JSON object and this object.
 * getContentValues writes every column except _id, and cursorToWebSiteItem reads all of them back,
 * _id included. jsonToModel fills only name, icon, sort index, URL and click id. s_id, local_icon,
 * parent_id and um_click_parent_id keep their defaults until the caller sets them. WebSiteType
 * loads its items by passing its own _id to a DBManager query and converting each row here.
 */
package cn.ixritia.mmi.desk.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网站子项
 * 
 */
public class WebSiteItem {
	public static final String TABLE = "web_item";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_S_ID = "s_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_SORT_INDEX = "sort_index";
	/**
	 * The constant is named PARENT_TYPE, but it holds the column name "parent_id", which stores
	 * the parent_id field.
	 */
	public static final String COLUMN_PARENT_TYPE = "parent_id";
	public static final String COLUMN_UN_CLICK_ID = "um_click_id";
	public static final String COLUMN_UN_CLICK_PARENT_ID = "um_click_parent_id";
	public static final String COLUMN_LOCAL_ICON = "local_icon";

	public int _id;
	public String s_id;
	public String name;
	public String url;
	public String icon;
	public String local_icon;
	public int sort_index;
	public long parent_id;
	public String um_click_id;
	public String um_click_parent_id;

	/**
	 * _id is left out, so the values suit both inserts and updates keyed by a separate where
	 * clause.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_S_ID, s_id);
		cv.put(COLUMN_NAME, name);
		cv.put(COLUMN_URL, url);
		cv.put(COLUMN_ICON, icon);
		cv.put(COLUMN_LOCAL_ICON, local_icon);
		cv.put(COLUMN_SORT_INDEX, sort_index);
		cv.put(COLUMN_PARENT_TYPE, parent_id);
		cv.put(COLUMN_UN_CLICK_ID, um_click_id);
		cv.put(COLUMN_UN_CLICK_PARENT_ID, um_click_parent_id);
		return cv;
	}

	/**
	 * Builds a WebSiteItem from the cursor; the cursor must be on a row that has all these
	 * columns.
	 */
	public static WebSiteItem cursorToWebSiteItem(Cursor cursor) {
		WebSiteItem websiteItem = new WebSiteItem();

		websiteItem._id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		websiteItem.s_id = cursor.getString(cursor.getColumnIndex(COLUMN_S_ID));
		websiteItem.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		websiteItem.url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
		websiteItem.icon = cursor.getString(cursor.getColumnIndex(COLUMN_ICON));
		websiteItem.local_icon = cursor.getString(cursor
				.getColumnIndex(COLUMN_LOCAL_ICON));
		websiteItem.sort_index = cursor.getInt(cursor
				.getColumnIndex(COLUMN_SORT_INDEX));
		websiteItem.parent_id = cursor.getInt(cursor
				.getColumnIndex(COLUMN_PARENT_TYPE));
		websiteItem.um_click_id = cursor.getString(cursor
				.getColumnIndex(COLUMN_UN_CLICK_ID));
		websiteItem.um_click_parent_id = cursor.getString(cursor
				.getColumnIndex(COLUMN_UN_CLICK_PARENT_ID));
		return websiteItem;
	}

	/**
	 * The keys carry a "w" prefix, as in "wName" and "wIcon". A missing key throws JSONException
	 * after the earlier fields are already set. Returns this for chaining.
	 */
	public WebSiteItem jsonToModel(JSONObject json) throws JSONException {
		this.name = json.getString("wName");
		this.icon = json.getString("wIcon");
		this.sort_index = json.getInt("wSort");
		this.url = json.getString("wUrl");
		this.um_click_id = json.getString("umWClick");
		return this;
	}
}
