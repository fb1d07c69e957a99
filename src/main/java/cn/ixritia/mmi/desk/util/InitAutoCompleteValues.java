package cn.ixritia.mmi.desk.util;

import android.database.Cursor;

import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.model.LocalSearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化AutoComplete中的值
 *
 */
public class InitAutoCompleteValues {

	/**
	 * Returns at most 20 suggestions, taken from cursor column 1, each of type HISTORY. The cursor is
	 * closed on both exits.
	 */
	public static List<LocalSearchModel> getValues(String editingKey){
		Cursor cursor = DBManager.getInstance().getAutoValues(editingKey);
		List<LocalSearchModel> values = new ArrayList<LocalSearchModel>();
		
		int limit = 20;
		int size = 0;
		while (cursor.moveToNext()) {
			if(size == limit){
				cursor.close();
				return values;
			}
			LocalSearchModel model = new LocalSearchModel();
			model.type = LocalSearchModel.HISTORY;
			model.text = cursor.getString(1);
			values.add(model);
			size ++;
		}
		cursor.close();
		return values;
	}
	
}
