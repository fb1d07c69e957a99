/*
 * Maps a search category between its server JSON, a ContentValues row for the search_type table
 * and a Cursor row read back from it. Each category owns a list of SearchEngine objects, filled
 * from the JSON "seList" or, when read from a cursor, from the search_engine table by the
 * category's row id. Both paths fall back to one built-in default engine when none are found, so
 * callers always get at least one.
 */
package cn.ixritia.mmi.desk.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import cn.ixritia.mmi.desk.app.db.DBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
	public int _id;
	public int sort_id;
	public String name;
	public String umTsClick;
	public int click_index;
	private List<SearchEngine> searchEngine;
	public final static String TABLE = "search_type";
	public final static String COLUMN_ID = BaseColumns._ID;
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_UM_Click_ID = "um_ts_click";
	public final static String COLUMN_CLICK_INDEX = "click_index";
	public final static String COLUMN_SORT_ID = "sort_id";
	
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_SORT_ID, sort_id);
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_UM_Click_ID, umTsClick);
		values.put(COLUMN_CLICK_INDEX, click_index);
		// _id is not written, so the database assigns it on insert.
		return values;
	}
	public static Category cursorToCategory(Cursor c)
	{
		Category category = new Category();
		// Columns are found by name, so the cursor must come from a query that selects every
		// column read here.
		category._id = c.getInt(c.getColumnIndex(COLUMN_ID));
		category.sort_id = c.getInt(c.getColumnIndex(COLUMN_SORT_ID));
		category.name = c.getString(c.getColumnIndex(COLUMN_NAME));
		category.click_index = c.getInt(c.getColumnIndex(COLUMN_CLICK_INDEX));
		category.umTsClick = c.getString(c.getColumnIndex(COLUMN_UM_Click_ID));
		// Runs a second query for this category's engines, keyed by the row id just read.
		category.searchEngine = getSearchEngine(category._id);
		return category;
	}
	public List<SearchEngine> getEngines()
	{
		// The fallback is stored in the field, so later calls return that same list.
		if(searchEngine==null||searchEngine.size()==0)
		{
			searchEngine = new ArrayList<SearchEngine>();
			SearchEngine s = new SearchEngine();
			s.icon = "http://hi.baidu.com/baidu/";
			s.name = "百度";
			s.url = "http://www.baidu.com/s";
			s.parm = "wd";
			searchEngine.add(s);
		}
		return searchEngine;
	}
	
	private static List<SearchEngine> getSearchEngine(int category_id)
	{
		List<SearchEngine> searchEngine = new ArrayList<SearchEngine>();
		Cursor c = DBManager.getInstance().getSearchEngines(category_id);
		while(c.moveToNext())
		{
			SearchEngine engine = SearchEngine.cursorToSearchEngin(c);
			searchEngine.add(engine);
		}
		c.close();
		if(searchEngine.size()==0)
		{
			SearchEngine s = new SearchEngine();
			s.icon = "http://hi.baidu.com/baidu/";
			s.name = "百度";
			// This fallback differs from the one in getEngines: the query parameter is already
			// part of the url and parm is empty.
			s.url = "http://www.baidu.com/s?wd=";
			s.parm = "";
			searchEngine.add(s);
		}
		return searchEngine;
	}
	
	public Category jsonTOmodel(JSONObject json) throws JSONException
	{
		// The server's tsId is kept in click_index, not in _id, which stays 0 until the row is
		// read back.
		this.click_index = json.getInt("tsId");
		this.name = json.getString("tsName");
		this.sort_id = json.getInt("tsSort");
		this.umTsClick = json.getString("umTsClick");
		JSONArray array = json.getJSONArray("seList");
		searchEngine = new ArrayList<SearchEngine>();
		for(int i=0;i<array.length();i++)
		{
			SearchEngine se = new SearchEngine();
			searchEngine.add(se.jsonToModel(array.getJSONObject(i)));
		}
		return this;
	}
	
}
