/*
 * Maps a search engine between the server's seList JSON, a ContentValues row for the search_engine
 * table and a Cursor row. category_id ties each row to its category and is set by the caller from
 * the category's row id, not from JSON. getIcon finds the engine's picture, first as a file on
 * external storage named after the last segment of the icon URL, then as a bundled asset chosen by
 * the engine's name.
 */
package cn.ixritia.mmi.desk.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;

import cn.ixritia.mmi.desk.manager.FileManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchEngine {
	public int _id;
	public int engine_id;
	public long category_id;
	public String name;
	public String url;
	/**
	 * Query parameter name used with url; jsonToModel does not set it, so engines from the server
	 * hold null here until stored as an empty string.
	 */
	public String parm;
	public String um_se_click;
	public String icon;
	public int sort_index;
	public String path;
	public final static String TABLE = "search_engine";
	public final static String COLUMN_ID = BaseColumns._ID;
	public final static String COLUMN_ENGINE_ID = "engine_id";
	public final static String COLUMN_CATEGORY_ID = "category_id";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_URL = "url";
	public final static String COLUMN_PARM = "parm";
	public final static String COLUMN_UM_CLICK_ID = "um_se_click";
	public final static String COLUMN_ICON = "icon";
	public final static String COLUMN_ICON_LOCAL = "path";
	public final static String COLUMN_SORT_INDEX = "sort_index";
	
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_ENGINE_ID, engine_id);
		values.put(COLUMN_CATEGORY_ID, category_id);
		// Null strings are stored as empty strings, so rows read back hold "" rather than null in
		// these columns.
		values.put(COLUMN_NAME, name==null?"":name);
		values.put(COLUMN_URL, url==null?"":url);
		values.put(COLUMN_PARM, parm==null?"":parm);
		values.put(COLUMN_UM_CLICK_ID, um_se_click==null?"":um_se_click);
		values.put(COLUMN_ICON, icon==null?"":icon);
		values.put(COLUMN_ICON_LOCAL, path==null?"":path);
		values.put(COLUMN_SORT_INDEX, sort_index);
		return values;
	}
	
	public static SearchEngine cursorToSearchEngin(Cursor c)
	{
		SearchEngine se = new SearchEngine();
		se._id = c.getInt(c.getColumnIndex(COLUMN_ID));
		se.engine_id = c.getInt(c.getColumnIndex(COLUMN_ENGINE_ID));
		// Read with getInt and widened to the long field.
		se.category_id = c.getInt(c.getColumnIndex(COLUMN_CATEGORY_ID));
		se.name = c.getString(c.getColumnIndex(COLUMN_NAME));
		se.url = c.getString(c.getColumnIndex(COLUMN_URL));
		se.parm = c.getString(c.getColumnIndex(COLUMN_PARM));
		se.um_se_click = c.getString(c.getColumnIndex(COLUMN_UM_CLICK_ID));
		se.icon = c.getString(c.getColumnIndex(COLUMN_ICON));
		se.path = c.getString(c.getColumnIndex(COLUMN_ICON_LOCAL));
		se.sort_index = c.getInt(c.getColumnIndex(COLUMN_SORT_INDEX));
		return se;
	}
	public SearchEngine jsonToModel(JSONObject obj) throws JSONException {
		this.engine_id = obj.getInt("seId");
		this.name = obj.getString("seName");
		this.url = obj.getString("seUrl");
		this.icon = obj.getString("seIcon");
		this.um_se_click = obj.getString("umSeClick");
		this.sort_index = obj.getInt("seSort");
		return this;
	}
	public Bitmap getIcon(Context con)
	{
		// Uses the text after the last slash, so "a/b/se1.png" gives "se1.png"; with no slash,
		// lastIndexOf is -1 and the whole string is used. icon must not be null.
		File image = FileManager.getInstance().loadImageFileFromSDCard(icon.substring(icon.lastIndexOf("/")+1));
		Bitmap b = null;
		// decodeFile returns null when the file cannot be decoded, which also leads to the asset
		// fallback below.
		if(image!=null)
		{
			b = BitmapFactory.decodeFile(image.getAbsolutePath());
		}
		if(b==null)
		{
			// The asset depends only on the display name; any name not matched here gets the same
			// asset as the second case.
			if("百度".equals(name))
			{
				try {
					InputStream in = con.getAssets().open("baidu.png");
					b = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if("易查".equals(name))
			{
				try {
					InputStream in = con.getAssets().open("yicha.png");
					b = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if("必应".equals(name))
			{
				try {
					InputStream in = con.getAssets().open("bing.png");
					b = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				try {
					InputStream in = con.getAssets().open("yicha.png");
					b = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Still null when neither the file nor the chosen asset could be opened and decoded.
		return b;
		
	}
}
