package com.rennenia.applib.a4u;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * This app's place in the Apps4You list.
 */
public class AppDescription {

	/**
	 * @return this app's id in the Apps4You list, -1 when the list does not hold it
	 */
	public static int getIdFromPackage(Context c) {
		SQLiteDatabase db = A4UDatabase.open(c);
		try {
			Cursor cursor = db.query(A4UDatabase.TABLE_APPS, new String[] { "id" }, "package = ?",
					new String[] { c.getPackageName() }, null, null, "id");
			int id = cursor.moveToFirst() ? cursor.getInt(0) : -1;
			cursor.close();
			return id;
		} finally {
			db.close();
		}
	}
}
