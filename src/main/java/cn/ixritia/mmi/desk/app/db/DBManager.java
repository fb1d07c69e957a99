/*
 * Wraps one writable SQLite database as a process-wide singleton. getInstance(ctx) creates the
 * DBHelper and opens the database once; getInstance() returns that same instance, or null before
 * then. Model beans supply their own ContentValues for inserts and updates. Queries return open
 * Cursors ordered by each table's sort column, and callers must close them. The delete methods
 * clear whole tables; deleteCategory and deleteWebType also clear their child tables. The schema
 * lives in DBHelper, which on a version change drops and recreates every table.
 */
package cn.ixritia.mmi.desk.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ixritia.mmi.desk.model.Category;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.model.SearchEngine;
import cn.ixritia.mmi.desk.model.SubCategory;
import cn.ixritia.mmi.desk.model.WebSiteItem;
import cn.ixritia.mmi.desk.model.WebSiteType;

public class DBManager {
	private static DBManager instance;
	/**
	 * Static so the private constructor can read it; getInstance must assign it before calling new
	 * DBManager().
	 */
	static DBHelper dbHelper;
	SQLiteDatabase db;

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Creates or upgrades the schema on first open; getWritableDatabase throws SQLiteException if
	 * the file cannot be opened.
	 */
	private DBManager() {
		this.db = dbHelper.getWritableDatabase();
	}

	/**
	 * Synchronized so concurrent first calls still open a single helper and database; ctx is
	 * ignored once the instance exists.
	 */
	public static synchronized DBManager getInstance(Context ctx) {

		if (instance == null) {
			dbHelper = new DBHelper(ctx);
			instance = new DBManager();
		}

		return instance;
	}

	public static synchronized DBManager getInstance() {
		return instance;
	}

	public long insertLabel(Label bean) {
		ContentValues values = bean.getContentValues();
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
		return this.db.insert("label", null, values);
	}
	
	public long insertCategory(Category bean) {
		ContentValues values = bean.getContentValues();
		return this.db.insert("search_type", null, values);
	}
	
	public long insertSearchEngine(SearchEngine bean) {
		ContentValues values = bean.getContentValues();
		return this.db.insert("search_engine", null, values);
	}
	
	public long insertWebSiteType(WebSiteType bean) {
		ContentValues values = bean.getContentValues();
		return this.db.insert("web_site_type", null, values);
	}
	
	public long insertWebSiteItem(WebSiteItem bean) {
		ContentValues values = bean.getContentValues();
		return this.db.insert("web_item", null, values);
	}
	
	public long insertSubCategory(SubCategory bean) {
		ContentValues values = bean.getContentValues();
		return this.db.insert("sub_category", null, values);
	}
	
	/**
	 * Saves a search text once: matching rows found by checkAutoTextExist make this a no-op.
	 */
	public void insertAutoValues(String text){
		

		if (!checkAutoTextExist(text)) {
			ContentValues values = new ContentValues();
			values.put("text" ,text);
			
			this.db.insert("auto_values", null, values);
		}
	}
	private boolean checkAutoTextExist(String title) {
		boolean isExist = false;

		// A null title becomes the text "null", which is then what gets matched.
		Cursor cursor = this.db.query("auto_values", null, "text=?",
				new String[] { "" + title },
				null, null, null);
		if (cursor.getCount() >= 1)
			isExist = true;
		cursor.close();

		return isExist;
	}
	public Cursor getLabel() {
		return this.db.query("label", null, null, null, null, null, "_id");
	}
	
	public Cursor getLabelInstalled(String pkgName){
		
		return this.db.query("label", null, "url=?",new String[]{pkgName},null,null, "_id");
	}

	public Cursor getCategorys() {
		return this.db
				.query("search_type", null, null, null, null, null, "sort_id");
	}

	/**
	 * The id is bound as text built from the double, e.g. 3 becomes "3.0"; the integer column's
	 * affinity converts it back to 3 for the comparison.
	 */
	public Cursor getSearchEngines(double category_id) {
		return this.db.query("search_engine", null, "category_id=?",
				new String[] { "" + category_id }, null, null, "sort_index");
	}

	public Cursor getWebType() {
		return this.db.query("web_site_type", null, null, null, null, null,
				"type_index");
	}

	public Cursor getWebSiteItem(double parentId) {
		return this.db.query("web_item", null, "parent_id=?",
				new String[] { "" + parentId }, null, null, "sort_index");
	}

	public Cursor getSubCategory() {
		return this.db.query("sub_category", null, null, null, null, null,
				"sort_id");
	}
	
	/**
	 * Prefix match: "ab" becomes the pattern "ab%", newest rows first; SQLite LIKE ignores ASCII
	 * case, and any % or _ typed by the user also acts as a wildcard.
	 */
	public Cursor getAutoValues(String autoText) {
		return this.db.query("auto_values", null, "text like ?",
				new String[] { autoText+"%" }, null, null, "_id desc");
	}

	public void updateLabel(Label bean) {
		ContentValues values = bean.getContentValues();

		// The row is picked by bean._id; if no row has that id, nothing changes.
		this.db.update("label", values, "_id=?",
				new String[] { "" + bean._id });

	}
	
	/**
	 * Returns the number of rows changed; display is bound as text, e.g. 1 as "1", which the
	 * integer column stores as 1.
	 */
	public int updateLabelDisplay(int display,String url){
		ContentValues values = new ContentValues();
		values.put("is_install", "" + display);
		return this.db.update("label", values, "url=?", new String[]{url});
	}

	public void deleteLabel(int id) {
		this.db.delete("label", "_id=?", new String[] { "" + id });
	}
	
	public void deleteLabelByUrl(String url){
		this.db.delete("label", "url=?", new String[] { url});
	}

	public void deleteLabels() {
		this.db.delete("label", null, null);
	}
	
	public void deleteCategory(){
		this.db.delete("search_type", null, null);

		// Engines point at categories through category_id, so both tables are cleared together.
		deleteSearchEngine();
	}
	
	public void deleteSubCategory(){
		this.db.delete("sub_category", null, null);
	}

	public void deleteSearchEngine() {
		this.db.delete("search_engine", null, null);
	}
	
	public void deleteWebType(){
		this.db.delete("web_site_type", null, null);

		deleteWebItem();
	}
	public void deleteWebItem(){
		this.db.delete("web_item", null, null);
	}
	public void deleteHistory(){
		this.db.delete("auto_values", null, null);
	}

	/**
	 * Owns the schema; SQLiteOpenHelper calls onCreate on a fresh file and onUpgrade when
	 * DB_VERSION exceeds the stored version.
	 */
	static class DBHelper extends SQLiteOpenHelper {
		static final String DB_NAME = "yichadesk.db";
		/**
		 * Raising this makes existing installs run onUpgrade, which wipes all tables.
		 */
		static final int DB_VERSION = 2;
		Context context;

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// label.url is the key used by getLabelInstalled, updateLabelDisplay and
			// deleteLabelByUrl.
			String label = "CREATE TABLE 'label' (_id integer PRIMARY KEY AUTOINCREMENT,s_id integer,sort_index integer,name varchar,url varchar,local_icon varchar,icon varchar,opt integer,um_click_for_add_id varchar,um_click_for_del_id varchar,um_at_click_id varchar,is_install integer)";
			db.execSQL(label);

			String search_type = "CREATE TABLE 'search_type' (_id integer PRIMARY KEY AUTOINCREMENT,sort_id integer,name varchar,um_ts_click varchar,click_index integer)";
			
			db.execSQL(search_type);
			
			String search_engine = "CREATE TABLE 'search_engine' (_id integer PRIMARY KEY AUTOINCREMENT,engine_id integer,category_id integer,sort_index integer,name varchar,url varchar,parm varchar,um_se_click varchar,path varchar,icon varchar)";
			
			db.execSQL(search_engine);
			
			String website = "CREATE TABLE 'web_site_type' (_id integer PRIMARY KEY AUTOINCREMENT,s_id varchar,name varchar,icon varchar,type_index integer,um_click_id varchar)";
			
			db.execSQL(website);
			
			String webitem = "CREATE TABLE 'web_item' (_id integer PRIMARY KEY AUTOINCREMENT,s_id varchar,name varchar,url varchar,icon varchar,local_icon varchar,sort_index integer,parent_id integer,um_click_parent_id varchar,um_click_id varchar)";
			
			db.execSQL(webitem);
			
			String autoText = "CREATE TABLE 'auto_values' (_id integer PRIMARY KEY AUTOINCREMENT,text varchar)";
			
			db.execSQL(autoText);
			
			String subtype = "CREATE TABLE sub_category (_id integer PRIMARY KEY AUTOINCREMENT,icon varchar,sort_id varchar,name varchar,um_click varchar,url varchar)";
			
			db.execSQL(subtype);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
			// Drops all seven tables whatever oldVersion is, so stored rows are lost before
			// onCreate rebuilds them empty.
			db.execSQL("DROP TABLE IF EXISTS label");
			db.execSQL("DROP TABLE IF EXISTS search_type");
			db.execSQL("DROP TABLE IF EXISTS search_engine");
			db.execSQL("DROP TABLE IF EXISTS web_site_type");
			db.execSQL("DROP TABLE IF EXISTS web_item");
			db.execSQL("DROP TABLE IF EXISTS auto_values");
			db.execSQL("DROP TABLE IF EXISTS sub_category");
			
			onCreate(db);
		}
	}
}
