package cn.ixritia.mmi.desk.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import cn.ixritia.mmi.desk.model.LocalSearchModel;

import java.util.List;

public class QueryContact {

	final static String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			ContactsContract.Contacts._ID,
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.STARRED,
			ContactsContract.Contacts.TIMES_CONTACTED,
			ContactsContract.Contacts.CONTACT_PRESENCE,
			ContactsContract.Contacts.PHOTO_ID,
			ContactsContract.Contacts.LOOKUP_KEY,
			ContactsContract.Contacts.HAS_PHONE_NUMBER, };

	public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);

	public void query(Context context, List<LocalSearchModel> data, String key) {
		final ContentResolver resolver = context.getContentResolver();
		final Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				CONTACTS_SUMMARY_PROJECTION, "display_name like ?", new String[] { "%" + key + "%" },
				"display_name COLLATE LOCALIZED ASC");
		while (cursor.moveToNext()) {
			LocalSearchModel search = new LocalSearchModel();
			cursor.copyStringToBuffer(1, nameBuffer);
			int size = nameBuffer.sizeCopied;
			search.text = String.valueOf(nameBuffer.data, 0, size);
			search.type = LocalSearchModel.CONTACT;
			search.contact_id = Contacts.getLookupUri(cursor.getLong(0), cursor.getString(6));
			data.add(search);

		}
		cursor.close();
	}
}
