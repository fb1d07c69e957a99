package cn.ixritia.mmi.desk.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ixritia.mmi.desk.model.LocalSearchModel;

import java.util.List;

/**
 * 查询短信
 * 
 * 
 */
public class QuerySMS {
	final String SMS_URI_ALL = "content://sms/";

	public void query(Context c, List<LocalSearchModel> data, String key) {
		String[] projection = new String[] { "_id", "address", "person", "body", "date", "type", "thread_id" };

		Uri uri = Uri.parse(SMS_URI_ALL);
		Cursor cur = c.getContentResolver().query(uri, projection, "body like ?", new String[] { "%" + key + "%" },
				"date desc"); // 获取手机内部短信）
		while (cur.moveToNext()) {
			int index_Body = cur.getColumnIndex("body"); // 正文
			int index_ThreadId = cur.getColumnIndex("thread_id");
			String strbody = cur.getString(index_Body);
			long session_id = cur.getLong(index_ThreadId);
			LocalSearchModel ls = new LocalSearchModel();
			ls.text = strbody;
			ls.type = LocalSearchModel.SMS;
			ls.session_id = session_id;
			data.add(ls);
		}
		cur.close();

	}
}
