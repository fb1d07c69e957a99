/*
 * Holds one app shortcut, mapped between the server's appList JSON, a ContentValues row for the
 * label table and a Cursor row read back from it. The server sends no install flag or local icon,
 * so after jsonToModel is_install keeps its default 0 and local_icon stays null; they only get
 * values from other code or from the database. Two labels count as equal when their names are
 * equal.
 */
package cn.ixritia.mmi.desk.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class Label {
	public int _id;
	public long s_id;
	public String url;
	public String name;
	public String local_icon;
	public String icon;
	public int sort_index;
	public int opt;
	public String um_click_for_add_id;
	public String um_click_for_del_id;
	public int is_install = 0;
	public String um_at_click_id;
	public final static String TABLE = "label";
	public final static String COLUMN_ID = BaseColumns._ID;
	public final static String COLUMN_S_ID = "s_id";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_URL = "url";
	public final static String COLUMN_LOCAL_ICON = "local_icon";
	public final static String COLUMN_ICON = "icon";
	public final static String COLUMN_SORT_INDEX = "sort_index";
	public final static String COLUMN_OPT = "opt";
	public final static String COLUMN_UM_CLICK_FOR_ADD_ID = "um_click_for_add_id";
	public final static String COLUMN_UM_CLICK_FOR_DEL_ID = "um_click_for_del_id";
	public final static String COLUMN_INSTALL = "is_install";
	public final static String COLUMN_UM_AT_CLICK = "um_at_click_id";
	public ContentValues getContentValues()
	{
		// Every column except _id is written, so the row id is left to the database on insert.
		ContentValues values = new ContentValues();
		values.put(COLUMN_S_ID, s_id);
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_URL, url);
		values.put(COLUMN_LOCAL_ICON, local_icon);
		values.put(COLUMN_ICON, icon);
		values.put(COLUMN_SORT_INDEX, sort_index);
		values.put(COLUMN_OPT, opt);
		values.put(COLUMN_UM_CLICK_FOR_ADD_ID, um_click_for_add_id);
		values.put(COLUMN_UM_CLICK_FOR_DEL_ID, um_click_for_del_id);
		values.put(COLUMN_INSTALL, is_install);
		values.put(COLUMN_UM_AT_CLICK, um_at_click_id);
		return values;
	}
	public static Label cursorToLabel(Cursor c)
	{
		Label l = new Label();
		l._id = c.getInt(c.getColumnIndex(COLUMN_ID));
		// Read as long to match the long that the server's appId is parsed into.
		l.s_id = c.getLong(c.getColumnIndex(COLUMN_S_ID));
		l.name = c.getString(c.getColumnIndex(COLUMN_NAME));
		l.url = c.getString(c.getColumnIndex(COLUMN_URL));
		l.local_icon = c.getString(c.getColumnIndex(COLUMN_LOCAL_ICON));
		l.icon = c.getString(c.getColumnIndex(COLUMN_ICON));
		l.sort_index = c.getInt(c.getColumnIndex(COLUMN_SORT_INDEX));
		l.opt = c.getInt(c.getColumnIndex(COLUMN_OPT));
		l.um_click_for_add_id = c.getString(c.getColumnIndex(COLUMN_UM_CLICK_FOR_ADD_ID));
		l.um_click_for_del_id = c.getString(c.getColumnIndex(COLUMN_UM_CLICK_FOR_DEL_ID));
		l.is_install = c.getInt(c.getColumnIndex(COLUMN_INSTALL));
		l.um_at_click_id = c.getString(c.getColumnIndex(COLUMN_UM_AT_CLICK));
		return l;
	}
	public Label jsonToModel(JSONObject obj) throws JSONException {
		this.s_id = obj.getLong("appId");
		this.name = obj.getString("appName");
		this.icon = obj.getString("appIcon");
		this.url = obj.getString("appUrl");
		// The server's appDefault value is stored as the sort order.
		this.sort_index = obj.getInt("appDefault");
		this.opt = obj.getInt("appOpt");
		this.um_click_for_add_id = obj.getString("umAddClick");
		this.um_click_for_del_id = obj.getString("umAppDel");
		this.um_at_click_id = obj.getString("umAtClick");
		return this;
	}
	/**
	 * Equality uses the name alone, so labels with different ids, urls or icons still match; o
	 * must be a Label and this label's name must be set, or the cast or the call throws.
	 */
	@Override
	public boolean equals(Object o) {
		return name.equals(((Label)o).name);
	}
	@Override
	public String toString() {
		// Lists every field, _id included, for log output.
		return "Label [_id=" + _id + ", opt=" + opt + ", s_id=" + s_id + ", name=" + name + ", url=" + url + ", local_icon=" + local_icon + ", icon=" + icon + ", sort_index=" + sort_index + ", um_click_for_add_id=" + um_click_for_add_id + ", um_click_for_del_id=" + um_click_for_del_id + ", um_at_click_id=" + um_at_click_id + ", is_install=" + is_install
				+ "]";
	}
}
