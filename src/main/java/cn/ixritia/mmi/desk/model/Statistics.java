/*
 * Maps one key and its count to and from a row of the statistics table; _id is only read from the
 * cursor, never written, so the database assigns it.
 */
package cn.ixritia.mmi.desk.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public class Statistics {
	public int _id;
	public String key;
	public int count;
	
	public final static String TABLE = "statistics";
	public final static String COLUMN_ID = BaseColumns._ID;
	public final static String COLUMN_KEY = "key";
	public final static String COLUMN_COUNT = "count";
	
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_KEY, key);
		values.put(COLUMN_COUNT, count);
		return values;
	}
	
	public static Statistics cursorToStatistics(Cursor c)
	{
		Statistics l = new Statistics();
		// Columns are looked up by name, so the cursor may list them in any order.
		l._id = c.getInt(c.getColumnIndex(COLUMN_ID));
		l.key = c.getString(c.getColumnIndex(COLUMN_KEY));
		l.count = c.getInt(c.getColumnIndex(COLUMN_COUNT));
		return l;
	}
	
}
