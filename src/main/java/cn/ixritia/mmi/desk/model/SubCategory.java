/*
 * Converts a sub-category between a row of the sub_category table, a JSON object and this
 * in-memory object, and finds the icon bitmap to show for it. getContentValues and cursorToModel
 * are the database pair, and jsonToModel fills an existing instance from server-style JSON.
 * getIcon chooses the bitmap source by name and then by file. For "本地搜索" it uses a bundled asset.
 * Otherwise it tries an image file on the SD card, then falls back to a bundled asset chosen by
 * name. Two instances are equal when their names are equal.
 */
package cn.ixritia.mmi.desk.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;

import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.util.BitmapUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子分类
 * 
 */
public class SubCategory {

	public static final String TABLE = "sub_category";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SORT_ID = "sort_id";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_UM_Click_ID = "um_click";
	public static final String COLUMN_URL = "url";

	public int _id;
	public int sort_id;
	public String icon;
	public String name;
	public String url;
	public String um_click;

	/**
	 * Puts every column except _id, so the same values can be used for an insert or for an update
	 * whose row is chosen elsewhere.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_SORT_ID, sort_id);
		cv.put(COLUMN_ICON, icon);
		cv.put(COLUMN_NAME, name);
		cv.put(COLUMN_UM_Click_ID, um_click);
		cv.put(COLUMN_URL, url);
		return cv;
	}

	/**
	 * The cursor must already be positioned on a row that has all six columns, including _id.
	 */
	public static SubCategory cursorToModel(Cursor cursor) {
		SubCategory cagory = new SubCategory();

		cagory._id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		cagory.sort_id = cursor.getInt(cursor.getColumnIndex(COLUMN_SORT_ID));
		cagory.icon = cursor.getString(cursor.getColumnIndex(COLUMN_ICON));
		cagory.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		cagory.url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
		cagory.um_click = cursor.getString(cursor.getColumnIndex(COLUMN_UM_Click_ID));

		return cagory;
	}

	/**
	 * The JSON key "sort" fills sort_id. A missing key makes getString or getInt throw
	 * JSONException, and any fields assigned before it stay changed. It returns this so a new
	 * instance can be built and filled in one expression.
	 */
	public SubCategory jsonToModel(JSONObject json) throws JSONException {
		this.icon = json.getString("icon");
		this.name = json.getString("name");
		this.sort_id = json.getInt("sort");
		this.um_click = json.getString("um_click");
		this.url = json.getString("url");
		return this;
	}

	public Bitmap getIcon(Context c) {
		Bitmap icon = null;
		// Each branch passes 37 and 37 as the requested size. An IOException only prints a stack
		// trace, and icon stays null.
		if ("本地搜索".equals(this.name)) {
			try {
				icon = BitmapUtil.decodeSampledBitmapFromStream(
						c.getAssets().open("ic_native_search.png"), 37, 37);
			} catch (IOException e) {

				e.printStackTrace();
			}
		} else {
			File imageF = FileManager.getInstance().loadImageFileFromSDCard(
					this.icon.substring(this.icon.lastIndexOf("/") + 1));
			if (imageF != null) {
				icon = BitmapUtil.decodeSampledBitmapFromFile(
						imageF.getAbsolutePath(), 37, 37);
			}
			// This is reached both when no file was found and when the file existed but decoded to
			// null.
			if (icon == null) {
				AssetManager assetManager = c.getAssets();
				if ("网页".equals(this.name)) {
					try {
						icon = BitmapUtil.decodeSampledBitmapFromStream(
								assetManager.open("page.png"), 37, 37);
					} catch (IOException e) {

						e.printStackTrace();
					}
				} else if ("小说".equals(this.name)) {
					try {
						icon = BitmapUtil.decodeSampledBitmapFromStream(
								assetManager.open("tb.png"), 37, 37);
					} catch (IOException e) {

						e.printStackTrace();
					}
				} else if ("MP3".equals(this.name)) {
					try {
						icon = BitmapUtil.decodeSampledBitmapFromStream(
								assetManager.open("mp3.png"), 37, 37);
					} catch (IOException e) {

						e.printStackTrace();
					}
				} else if ("美图".equals(this.name)) {
					try {
						icon = BitmapUtil.decodeSampledBitmapFromStream(
								assetManager.open("i.png"), 37, 37);
					} catch (IOException e) {

						e.printStackTrace();
					}
				} else if ("软件".equals(this.name)) {
					try {
						icon = BitmapUtil.decodeSampledBitmapFromStream(
								assetManager.open("s.png"), 37, 37);
					} catch (IOException e) {

						e.printStackTrace();
					}
				} else {
					try {
						icon = BitmapUtil.decodeSampledBitmapFromStream(c.getAssets()
								.open("page.png"), 37, 37);
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}
		}
		return icon;
	}

	/**
	 * Only the name is compared, so list lookups such as contains or indexOf treat two
	 * sub-categories with the same name as one.
	 */
	@Override
	public boolean equals(Object o) {
		return this.name.equals(((SubCategory) o).name);
	}

}
